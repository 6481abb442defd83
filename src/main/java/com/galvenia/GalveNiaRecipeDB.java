package com.galvenia;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Base de données persistante des recettes craftables par la colonie.
 *
 * Fichier : {@code <gameDir>/config/galvenia_recipes_<context>.json}
 * Un fichier par contexte : monde solo ou serveur multijoueur.
 *
 * Cycle de vie :
 *   LoggingIn  → {@link #load()} : charge les recettes persistées en mémoire
 *   {@link #mergeAndSave(Set)} : merge avec les nouvelles recettes scannées
 *   LoggingOut → {@link #reset()} : vide la mémoire
 *
 * Migration : si le nouveau fichier n'existe pas, on lit l'ancien
 * {@code galvenia_crafters.json} et on le migre automatiquement.
 */
public class GalveNiaRecipeDB {

    private static final int  VERSION = 1;
    private static final Gson GSON    = new Gson();

    private static String        currentKey = "default";
    /** Recettes connues depuis le dernier LoggingIn (mémoire +  disque merge). */
    private static final Set<String> persisted = new HashSet<>();
    /** Vrai si une sauvegarde asynchrone est en cours. */
    private static volatile boolean  saving    = false;

    // =========================================================================
    //  Chargement / merge / sauvegarde
    // =========================================================================

    /**
     * Charge les recettes depuis le fichier du contexte courant et les pousse
     * dans {@link GalveNiaData#craftableByColony}.
     */
    public static void load() {
        persisted.clear();
        File f = dbFile();
        boolean migrating = false;

        if (!f.exists()) {
            // Migration depuis l'ancien fichier global
            File legacy = new File(
                Minecraft.getInstance().gameDirectory,
                "config/galvenia_crafters.json"
            );
            if (legacy.exists()) {
                f = legacy;
                migrating = true;
                GalveNia.LOGGER.info(
                    "GalveNia RecipeDB : migration depuis galvenia_crafters.json → {}",
                    dbFile().getName()
                );
            }
        }

        if (!f.exists()) return;

        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;
            JsonArray arr = root.getAsJsonArray("recipes");
            if (arr == null) return;
            arr.forEach(el -> persisted.add(el.getAsString()));
            GalveNia.LOGGER.info(
                "GalveNia RecipeDB : {} recette(s) chargée(s)", persisted.size()
            );
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia RecipeDB : lecture échouée — {}", e.getMessage());
        }

        // Ajout sans vider : les recettes déjà connues sont conservées.
        GalveNiaData.craftableByColony.addAll(persisted);

        if (!persisted.isEmpty()) GalveNiaData.crafterScanDone = true;
        // Rebuild once after upsert + scanDone
        GalveNiaData.rebuildDoMaterials();

        // Migration : sauvegarder immédiatement dans le nouveau fichier (async)
        if (migrating && !persisted.isEmpty()) {
            final Set<String> snap = new HashSet<>(persisted);
            final File target = dbFile();
            Thread t = new Thread(() -> saveSnapshot(target, snap), "galvenia-db-migrate");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Merge les nouvelles recettes avec celles déjà chargées et sauvegarde
     * si le set a changé (sauvegarde asynchrone, non-bloquante). Pendant une
     * sauvegarde, rien n'est mergé : le scan suivant refera le merge.
     *
     * @param scanned recettes détectées lors du scan courant
     */
    public static void mergeAndSave(Set<String> scanned) {
        if (saving) return;
        boolean hasNew = false;
        for (String item : scanned) {
            if (persisted.add(item)) hasNew = true;
        }
        if (hasNew && !saving) {
            final Set<String> snap = new HashSet<>(persisted);
            final File target = dbFile();
            saving = true;
            Thread t = new Thread(() -> {
                try   { saveSnapshot(target, snap); }
                finally { saving = false; }
            }, "galvenia-db-save");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    // =========================================================================
    //  Gestion du contexte (solo vs serveur)
    // =========================================================================

    /**
     * Définit le contexte (monde solo ou IP serveur).
     * Doit être appelé AVANT {@link #load()} dans {@link GalveNiaPersist#onLogin}.
     *
     * @param key identifiant du contexte (ex : {@code "sp_MonMonde"}, {@code "mp_mc.hypixel.net"})
     */
    public static void setContext(String key) {
        currentKey = sanitize(key);
        GalveNia.LOGGER.info("GalveNia RecipeDB : contexte = {}", currentKey);
    }

    /** Réinitialise le contexte et vide la mémoire. Appelé au LoggingOut. */
    public static void reset() {
        persisted.clear();
        currentKey = "default";
    }

    // =========================================================================
    //  Helpers
    // =========================================================================

    private static String sanitize(String s) {
        return s.replaceAll("[^a-zA-Z0-9._-]", "_").toLowerCase();
    }

    private static void saveSnapshot(File f, Set<String> snapshot) {
        try {
            f.getParentFile().mkdirs();
            JsonObject root = new JsonObject();
            root.addProperty("version", VERSION);
            JsonArray arr = new JsonArray();
            snapshot.forEach(arr::add);
            root.add("recipes", arr);
            try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            GalveNia.LOGGER.info(
                "GalveNia RecipeDB : {} recette(s) sauvegardées", snapshot.size()
            );
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia RecipeDB : sauvegarde échouée — {}", e.getMessage());
        }
    }

    private static File dbFile() {
        return new File(
            Minecraft.getInstance().gameDirectory,
            "config/galvenia_recipes_" + currentKey + ".json"
        );
    }
}
