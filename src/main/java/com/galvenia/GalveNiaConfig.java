/*
 * Persists the HUD settings kept in the static fields to config/galvenia.json under the game
 * directory, as pretty-printed JSON through Gson. save snapshots the current statics by building a
 * Data, whose field initializers copy them, and writes it. load reads the file back into the
 * statics, leaves them unchanged when the file does not exist, and logs a warning instead of
 * throwing on any failure. Both resolve the path through Minecraft.getInstance(), so they need the
 * client to be running.
 */
package com.galvenia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

public class GalveNiaConfig {

    public static boolean visible        = true;
    public static boolean hideComplete  = false;
    /**
     * Default opacity; load also falls back to 187 when the stored value is zero or negative.
     */
    public static int     bgOpacity      = 187;
    public static int     maxRows        = 10;
    public static float   scale          = 1.0f;
    public static int     hudWidth       = 175;
    public static boolean useCustomPos   = false;
    public static int     posX           = 0;
    public static int     posY           = 0;
    /**
     * Final and refilled in place by load, so any reference to this set held elsewhere stays valid
     * after a reload.
     */
    public static final Set<String> excludedBuilders = new HashSet<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path configFile() {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config").resolve("galvenia.json");
    }

    public static void load() {
        try {
            Path path = configFile();
            if (!Files.exists(path)) return;
            // Gson builds Data through its no-arg constructor, so a key missing from the file
            // keeps the current static value. A file holding only JSON null yields d == null, and
            // the first read below throws inside the try, so nothing is changed.
            Data d = GSON.fromJson(Files.readString(path), Data.class);
            visible              = d.visible;
            hideComplete         = d.hideComplete;
            // Only bgOpacity and hudWidth are guarded: a stored 0 becomes 187 (or 175 for
            // hudWidth). maxRows and scale are copied as they are.
            bgOpacity            = d.bgOpacity > 0 ? d.bgOpacity : 187;
            maxRows              = d.maxRows;
            scale                = d.scale;
            hudWidth             = d.hudWidth > 0 ? d.hudWidth : 175;
            useCustomPos         = d.useCustomPos;
            posX                 = d.posX;
            posY                 = d.posY;
            // Clearing first drops exclusions no longer in the file; an explicit null list leaves
            // the set empty.
            excludedBuilders.clear();
            if (d.excludedBuilders != null) excludedBuilders.addAll(d.excludedBuilders);
        } catch (Exception e) {
            GalveNia.LOGGER.warn("Impossible de charger galvenia.json : {}", e.getMessage());
        }
    }

    public static void save() {
        try {
            Path path = configFile();
            // Creates the config folder on the first save when it is missing; otherwise
            // writeString would fail.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(new Data()));
        } catch (Exception e) {
            GalveNia.LOGGER.warn("Impossible de sauvegarder galvenia.json : {}", e.getMessage());
        }
    }

    /**
     * Its initializers read the statics when it is constructed, so new Data() in save is a
     * snapshot of the current settings.
     */
    private static class Data {
        boolean     visible              = GalveNiaConfig.visible;
        boolean     hideComplete         = GalveNiaConfig.hideComplete;
        int         bgOpacity            = GalveNiaConfig.bgOpacity;
        int         maxRows              = GalveNiaConfig.maxRows;
        float       scale                = GalveNiaConfig.scale;
        int         hudWidth             = GalveNiaConfig.hudWidth;
        boolean     useCustomPos         = GalveNiaConfig.useCustomPos;
        int         posX                 = GalveNiaConfig.posX;
        int         posY                 = GalveNiaConfig.posY;
        List<String> excludedBuilders    = new ArrayList<>(GalveNiaConfig.excludedBuilders);
    }
}
