/*
 * Polls MineColonies colony data on the client through reflection and copies each builder's
 * resource needs into GalveNiaData. tick() lets a read through once every POLL_TICKS calls and
 * sets up the reflection handles lazily. doRead then locks onto the first colony id it sees and
 * sends each builder building to processBuilder. processBuilder fills one BuilderSnapshot per
 * worker name from the resources module, the work order's progress and task name, and open
 * requests. After that doRead removes stale snapshots, runs the periodic crafter recipe scan and
 * copies the active snapshot into the displayed fields. All state is held in static fields, and a
 * failed reflection setup stops polling for the rest of the session.
 */
package com.galvenia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * All members are static, so there is a single reader state for the whole client and calls from
 * any caller share it.
 */
public class GalveNiaColonyReader {

    /**
     * doRead runs at most once per 100 calls of tick(), so the crafter interval of 6 reads comes
     * to about 600 ticks.
     */
    static final int POLL_TICKS = 100;
    /**
     * Counts up to POLL_TICKS and is reset to 0 whenever a read is let through; resetCounter sets
     * it to POLL_TICKS so the very next tick passes the gate.
     */
    private static int tickCounter = 0;
    /**
     * Set to true only after every lookup in initReflection succeeds; doRead depends on the
     * handles it fills.
     */
    static boolean reflectionInitialized = false;
    /**
     * Once true, tick returns at once. Only initReflection sets it and nothing here clears it, so
     * polling stays off for the session.
     */
    private static boolean reflectionFailed      = false;
    /**
     * Makes sure the member dump in parseResources is logged at most once.
     */
    private static boolean deliveryDumped        = false;

    // Limite les logs waitingStacks à ~10 lignes pour éviter le flood
    private static int waitingLogCount = 0;
    /**
     * A call to enrichWithWaiting logs only while waitingLogCount is below this value, and the
     * count rises once per call that ends or bails out. About ten calls get logged before it goes
     * quiet.
     */
    private static final int WAITING_LOG_MAX = 10;

    // Scan crafteurs toutes les 6 lectures (= 6 × 100 ticks) une fois terminé
    private static int crafterScanTick = 0;
    /**
     * After the first scan completes, a scan runs on every 6th read, and earlier if a forced scan
     * is pending.
     */
    private static final int CRAFTER_SCAN_INTERVAL = 6;
    /**
     * While above zero, every read runs a crafter scan and lowers it by one. forceCrafterScan sets
     * it to 24, which gives 24 reads × 100 ticks = 2400 ticks of retries.
     */
    private static int forcedRetries = 0;

    /**
     * Filled on the first crafter scan and reused after that; it stays null if the class lookup
     * fails, so the lookup is tried again on the next scan.
     */
    private static Class<?> craftingModuleViewClass = null;
    /**
     * A value of -1 means no colony is locked yet; doRead locks the first id it resolves, and
     * resetColonyState unlocks it.
     */
    private static int lastColonyId = -1;
    /**
     * Static handles for IColonyManager.getInstance and getClosestColonyView. doRead calls them
     * without a null check, so initReflection must have succeeded before doRead runs.
     */
    static Method getInstanceMethod;
    static Method getClosestColonyView;
    /**
     * resModuleViewClass is passed to getModuleViewByType to pick the resources module, and
     * builderResClass is where parseResources looks up its accessors.
     */
    static Class<?> resModuleViewClass;
    private static Class<?> builderResClass;

    /**
     * Called on each client tick. Exceptions from setup or reading are logged as a warning with
     * their message. The counter has already been reset at that point, so the next attempt comes a
     * full interval later.
     */
    static void tick() {
        if (reflectionFailed) return;
        // Pre-increment: on the 100th call the counter reaches 100, which is not below POLL_TICKS,
        // so the read goes ahead.
        if (++tickCounter < POLL_TICKS) return;
        tickCounter = 0;

        Minecraft mc = Minecraft.getInstance();
        // With no world or player, the counter has still been reset, so the next check waits
        // another full interval.
        if (mc.level == null || mc.player == null) return;

        try {
            if (!reflectionInitialized) initReflection();
            // initReflection may have just set reflectionFailed, and the earlier check at the top
            // would not have seen it.
            if (reflectionFailed) return;
            doRead(mc);
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia ColonyReader : erreur — {}", e.getMessage());
        }
    }

    /**
     * Setting the counter to POLL_TICKS means the next tick's pre-increment gives 101, which
     * passes the gate.
     */
    static void resetCounter() { tickCounter = POLL_TICKS; }
    /**
     * Setting crafterScanTick to the interval makes the next increment reach 7 ≥ 6. The reset
     * counter makes that read happen on the next tick, and the 24 retries keep scanning on the
     * reads after it.
     */
    static void forceCrafterScan() { crafterScanTick = CRAFTER_SCAN_INTERVAL; resetCounter(); forcedRetries = 24; } // ~2min de retries

    /**
     * Réinitialise l'état colonie et le compteur de polling.
     * Appelé au logout et au changement de monde.
     */
    static void resetColonyState() {
        // Only the colony lock and the poll counter are reset here; the builder snapshots in
        // GalveNiaData are left as they are.
        lastColonyId = -1;
        tickCounter = 0;   // prochain poll déclenché dans ~5 s
        GalveNia.LOGGER.info("GalveNia ColonyReader : état colonie réinitialisé (logout/changement monde)");
    }

    /**
     * Loads the manager interface, its two methods and the two module and resource classes by
     * fully qualified name. Any missing class or method throws, and the catch then disables the
     * reader.
     */
    static void initReflection() {
        try {
            Class<?> mgrClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            getInstanceMethod    = mgrClass.getMethod("getInstance");
            getClosestColonyView = mgrClass.getMethod("getClosestColonyView", Level.class, BlockPos.class);

            resModuleViewClass = Class.forName(
                    "com.minecolonies.core.colony.buildings.moduleviews.BuildingResourcesModuleView");
            builderResClass = Class.forName(
                    "com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource");

            // This flag is set only after all four lookups have succeeded.
            reflectionInitialized = true;
            GalveNia.LOGGER.info("GalveNia ColonyReader : initialisé — lecture directe ColonyView active");
        } catch (Exception e) {
            reflectionFailed = true;
            GalveNia.LOGGER.warn("GalveNia ColonyReader : IColonyManager introuvable — lecture manuelle uniquement ({})", e.getMessage());
        }
    }

