/*
 * Saves the client's builder list to config/galvenia_data.json and restores it on login, and it
 * ties the recipe database to the current world or server. On login, onLogin picks a context key,
 * points GalveNiaRecipeDB at it and loads recipes, then calls load only when GalveNiaData.builders
 * is empty, so data already in memory is not overwritten. save copies the GalveNiaData snapshots
 * into plain Gson classes and writes them as JSON. load does the reverse and then selects the
 * active builder. On logout, the recipe DB, the colony reader and GalveNiaData are all reset.
 */
package com.galvenia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Gère la persistance de l'état des builders sur disque
 * ({@code config/galvenia_data.json}).
 *
 * Le chargement disque ne se fait à la connexion que si aucun builder
 * n'est déjà présent en mémoire.
 */
@EventBusSubscriber(modid = "galvenia", value = Dist.CLIENT)
public class GalveNiaPersist {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ── Data model pour Gson ──────────────────────────────────────────────────

    private static class SaveData {
        /**
         * Gson builds these classes through their implicit no-argument constructors, so a key
         * missing from the file keeps its initializer value here.
         */
        int activeIndex = 0;
        List<BuilderSave> builders = new ArrayList<>();
    }

    private static class BuilderSave {
        String  builderName  = "";
        String  taskName     = "";
        /**
         * Boxed so that a missing value reads back as null, which load turns into -1f.
         */
        Float   buildProgress = null;
        List<EntrySave> entries = new ArrayList<>();
    }

    private static class EntrySave {
        String name        = "";
        int    needed      = 0;
        int    inInventory = 0;
        int    inStorage   = 0;
        /**
         * Holds the enum constant's name; load converts it back with valueOf.
         */
        String status      = "MISSING";
        String blockType   = "";
    }

    // ── Chemin du fichier ─────────────────────────────────────────────────────

    private static Path dataFile() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("galvenia_data.json");
    }

    // ── Events ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // The key is "sp_" plus the world's level name in singleplayer, or "mp_" plus the server
        // address in multiplayer. For example, a world named Alpha gives "sp_Alpha". It must be
        // set before GalveNiaRecipeDB.load, which reads the file for the current context.
        Minecraft mc = Minecraft.getInstance();
        String recipeKey;
        if (mc.hasSingleplayerServer()) {
            IntegratedServer srv = mc.getSingleplayerServer();
            String worldName = srv != null ? srv.getWorldData().getLevelName() : "solo";
            recipeKey = "sp_" + worldName;
        } else {
            ServerData sd = mc.getCurrentServer();
            String ip = sd != null ? sd.ip : "server";
            recipeKey = "mp_" + ip;
        }
        GalveNiaRecipeDB.setContext(recipeKey);
        GalveNiaRecipeDB.load();
        // Builders still in memory take priority over the disk copy.
        if (!GalveNiaData.builders.isEmpty()) return;
        load();   // charge les données persistées (si elles existent)
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        GalveNiaRecipeDB.reset();
        GalveNiaColonyReader.resetColonyState();
        GalveNiaData.reset();
    }

    // ── Sauvegarde ────────────────────────────────────────────────────────────

    public static void save() {
        try {
            Path path = dataFile();
            // Creates the config folder on first save so that writeString does not fail.
            Files.createDirectories(path.getParent());

            SaveData sd = new SaveData();
            sd.activeIndex = GalveNiaData.activeIndex;

            for (GalveNiaData.BuilderSnapshot snap : GalveNiaData.builders) {
                BuilderSave bs = new BuilderSave();
                bs.builderName   = snap.builderName;
                bs.taskName      = snap.taskName;
                bs.buildProgress = snap.buildProgress;

                for (GalveNiaData.ResourceEntry e : snap.entries) {
                    EntrySave es = new EntrySave();
                    es.name        = e.name;
                    es.needed      = e.needed;
                    es.inInventory = e.inInventory;
                    es.inStorage   = e.inStorage;
                    es.status      = e.status.name();
                    es.blockType   = e.blockType;
                    bs.entries.add(es);
                }
                sd.builders.add(bs);
            }

            Files.writeString(path, GSON.toJson(sd));
        } catch (Exception e) {
            // Any I/O or serialization error is only logged, so a failed save never propagates to
            // the caller.
            GalveNia.LOGGER.warn("GalveNia : Impossible de sauvegarder les données : {}", e.getMessage());
        }
    }

    // ── Chargement ────────────────────────────────────────────────────────────

    public static void load() {
        try {
            Path path = dataFile();
            // When the file is absent, unreadable as data, or holds no builders, the current
            // in-memory list is left untouched.
            if (!Files.exists(path)) return;

            String json = Files.readString(path);
            SaveData sd = GSON.fromJson(json, SaveData.class);
            if (sd == null || sd.builders == null || sd.builders.isEmpty()) return;

            // Clearing happens only after a non-empty parse, so a bad file does not wipe existing
            // builders.
            GalveNiaData.builders.clear();

            for (BuilderSave bs : sd.builders) {
                // Skip persisted builders that are now in the exclusion list.
                if (GalveNiaConfig.excludedBuilders.contains(bs.builderName)) { if (sd.builders.indexOf(bs) < sd.activeIndex) sd.activeIndex--; continue; }
                GalveNiaData.BuilderSnapshot snap = new GalveNiaData.BuilderSnapshot(
                        bs.builderName,
                        bs.taskName != null ? bs.taskName : "");
                snap.buildProgress = bs.buildProgress != null ? bs.buildProgress : -1f;

                if (bs.entries != null) {
                    for (EntrySave es : bs.entries) {
                        GalveNiaData.ResourceEntry e =
                                new GalveNiaData.ResourceEntry(es.name, es.needed);
                        e.inInventory = es.inInventory;
                        e.inStorage   = es.inStorage;
                        e.blockType   = es.blockType != null ? es.blockType : "";
                        // An unknown status name keeps the status that the ResourceEntry
                        // constructor assigned.
                        try { e.status = GalveNiaData.Status.valueOf(es.status); }
                        catch (Exception ignored) {}
                        snap.entries.add(e);
                    }
                }
                GalveNiaData.builders.add(snap);
            }

            // An out-of-range saved index falls back to the first builder.
            int idx = (sd.activeIndex >= 0 && sd.activeIndex < GalveNiaData.builders.size())
                      ? sd.activeIndex : 0;
            GalveNiaData.switchBuilder(idx);

            GalveNia.LOGGER.info("GalveNia : {} builder(s) chargé(s) depuis le disque",
                    GalveNiaData.builders.size());

        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia : Impossible de charger les données : {}", e.getMessage());
        }
    }
}
