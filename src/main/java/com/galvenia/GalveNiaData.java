package com.galvenia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GalveNiaData {

    public enum Status { MISSING, PARTIAL, COMPLETE, MANUAL }

    public static class ResourceEntry {
        public final String name;
        public final int needed;
        public int inInventory;
        public int inStorage;
        public int inBuilderInventory; // Builder inventory
        public int inTransit;          // Items in transit
        public int inWaiting;          // Items waiting in warehouse pickup list
        public boolean restored;       // a zero read replaced by the previous read's value
        public Status status;
        public ItemStack item = ItemStack.EMPTY;
        /** Type d'usine (chicken, fish, cow…) si la ressource vient d'une usine à produits, sinon "" */
        public String blockType = "";

        public ResourceEntry(String name, int needed) {
            this.name = name;
            this.needed = needed;
            this.inInventory = 0;
            this.inStorage = 0;
            this.inBuilderInventory = 0;
            this.inTransit = 0;
            this.inWaiting = 0;
            this.status = Status.MISSING;
        }
    }

    public static class BuilderSnapshot {
        public final String builderName;
        public String taskName;
        public final List<ResourceEntry> entries = new ArrayList<>();
        public int currentPage = 0;
        public float buildProgress = -1f;
        public boolean taskCompleted = false;
        /** WorkOrder ID du dernier processBuilder */
        public int lastWorkOrderId = -1;

        public BuilderSnapshot(String name, String task) {
            this.builderName = name;
            this.taskName = task;
        }
    }

    // Multi-builder support
    public static final List<BuilderSnapshot> builders = new ArrayList<>();
    public static int activeIndex = 0;

    /** Incremented every time data changes — allows render cache invalidation */
    public static volatile int dataVersion = 0;

    // Active view — copy of the active snapshot
    public static final List<ResourceEntry> entries = new ArrayList<>();
    public static String   builderName  = "";
    public static String   taskName     = "";
    public static int      currentPage  = 0;
    public static float    buildProgress = -1f;
    public static boolean  taskCompleted = false;

    /**
     * Ressources que les crafteurs de la colonie peuvent fabriquer.
     * Les entrées sont en minuscules, format "namespace:path" quand disponible.
     */
    public static final Set<String> craftableByColony = new HashSet<>();

    /** True une fois que le scan crafteurs a réussi au moins une fois. */
    public static boolean crafterScanDone = false;

    /**
     * Préfixes (minuscules) des noms sans ':' de {@link #craftableByColony}.
     * Permet à isCraftableByColony de détecter les items domum_ornamentum non répertoriés explicitement.
     */
    public static final Set<String> doMaterials = new HashSet<>();

    /** Reconstruit {@link #doMaterials} depuis {@link #craftableByColony}. */
    public static void rebuildDoMaterials() {
        doMaterials.clear();
        for (String entry : craftableByColony) {
            if (entry.contains(":")) continue; // sauter les IDs d'items — on ne veut que les noms
            String[] words = entry.split(" ");
            for (int len = 1; len < words.length; len++) {
                StringBuilder prefix = new StringBuilder(words[0]);
                for (int i = 1; i < len; i++) prefix.append(' ').append(words[i]);
                doMaterials.add(prefix.toString());
            }
        }
    }

    /**
     * Retourne true si la ressource peut être fabriquée par les crafteurs de la colonie.
     */
    public static boolean isCraftableByColony(ResourceEntry e) {
        if (!crafterScanDone) return true; // optimiste tant que le scan n'a pas abouti
        // Correspondance directe par nom
        if (craftableByColony.contains(e.name.toLowerCase())) return true;
        if (!e.item.isEmpty()) {
            ResourceLocation k =
                BuiltInRegistries.ITEM.getKey(e.item.getItem());
            if (k != null && craftableByColony.contains(k.toString())) return true;
            // Item domum_ornamentum : utilise la correspondance préfixe do:materials
            if (k != null && "domum_ornamentum".equals(k.getNamespace()) && !doMaterials.isEmpty()) {
                String nameLow = e.name.toLowerCase();
                String[] words = nameLow.split(" ");
                for (int len = 1; len < words.length; len++) {
                    StringBuilder prefix = new StringBuilder(words[0]);
                    for (int i = 1; i < len; i++) prefix.append(' ').append(words[i]);
                    if (doMaterials.contains(prefix.toString())) return true;
                }
            }
        }
        return false;
    }

    public static void reset() {
        entries.clear();
        builderName   = "";
        taskName      = "";
        currentPage   = 0;
        buildProgress = -1f;
        taskCompleted = false;
        builders.clear();
        activeIndex = 0;
        craftableByColony.clear();
        doMaterials.clear();
        crafterScanDone = false;
        GalveNiaWarehouse.resetCache();
        dataVersion++;
    }

    /** Stores current entries/state into the matching builder snapshot. */
    public static void syncToBuilders() {
        if (builderName.isEmpty()) return;
        // Ignore empty reads
        if (entries.isEmpty()) return;
        BuilderSnapshot snap = null;
        for (BuilderSnapshot b : builders) {
            if (b.builderName.equals(builderName)) { snap = b; break; }
        }
        if (snap == null) {
            // Don't create a snapshot from empty entries
            if (entries.isEmpty()) return;
            snap = new BuilderSnapshot(builderName, taskName);
            builders.add(snap);
            activeIndex = builders.size() - 1;
        } else {
            activeIndex = builders.indexOf(snap);
            snap.taskName = taskName;
        }
        snap.entries.clear();
        snap.entries.addAll(entries);
        snap.buildProgress = buildProgress;
        snap.taskCompleted = taskCompleted;
        dataVersion++;
    }

    /** Switches to the builder at the given index and restores its data. */
    public static void switchBuilder(int idx) {
        if (builders.isEmpty()) return;
        activeIndex = ((idx % builders.size()) + builders.size()) % builders.size();
        BuilderSnapshot snap = builders.get(activeIndex);
        builderName   = snap.builderName;
        taskName      = snap.taskName;
        buildProgress = snap.buildProgress;
        taskCompleted = snap.taskCompleted;
        entries.clear();
        entries.addAll(snap.entries);
        currentPage   = snap.currentPage;
        dataVersion++;
    }

    /** Refreshes status colors when inInventory/inStorage change. */
    public static void refreshStatuses() {
        for (ResourceEntry e : entries) {
            if (e.status == Status.MANUAL) continue;
            int total = e.inStorage + e.inInventory + e.inBuilderInventory;
            if (total >= e.needed)      e.status = Status.COMPLETE;
            else if (total > 0)         e.status = Status.PARTIAL;
            else                        e.status = Status.MISSING;
        }
        dataVersion++;
    }
}