    /**
     * Runs one full read: resolve the colony, check the lock, update the snapshots, prune, run the
     * crafter scan if due, then refresh the displayed data.
     */
    private static void doRead(Minecraft mc) throws Exception {
        if (mc.player == null || mc.level == null) return;

        // getInstance is static, so it is invoked with a null receiver.
        Object manager = getInstanceMethod.invoke(null);
        if (manager == null) return;

        // Looks up the colony view nearest to the player's current block position.
        Object colony = getClosestColonyView.invoke(manager, mc.level, mc.player.blockPosition());
        if (colony == null) return; // retourne null proprement si pas de colonie à portée de vue

        // Lock sur la première colonie trouvée — ignore toutes les autres
        int currentColonyId = -1;
        // Tries the id getters in order and keeps the first Integer result. Failures are ignored,
        // so currentColonyId stays -1 when none of the getters exists.
        for (String mn : new String[]{"getID", "getId", "getColonyId"}) {
            try { Object r = invoke(colony, mn); if (r instanceof Integer i) { currentColonyId = i; break; } } catch (Exception ignored) {}
        }
        // Example: with the lock at 5, a colony with id 7 is skipped, but one whose id cannot be
        // read (-1) is still processed. The lock is taken only when both values allow it.
        if (lastColonyId == -1 && currentColonyId != -1) {
            lastColonyId = currentColonyId;
            GalveNia.LOGGER.info("GalveNia ColonyReader : colonie initiale verrouillée (id={})", currentColonyId);
        } else if (currentColonyId != -1 && currentColonyId != lastColonyId) {
            return; // autre colonie → ignoré
        }

        // The building map comes from the client building manager; without it nothing is updated
        // this read.
        Object buildMgr = invoke(colony, "getClientBuildingManager");
        if (buildMgr == null) return;

        Object buildingsObj = invoke(buildMgr, "getBuildings");
        if (!(buildingsObj instanceof Map<?, ?> buildings)) return;

        // Captured before any builder is processed so the code below can tell a first load from a
        // later refresh.
        boolean wasEmpty = GalveNiaData.builders.isEmpty();
        boolean anyUpdate = false;

        // processBuilder adds each worker name it reads here, and this set decides which snapshots
        // survive pruning.
        Set<String> seenNames = new HashSet<>();

        for (Object building : buildings.values()) {
            if (building == null || !isBuilderView(building)) continue;
            try {
                // Each builder is wrapped on its own so one failing reflective call only skips
                // that builder.
                if (processBuilder(colony, building, seenNames)) anyUpdate = true;
            } catch (Exception e) {
                GalveNia.LOGGER.debug("GalveNia ColonyReader : builder ignoré — {}", e.getMessage());
            }
        }

        // Retirer de la snapshot les builders qui ne sont plus assignés aux Builders
        if (!seenNames.isEmpty()) {
            // Pruning is skipped when no worker names were read, so a read that found no names
            // leaves the existing snapshots in place. The active builder's name is captured before
            // removal so its new index can be found afterwards.
            String activeName = GalveNiaData.activeIndex < GalveNiaData.builders.size()
                ? GalveNiaData.builders.get(GalveNiaData.activeIndex).builderName : null;
            // removeIf drops every snapshot whose worker name was not seen this read, and logs
            // each one it removes.
            boolean pruned = GalveNiaData.builders.removeIf(b -> {
                if (!seenNames.contains(b.builderName)) {
                    GalveNia.LOGGER.info("GalveNia ColonyReader : builder '{}' retiré (plus assigné)", b.builderName);
                    return true;
                }
                return false;
            });
            // Example: with [A, B, C] and C active at index 2, removing B gives [A, C], and C is
            // found again at index 1. If the active builder itself was removed, index 0 is used.
            if (pruned) {
                anyUpdate = true;
                int newIdx = 0;
                if (activeName != null) {
                    for (int i = 0; i < GalveNiaData.builders.size(); i++) {
                        if (GalveNiaData.builders.get(i).builderName.equals(activeName)) { newIdx = i; break; }
                    }
                }
                if (!GalveNiaData.builders.isEmpty()) GalveNiaData.switchBuilder(newIdx);
            }
        }

        // ── Scan crafteurs (toutes les 6 lectures après la 1re fois, ou forcé) ──
        boolean runScan = !GalveNiaData.crafterScanDone || (++crafterScanTick >= CRAFTER_SCAN_INTERVAL) || forcedRetries > 0;
        // The scan runs while crafterScanDone is false, on every 6th read after that, or while
        // forced retries remain. Short-circuit evaluation means crafterScanTick only counts up
        // once the first scan is done.
        if (runScan) {
            if (forcedRetries > 0) forcedRetries--;
            crafterScanTick = 0;
            scanCrafterRecipes(buildings);
        }

        // The crafter scan above runs even when no builder changed; only the display refresh
        // depends on anyUpdate.
        if (!anyUpdate) return;

        // Première fois : switchBuilder(0) pour afficher le premier builder.
        // Les suivantes : recopie du snapshot actif dans les données affichées.
        if (wasEmpty && !GalveNiaData.builders.isEmpty()) {
            // On the first load, switchBuilder(0) fills the displayed fields, so the copy below is
            // not needed.
            GalveNiaData.switchBuilder(0);
            GalveNia.LOGGER.info("GalveNia ColonyReader : {} builder(s) chargé(s) sans scroll",
                    GalveNiaData.builders.size());
            return;
        }

        if (!GalveNiaData.builders.isEmpty()) {
            // Clamps the index in case activeIndex points past the end of the list.
            int idx = Math.min(GalveNiaData.activeIndex, GalveNiaData.builders.size() - 1);
            GalveNiaData.BuilderSnapshot active = GalveNiaData.builders.get(idx);

            // Préserver les inventaires joueur existants (le remplacement des entrées les perdrait)
            Map<String, Integer> savedInv = new HashMap<>();
            // The saved values are keyed by resource name only, so if two entries share a name,
            // the last one's count is kept.
            for (GalveNiaData.ResourceEntry e : GalveNiaData.entries)
                savedInv.put(e.name, e.inInventory);

            GalveNiaData.builderName      = active.builderName;
            GalveNiaData.taskName         = active.taskName;
            GalveNiaData.buildProgress    = active.buildProgress;
            GalveNiaData.taskCompleted    = active.taskCompleted;
            GalveNiaData.entries.clear();
            // addAll copies references, so the displayed list and the active snapshot share the
            // same ResourceEntry objects. The inventory restore below therefore also writes into
            // the snapshot.
            GalveNiaData.entries.addAll(active.entries);

            // Remettre les inventaires joueur
            for (GalveNiaData.ResourceEntry e : GalveNiaData.entries) {
                Integer saved = savedInv.get(e.name);
                if (saved != null) e.inInventory = saved;
            }
            // Statuses are recomputed from the restored inventory counts after the copy.
            GalveNiaData.refreshStatuses();
        }
    }

    // ─── Détection ───────────────────────────────────────────────────────────

    private static boolean isBuilderView(Object building) {
        // Walks the class chain and matches any class whose fully qualified name contains the text
        // BuildingBuilder, which also covers nested view classes.
        Class<?> c = building.getClass();
        while (c != null && c != Object.class) {
            if (c.getName().contains("BuildingBuilder")) return true;
            c = c.getSuperclass();
        }
        return false;
    }

    // ─── Lecture builder ─────────────────────────────────────────────────────

    private static boolean processBuilder(Object colony, Object building, Set<String> seenNames) throws Exception {

        // Filtre colonie — ignore les builders qui ne sont pas de notre colonie verrouillée
        if (lastColonyId != -1) {
            // Resolves the building's colony id either as an Integer straight from the getter or
            // by calling getID/getId on the object it returns. If no id can be read, the building
            // is not filtered out.
            try {
                int buildingColonyId = -1;
                for (String mn : new String[]{"getColonyId", "getColony"}) {
                    try {
                        Object r = invoke(building, mn);
                        if (r instanceof Integer i) { buildingColonyId = i; break; }
                        if (r != null && !(r instanceof Integer)) {
                            for (String idMethod : new String[]{"getID", "getId"}) {
                                try {
                                    Object idReply = invoke(r, idMethod);
                                    if (idReply instanceof Integer idValue) { buildingColonyId = idValue; break; }
                                } catch (Exception ignored) {}
                            }
                            if (buildingColonyId != -1) break;
                        }
                    } catch (Exception ignored) {}
                }

                // A building is dropped only when its colony id is known and differs from the
                // locked one.
                if (buildingColonyId != -1 && buildingColonyId != lastColonyId) return false;
            } catch (Exception ignored) {}
        }

        String workerName = null;
        // A missing or blank worker name means the builder is neither processed nor marked as
        // seen.
        try { Object r = invoke(building, "getWorkerName"); if (r instanceof String s && !s.isBlank()) workerName = s; } catch (Exception ignored) {}
        if (workerName == null) return false;

        // Marquer comme "vu" pour le pruning (même exclus)
        seenNames.add(workerName);

        // Excluded builders were already marked as seen, so their existing snapshot survives
        // pruning but is no longer updated.
        if (GalveNiaConfig.excludedBuilders.contains(workerName)) return false;

        // Module ressources — récupéré tôt pour vérifier les données AVANT de toucher au snap
        Method getModule = findMethod(building.getClass(), "getModuleViewByType");
        // If getModuleViewByType is missing, findMethod throws and the exception goes up to
        // doRead's per-builder catch.
        Object moduleView = getModule.invoke(building, resModuleViewClass);
        if (moduleView == null) return false;

        Object resObj = invoke(moduleView, "getResources");
        if (!(resObj instanceof Map<?, ?> resMap)) return false;

        int workOrderId = -1;
        // The cast unboxes an Integer result; any other return type or a missing getter leaves the
        // id at -1.
        try { workOrderId = (int) invoke(moduleView, "getWorkOrderId"); } catch (Exception ignored) {}

        // Si aucune ressource ET aucun ordre de travail → données pas encore chargées.
        // Ne pas toucher au snapshot courant pour éviter le flash vert ("fini") au switch.
        if (resMap.isEmpty() && workOrderId <= 0) return false;

        // Stages lus depuis le WorkOrder (source la plus fiable côté client)
        Object workOrder = findWorkOrder(colony, workOrderId);
        // The progress chain tries the work order first, then the module's fallbacks in turn. Each
        // later attempt runs only while the value is still negative, and the value stays -1 if
        // every attempt fails.
        float buildProgress = resolveProgressFromWorkOrder(workOrder);
        if (buildProgress < 0) {
            try {
                Object r = invoke(moduleView, "getProgress");
                // An Integer from 0 to 100 is read as a percentage, so 40 becomes 0.4.
                if (r instanceof Integer i && i >= 0 && i <= 100) buildProgress = i / 100f;
            } catch (Exception ignored) {}
        }
        if (buildProgress < 0) {
            // progress field is remaining fraction (1=start, 0=done) → invert
            try {
                Field f = getField(moduleView.getClass(), "progress");
                Object val = f.get(moduleView);
                if (val instanceof Double d && d >= 0 && d <= 1) buildProgress = (float) (1 - d);
            } catch (Exception ignored) {}
        }
        if (buildProgress < 0) {
            try {
                int total = (int) invoke(moduleView, "getTotalStages");
                int finished = (int) invoke(moduleView, "getFinishedStages");
                // The fraction of finished stages, for example 3 of 4 gives 0.75.
                if (total > 0 && finished >= 0) buildProgress = (float) finished / total;
            } catch (Exception ignored) {}
        }
        if (buildProgress < 0) {
            try {
                int total = (int) invoke(moduleView, "getTotalStages");
                int cur   = (int) invoke(moduleView, "getCurrentStage");
                // A current stage of 0 is rejected here, so that fallback can run instead.
                if (total > 0 && cur > 0) buildProgress = (float) cur / total;
            } catch (Exception ignored) {}
        }
        if (buildProgress < 0) {
            try {
                Object r = invoke(moduleView, "getProgress");
                // A Double above 1 is treated as a percentage, so 45.0 becomes 0.45, while 1.0 is
                // kept as a full fraction.
                if (r instanceof Double d && d >= 0) buildProgress = d > 1 ? (float)(d / 100.0) : (float) d.doubleValue();
                else if (r instanceof Float f && f >= 0) buildProgress = f > 1 ? f / 100f : f;
            } catch (Exception ignored) {}
        }

        // Tâche depuis le WorkOrder (BuildingView n'a pas de method de tâche générique)
        String taskName = resolveTaskName(workOrder);

        // Trouver ou créer le snapshot builder
        GalveNiaData.BuilderSnapshot snap = null;
        // Snapshots are matched by worker name.
        for (GalveNiaData.BuilderSnapshot b : GalveNiaData.builders) {
            if (b.builderName.equals(workerName)) { snap = b; break; }
        }

        if (snap == null) {
            snap = new GalveNiaData.BuilderSnapshot(workerName, taskName);
            snap.lastWorkOrderId = workOrderId;
            GalveNiaData.builders.add(snap);
            GalveNia.LOGGER.info("GalveNia ColonyReader : nouveau builder '{}'", workerName);
        } else {
            // A new work order id replaces the task name even with an empty one. When the id is
            // unchanged, only a non-empty name overwrites the stored one, so a failed resolve does
            // not blank it.
            if (workOrderId != snap.lastWorkOrderId) {
                snap.taskName = taskName;
                snap.lastWorkOrderId = workOrderId;
                if (!taskName.isEmpty())
                    GalveNia.LOGGER.info("GalveNia ColonyReader : '{}' nouvelle tâche → '{}'", workerName, taskName);
            } else if (!taskName.isEmpty()) {
                snap.taskName = taskName;
            }
        }
        // The stored progress may be -1 when none of the sources above produced a value.
        snap.buildProgress = buildProgress;

        // taskCompleted : BuildingResourcesModuleView vide = aucune ressource active = batch terminé
        snap.taskCompleted = resMap.isEmpty() && workOrderId > 0;

        // Sauvegarder les valeurs dynamiques par clé "name|needed" (jamais par index — l'ordre peut changer)
        Map<String, Integer> oldStorage    = new HashMap<>();
        // Old values are keyed by name and needed amount, for example "Planks|64", and only
        // positive counts are saved.
        Map<String, Integer> oldBuilderInv = new HashMap<>();
        Map<String, Integer> oldTransit    = new HashMap<>();
        for (var e : snap.entries) {
            // Entries that were restored on the previous read are skipped. A restored value
            // therefore covers one read only: if the count is still zero on the next read, the
            // zero stays.
            if (e.restored) continue; // déjà restauré à la lecture précédente : le zéro est réel
            String key = e.name + "|" + e.needed;
            if (e.inStorage   > 0) oldStorage   .put(key, e.inStorage);
            if (e.inBuilderInventory > 0) oldBuilderInv.put(key, e.inBuilderInventory);
            if (e.inTransit   > 0) oldTransit   .put(key, e.inTransit);
        }

        // The snapshot gets fresh entry objects on every read; the saved maps are what carry the
        // counts over.
        snap.entries.clear();
        parseResources(resMap, snap);
        // Waiting counts from open requests are added after parsing, so the transit restore below
        // can see whether any were found.
        enrichWithWaiting(colony, building, snap);

        // Restaurer les valeurs dynamiques brièvement à zéro (timing, désynchro serveur)
        for (var e : snap.entries) {
            String key = e.name + "|" + e.needed;
            // A count is restored only when the new value is zero and the previous read had a
            // positive value for the same key, and the entry is flagged as restored.
            if (e.inStorage   == 0) { Integer v = oldStorage   .get(key); if (v != null) { e.inStorage   = v; e.restored = true; } }
            if (e.inBuilderInventory == 0) { Integer v = oldBuilderInv.get(key); if (v != null) { e.inBuilderInventory = v; e.restored = true; } }
            // Restaurer transit/livraison seulement si rien d'autre n'a été trouvé (waitingStacks vide)
            if (e.inTransit == 0 && e.inWaiting == 0) { Integer v = oldTransit.get(key); if (v != null) { e.inTransit = v; e.restored = true; } }
        }

        // Recalculer les statuts APRÈS la restauration (canonique : inStorage + inInventory + inBuilderInventory)
        for (var e : snap.entries) {
            // Transit and waiting amounts are not counted. Example: needed 64 with storage 20,
            // inventory 10 and builder inventory 0 gives a total of 30, which is PARTIAL.
            int total = e.inStorage + e.inInventory + e.inBuilderInventory;
            if      (total >= e.needed) e.status = GalveNiaData.Status.COMPLETE;
            else if (total > 0)         e.status = GalveNiaData.Status.PARTIAL;
            else                        e.status = GalveNiaData.Status.MISSING;
        }

        return true;
    }

    /**
     * Collects the primary outputs of crafting modules in every building, adds them to
     * craftableByColony, marks the scan done, re-sorts the entries and persists the set. Entries
     * are only added here, never removed.
     */
    private static void scanCrafterRecipes(Map<?, ?> buildings) {
        // Charger CraftingModuleView une fois
        if (craftingModuleViewClass == null) {
            try {
                craftingModuleViewClass = Class.forName("com.minecolonies.core.colony.buildings.moduleviews.CraftingModuleView");
            } catch (Exception e) {
                GalveNia.LOGGER.warn("GalveNia CrafterScan : CraftingModuleView introuvable — {}", e.getMessage());
                // The scan is marked done so it is not repeated on every read, but the class
                // lookup is tried again on each later scheduled scan.
                GalveNiaData.crafterScanDone = true;
                return;
            }
        }

        Set<String> found = new HashSet<>();
        int crafterCount = 0;

        for (Object building : buildings.values()) {
            if (building == null) continue;
            try {
                // Collecter tous les modules craftables du building :
                // - valeurs de moduleViews (map) — capture plusieurs modules même si getModuleViewByType ne retourne que le premier
                // - résultat de getModuleViewByType en fallback
                List<Object> craftModules = new java.util.ArrayList<>();

                try {
                    // Reads the moduleViews field on the building's class chain and keeps every
                    // value that is an instance of the crafting module class.
                    Field mvf = getField(building.getClass(), "moduleViews");
                    Object mm = mvf.get(building);
                    if (mm instanceof Map<?, ?> mmap) {
                        for (Object mv : mmap.values())
                            if (mv != null && craftingModuleViewClass.isInstance(mv)) craftModules.add(mv);
                    }
                } catch (Exception ignored) {}

                // Fallback si aucun module trouvé via moduleViews
                if (craftModules.isEmpty()) {
                    // The single-module lookup is used only when the map gave no crafting modules.
                    try {
                        Method getModule = findMethod(building.getClass(), "getModuleViewByType");
                        Object m = getModule.invoke(building, craftingModuleViewClass);
                        if (m != null) craftModules.add(m);
                    } catch (Exception ignored) {}
                }

                if (craftModules.isEmpty()) continue;
                // This counts buildings that have at least one crafting module, not the modules
                // themselves.
                crafterCount++;

                for (Object craftModule : craftModules) {
                try {
                    // Each module's recipes field must hold a List; otherwise the loop moves on to
                    // the next module.
                    Field recipesField = getField(craftModule.getClass(), "recipes");
                    Object recipesObj = recipesField.get(craftModule);
                    if (!(recipesObj instanceof List<?> recipes)) continue;

                    for (Object recipe : recipes) {
                        if (recipe == null) continue;
                        try {
                            Object output = invoke(recipe, "getPrimaryOutput");
                            if (output instanceof ItemStack stack && !stack.isEmpty()) {
                                // Each output is recorded twice, as its lower-cased display name
                                // and as its registry id in namespace:path form, so either form
                                // can be matched later.
                                found.add(stack.getHoverName().getString().toLowerCase());
                                ResourceLocation rk = BuiltInRegistries.ITEM.getKey(stack.getItem());
                                if (rk != null) found.add(rk.toString());
                            }
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}
                } // end for craftModules
            } catch (Exception ignored) {}
        }

        // The union is applied even when nothing was found, and the scan is still marked done.
        GalveNiaData.craftableByColony.addAll(found);
        GalveNiaData.crafterScanDone = true;
        GalveNiaData.rebuildDoMaterials();   // re-classe les entrées existantes
        GalveNiaRecipeDB.mergeAndSave(found); // persiste sur disque
        GalveNia.LOGGER.info("GalveNia CrafterScan : {} crafteur(s), {} recette(s) connues", crafterCount, found.size());
    }

    /**
     * Looks up the accessors on BuildingBuilderResource once per call, trying several method and
     * then field names, and turns each resource in the map into a ResourceEntry on the snapshot.
     * It relies on initReflection having set builderResClass.
     */
    static void parseResources(Map<?, ?> resMap, GalveNiaData.BuilderSnapshot snap) {
        Method getName   = findMethodSafe(builderResClass, "getName");
        // findFirst returns the first name in the list that exists, so the order of the names sets
        // the priority.
        Method getAmount = findFirst(builderResClass, "getAmount", "getNeededAmount", "getRequired");
        Method getPlayer = findFirst(builderResClass, "getPlayerAmount", "getAmountInInventory", "getPlayerHas");
        Method getStock  = findFirst(builderResClass, "getAvailableStock", "getCountInStore", "getAmountAvailable", "getStock");
        Field  stockField = null;
        // Stock fields are tried only when no stock getter was found; the first field that exists
        // is used.
        if (getStock == null) {
            for (String fn : new String[]{"amountAvailable", "availableStock", "countInStore", "stock"}) {
                try { stockField = getField(builderResClass, fn); break; } catch (Exception ignored) {}
            }
        }

        Method getDelivery = findFirst(builderResClass, "getAmountInDelivery", "getDeliveryCount", "getCountInDelivery",
                                       "getInDelivery", "getInTransit", "getAmountInTransit");
        Field deliveryField = null;
        if (getDelivery == null) {
            for (String fn : new String[]{"amountInDelivery", "deliveryCount", "inDelivery", "inTransit", "delivery"}) {
                try { deliveryField = getField(builderResClass, fn); break; } catch (Exception ignored) {}
            }
        }
        // When no delivery accessor exists, every no-argument int method and int field on the
        // class chain is logged, once per session.
        if (getDelivery == null && deliveryField == null && !deliveryDumped) {
            deliveryDumped = true;
            GalveNia.LOGGER.warn("GalveNia ColonyReader : inDelivery introuvable — dump membres int de {} :", builderResClass.getSimpleName());
            for (Class<?> c = builderResClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods())
                    if (m.getReturnType() == int.class && m.getParameterCount() == 0)
                        GalveNia.LOGGER.warn("  [{}] méthode int {}()", c.getSimpleName(), m.getName());
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == int.class)
                        GalveNia.LOGGER.warn("  [{}] champ int {}", c.getSimpleName(), f.getName());
            }
        }

        // Without a name or an amount getter nothing is added, and the caller has already cleared
        // the snapshot's entries.
        if (getName == null || getAmount == null) {
            GalveNia.LOGGER.warn("GalveNia ColonyReader : getName/getAmount introuvable dans BuildingBuilderResource");
            return;
        }

        for (Object res : resMap.values()) {
            if (res == null) continue;
            try {
                String name   = (String) getName.invoke(res);
                // The casts unbox Integer results; a different return type throws, and only that
                // resource is skipped by the catch below.
                int needed    = (int) getAmount.invoke(res);
                int inInv     = getPlayer != null ? (int) getPlayer.invoke(res) : 0;
                int inStor    = 0;
                if (getStock != null) inStor = (int) getStock.invoke(res);
                else if (stockField != null) inStor = (int) stockField.get(res);

                // inDelivery : lu séparément pour que les livraisons en cours restent visibles.
                int inDelivery = 0;
                // A delivery read is caught on its own so the entry is still added, with zero in
                // transit.
                try {
                    if (getDelivery != null) inDelivery = (int) getDelivery.invoke(res);
                    else if (deliveryField != null) inDelivery = (int) deliveryField.get(res);
                } catch (Exception ignored) {}

                // Resources without a name or with a needed amount of 0 or less are left out.
                if (name != null && needed > 0) {
                    GalveNiaData.ResourceEntry entry = new GalveNiaData.ResourceEntry(name, needed);
                    entry.inInventory = inInv;
                    // Décomposer inStor (qui inclut tout le scan) :
                    // warehouseStock = vrai stockage physique (HUD principal)
                    // builderInv     = le reste, borné à 0 si warehouseStock dépasse inStor
                    if (GalveNiaWarehouse.warehouseScanDone) {
                        // Example: a scanned total of 50 with 30 in the warehouse gives storage 30
                        // and builder inventory 20; with 60 in the warehouse, builder inventory is
                        // clamped to 0. The lookup key is the lower-cased name.
                        int whStock = GalveNiaWarehouse.lastWarehouseStock
                                .getOrDefault(name.toLowerCase(), 0);
                        entry.inStorage = whStock;
                        entry.inBuilderInventory = Math.max(0, inStor - whStock);
                    } else {
                        entry.inStorage = inStor;
                        entry.inBuilderInventory = 0;
                    }
                    entry.inTransit = inDelivery;
                    // resolveItem returns ItemStack.EMPTY when no item accessor works.
                    entry.item = resolveItem(res);
                    snap.entries.add(entry);
                }
            } catch (Exception e) {
                GalveNia.LOGGER.debug("GalveNia ColonyReader : erreur entry — {}", e.getMessage());
            }
        }
    }

    // Associe un OpenRequest (Delivery ou Stack en attente de livraison) aux ressources du snapshot.
    // getOpenRequests() peut retourner des tokens ; ils sont résolus via RequestManager.
    // Si la requête résolue est un wrapper, on appelle getRequest() dessus pour obtenir le Delivery/Stack réel.
    // On matche par nom d'Item (getStack().getHoverName() == entryName).
    // Un Stack à l'état résolu, complété, annulé ou échoué ne matche pas.
    static void enrichWithWaiting(Object colony, Object building,
            GalveNiaData.BuilderSnapshot snap) {
        // The flag is read once per call, so a call logs all of its steps or none of them.
        boolean log = waitingLogCount < WAITING_LOG_MAX;

        // ------ Récupérer les tokens ouverts ------
        Object openReqs = null;
        String methodUsed = null;
        // The first method that returns a non-null value is used.
        for (String mn : new String[]{"getOpenRequestsOfBuilding", "getOpenRequests"}) {
            try { openReqs = invoke(building, mn); if (openReqs != null) { methodUsed = mn; break; } }
            catch (Exception ignored) {}
        }
        if (openReqs == null) {
            if (log) { waitingLogCount++; GalveNia.LOGGER.warn("GalveNia waiting: getOpenRequests*() retourne null"); }
            return;
        }
        if (log) GalveNia.LOGGER.info("GalveNia waiting: {} → type={}", methodUsed, openReqs.getClass().getSimpleName());

        // ------ RequestManager (pour getRequestForToken) ------
        Object reqMgr = null;
        // If the request manager cannot be read, token resolution is skipped and each object is
        // treated as a request itself.
        try { reqMgr = invoke(colony, "getRequestManager"); }
        catch (Exception e) { if (log) { waitingLogCount++; GalveNia.LOGGER.warn("GalveNia waiting: getRequestManager échoue — {}", e.getMessage()); } }

        // ------ Collecter les tokens (flatten Map ou Iterable) ------
        List<Object> tokens = new java.util.ArrayList<>();
        // Flattens one level: an Iterable value contributes its non-null items, and any other
        // value is added as it is.
        java.util.function.Consumer<Object> collect = obj -> {
            if (obj == null) return;
            if (obj instanceof Iterable<?> iterableTokens) {
                for (Object token : iterableTokens) if (token != null) tokens.add(token);
            } else {
                tokens.add(obj);
            }
        };
        if (openReqs instanceof Map<?, ?> m)   { for (Object v : m.values()) collect.accept(v); }
        else if (openReqs instanceof Iterable<?> it) { for (Object x : it)   collect.accept(x); }
        else { if (log) { waitingLogCount++; GalveNia.LOGGER.warn("GalveNia waiting: type inconnu {}", openReqs.getClass()); } return; }

        if (log) GalveNia.LOGGER.info("GalveNia waiting: {} token(s) trouvé(s)", tokens.size());

        int matched = 0;
        for (Object tokenOrReq : tokens) {
            if (tokenOrReq == null) continue;
            try {
                Object req = tokenOrReq;

                // Résolution token → requête via RequestManager.
                // On vérifie par nom de classe ou d'interface s'il contient "Token".
                boolean looksLikeToken = false;
                // Something is treated as a token when a class in its chain, or one of that
                // class's directly implemented interfaces, has a simple name containing "token".
                for (Class<?> tc = tokenOrReq.getClass(); tc != null && tc != Object.class; tc = tc.getSuperclass()) {
                    String n = tc.getSimpleName().toLowerCase();
                    if (n.contains("token")) { looksLikeToken = true; break; }
                    for (Class<?> iface : tc.getInterfaces()) {
                        if (iface.getSimpleName().toLowerCase().contains("token")) { looksLikeToken = true; break; }
                    }
                    if (looksLikeToken) break;
                }
                if (looksLikeToken && reqMgr != null) {
                    try {
                        Method getReqM = findMethod(reqMgr.getClass(), "getRequestForToken");
                        req = getReqM.invoke(reqMgr, tokenOrReq);
                    } catch (Exception e) {
                        if (log) GalveNia.LOGGER.warn("GalveNia waiting: getRequestForToken échoue — {}", e.getMessage());
                    }
                }
                // A token that resolves to null is skipped.
                if (req == null) continue;

                // Tenter de unwrapper un wrapper via getRequest() → retourne le Requestable réel (Delivery ou Stack)
                Object requestable = null;
                // If getRequest is missing or returns null, the request itself is classified.
                try { requestable = invoke(req, "getRequest"); } catch (Exception ignored) {}
                if (requestable == null) requestable = req;

                // Classifier via la classe concrète ET ses interfaces
                boolean isDelivery = false, isStack = false;
                // At each class level, "delivery" is checked before "stack", and the first match
                // stops the walk, so a name containing both counts as a delivery.
                for (Class<?> c = requestable.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    String cn = c.getSimpleName().toLowerCase();
                    if (cn.contains("delivery")) { isDelivery = true; break; }
                    if (cn.contains("stack"))    { isStack    = true; break; }
                    for (Class<?> iface : c.getInterfaces()) {
                        String in = iface.getSimpleName().toLowerCase();
                        if (in.contains("delivery")) { isDelivery = true; break; }
                        if (in.contains("stack"))    { isStack    = true; break; }
                    }
                    if (isDelivery || isStack) break;
                }

                // Stack : vérifier l'état — ne matcher que si encore en attente
                if (!isDelivery && isStack) {
                    // The state is read from the request, not the unwrapped requestable. A missing
                    // getState leaves the text empty, which does not count as resolved, so the
                    // stack is still matched.
                    String reqState = "";
                    try { Object s = invoke(req, "getState"); if (s != null) reqState = s.toString().toUpperCase(); } catch (Exception ignored) {}
                    if (log) GalveNia.LOGGER.info("GalveNia waiting: Stack state={}", reqState);
                    boolean resolved = reqState.contains("RESOLV") || reqState.contains("COMPLET")
                                    || reqState.contains("CANCEL") || reqState.contains("FAIL");
                    if (resolved) continue;
                }

                if (!isDelivery && !isStack) {
                    if (log) GalveNia.LOGGER.info("GalveNia waiting: skip {} (ni Delivery ni Stack)",
                        requestable.getClass().getSimpleName());
                    continue;
                }

                // Récupérer le stack depuis le Requestable (pas depuis le wrapper)
                ItemStack stack = ItemStack.EMPTY;
                for (String mn : new String[]{"getStack", "getItemStack"}) {
                    try { Object r = invoke(requestable, mn); if (r instanceof ItemStack s && !s.isEmpty()) { stack = s; break; } } catch (Exception ignored) {}
                }
                if (stack.isEmpty()) continue;

                String itemName = stack.getHoverName().getString();
                int count = stack.getCount();
                // Matches on exact equality between the item's display name and the entry name,
                // and only the first matching entry is used. Counts add up across requests, so two
                // requests of 16 give 32.
                for (GalveNiaData.ResourceEntry e : snap.entries) {
                    if (e.name.equals(itemName)) { e.inWaiting += count; matched++; break; }
                }
            } catch (Exception e) {
                if (log) GalveNia.LOGGER.warn("GalveNia waiting: erreur token loop — {}", e.getMessage());
            }
        }
        // A call that gets this far adds one to the log counter here.
        if (log) {
            waitingLogCount++;
            GalveNia.LOGGER.info("GalveNia waiting: {} ressource(s) avec transit matchée(s)", matched);
        }
    }

    /**
     * Tries stack getters first and then item getters, wrapping an Item in a stack of one; it
     * returns EMPTY when none of them gives a result.
     */
    private static ItemStack resolveItem(Object res) {
        for (String mn : new String[]{"getItemStack", "getStack", "getDisplayStack", "getIcon"}) {
            try { Object r = invoke(res, mn); if (r instanceof ItemStack s && !s.isEmpty()) return s; } catch (Exception ignored) {}
        }
        for (String mn : new String[]{"getItem", "getBaseItem"}) {
            try { Object r = invoke(res, mn); if (r instanceof Item it) return new ItemStack(it); } catch (Exception ignored) {}
        }
        return ItemStack.EMPTY;
    }

    // Cherche le WorkOrder de la colonie par id dans les champs de map connus
    static Object findWorkOrder(Object colony, int workOrderId) {
        // Ids of 0 or below return null. The candidate field names are tried in order on the
        // colony's class chain.
        if (workOrderId <= 0) return null;
        for (String fn : new String[]{"workOrders", "workOrderMap", "orders", "allWorkOrders"}) {
            try {
                Object wos = getField(colony.getClass(), fn).get(colony);
                if (!(wos instanceof Map<?, ?> wmap)) continue;
                // get uses the boxed Integer. The loop below also matches other numeric key types,
                // for example a Long 12 for id 12.
                Object wo = wmap.get(workOrderId);
                if (wo == null) {
                    // Clés d'un autre type numérique qu'Integer
                    for (Map.Entry<?, ?> e : wmap.entrySet()) {
                        if (e.getKey() instanceof Number n && n.intValue() == workOrderId) { wo = e.getValue(); break; }
                    }
                }
                if (wo != null) return wo;
            } catch (Exception ignored) {}
        }
        return null;
    }

    // ─── Résolution du nom de tâche ──────────────────────────────────────────

    // Construit le nom de tâche depuis le WorkOrder (nom du bâtiment + niveaux)
    static String resolveTaskName(Object wo) {
        // Returns "" for a null work order. Otherwise it tries the display name first, then builds
        // a name from the translation key or the structure path and adds the level numbers.
        if (wo == null) return "";

        // 1. Component via getDisplayName() — contient la traduction en clair si présente
        try {
            Object dn = invoke(wo, "getDisplayName");
            if (dn != null) {
                // If getString does not return a String, the cast throws and is caught, which
                // leads to the fallbacks below.
                String s = (String) invoke(dn, "getString");
                if (s != null && !s.isBlank()) return s;
            }
        } catch (Exception ignored) {}

        // 2. Niveaux numériques
        int toLevel = -1, fromLevel = -1;
        try { toLevel = (int) invoke(wo, "getTargetLevel"); } catch (Exception ignored) {}
        for (String mn : new String[]{"getCurrentLevel", "getFromLevel", "getBuildingLevel"}) {
            // The first getter that exists and gives an int sets fromLevel; a failed call or cast
            // moves on to the next name.
            try { fromLevel = (int) invoke(wo, mn); break; } catch (Exception ignored) {}
        }

        // 3. Nom de la structure — ordre : TranslatableKey → Path → Name
        String buildingName = null;

        // 3a. getTranslationKey() + I18n si traduction disponible, sinon capitalise le suffixe
        try {
            Object tk = invoke(wo, "getTranslationKey");
            if (tk instanceof String key && !key.isBlank()) {
                String translated = I18n.get(key);
                // Si I18n retourne la clé telle quelle, c'est qu'il n'y a pas de traduction
                // → utiliser le dernier segment capitalisé (ex: "altar" → "Altar")
                if (!translated.equals(key)) {
                    buildingName = translated;
                } else {
                    int dot = key.lastIndexOf('.');
                    String seg = dot >= 0 ? key.substring(dot + 1) : key;
                    if (!seg.isBlank()) buildingName = Character.toUpperCase(seg.charAt(0)) + seg.substring(1);
                }
            }
        } catch (Exception ignored) {}

        // 3b. Structure path ou name (fallback générique)
        if (buildingName == null) {
            for (String mn : new String[]{"getStructureName", "getStructurePath", "getPath", "getName"}) {
                try {
                    Object r = invoke(wo, mn);
                    if (r instanceof String s && !s.isBlank()) {
                        // Example: "decorations/altar2.blueprint" loses its folder to give
                        // "altar2.blueprint", then the 10-character ".blueprint" suffix, then its
                        // trailing digits, giving "altar", which is capitalized to "Altar".
                        String fn = s;
                        int ls = Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'));
                        if (ls >= 0) fn = fn.substring(ls + 1);
                        if (fn.endsWith(".blueprint")) fn = fn.substring(0, fn.length() - 10);
                        int i = fn.length() - 1;
                        while (i >= 0 && Character.isDigit(fn.charAt(i))) i--;
                        // If the name is all digits, i ends at -1 and the name is left unchanged.
                        if (i >= 0) fn = fn.substring(0, i + 1);
                        if (!fn.isBlank()) { buildingName = Character.toUpperCase(fn.charAt(0)) + fn.substring(1); break; }
                    }
                } catch (Exception ignored) {}
            }
        }

        if (buildingName != null && !buildingName.isBlank()) {
            StringBuilder sb = new StringBuilder(buildingName);
            // Example: from 1 to 2 gives "Altar 1→2", an unknown start level gives "Altar →2", and
            // a target of 0 or below adds no suffix.
            if (toLevel > 0) {
                if (fromLevel > 0) sb.append(" ").append(fromLevel).append("→").append(toLevel);
                else               sb.append(" →").append(toLevel);
            }
            return sb.toString();
        }

        // Level numbers alone never produce a name: with no building name the result is "".
        return "";
    }

    /**
     * Returns the completed fraction, normally between 0 and 1, or -1 when no getter or field
     * yields a value. It tries direct getters first, then stage getters, then raw stage fields.
     */
    private static float resolveProgressFromWorkOrder(Object wo) {
        if (wo == null) return -1;
        // 1. Getters directs (WorkOrderView peut les avoir selon la version)
        for (String mn : new String[]{"getProgress", "getPercentComplete", "getProgressPercentage"}) {
            try {
                Object r = invoke(wo, mn);
                if (r instanceof Double d && d >= 0) return d > 1 ? (float)(d / 100.0) : (float) d.doubleValue();
                if (r instanceof Float f && f >= 0)   return f > 1 ? f / 100f : f;
                if (r instanceof Integer i && i >= 0 && i <= 100) return i / 100f;
            } catch (Exception ignored) {}
        }
        // 2. Getters sur WorkOrderView — paires (remaining, total) → fraction terminée
        try {
            int total = (int) invoke(wo, "getTotalStages");
            int left  = (int) invoke(wo, "getStagesLeft");
            // Example: 5 stages in total with 2 left gives 3 / 5 = 0.6.
            if (total > 0 && left >= 0) return (float)(total - left) / total;  // terminé / total
        } catch (Exception ignored) {}
        try {
            int total = (int) invoke(wo, "getTotalStages");
            int cur   = (int) invoke(wo, "getCurrentStage");
            // Unlike the module fallback in processBuilder, a current stage of 0 is accepted here
            // and gives 0.
            if (total > 0 && cur >= 0) return (float) cur / total;
        } catch (Exception ignored) {}
        // 3. Champs directs (différentes implémentations)
        for (String[] pair : new String[][]{{"currentStage","totalStages"},{"currentStage","maxStage"},{"stage","maxStage"}}) {
            try {
                int cur = (int) getField(wo.getClass(), pair[0]).get(wo);
                int total = (int) getField(wo.getClass(), pair[1]).get(wo);
                // The first field pair that exists with a positive total wins, for example current
                // 3 and total 4 gives 0.75.
                if (total > 0) return (float) cur / total;
            } catch (Exception ignored) {}
        }
        return -1;
    }

    // ─── Reflection helpers ───────────────────────────────────────────────────

    static Object invoke(Object obj, String name) throws Exception {
        // Calls a method with no arguments; if the method found takes parameters, invoke throws.
        return findMethod(obj.getClass(), name).invoke(obj);
    }

    /**
     * Matches by name only and returns the first declared method found on the most derived class.
     * It walks superclasses but not interfaces, and makes the method accessible before returning
     * it.
     */
    static Method findMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        Class<?> c = clazz;
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) { m.setAccessible(true); return m; }
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException(name + " not found in " + clazz.getName());
    }

    /**
     * Returns null instead of throwing, so callers can test the result.
     */
    private static Method findMethodSafe(Class<?> clazz, String name) {
        try { return findMethod(clazz, name); } catch (Exception e) { return null; }
    }

    /**
     * Returns the first method that exists among the names given, in the order given, or null if
     * none does.
     */
    private static Method findFirst(Class<?> clazz, String... names) {
        for (String name : names) {
            Method m = findMethodSafe(clazz, name);
            if (m != null) return m;
        }
        return null;
    }

    /**
     * Walks the superclass chain and returns the first declared field with that name, made
     * accessible, or throws when it reaches the top without finding one.
     */
    static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        Class<?> c = clazz;
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { c = c.getSuperclass(); }
        }
        throw new NoSuchFieldException(name + " not found in " + clazz.getName());
    }
}
