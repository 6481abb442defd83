package com.galvenia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Détection et lecture du Resource Scroll de MineColonies (WindowResourceList affiché dans un BOScreen de BlockUI).
 *
 * Tout passe par réflexion, avec les helpers de {@link GalveNiaColonyReader} : aucune dépendance
 * de compilation sur MineColonies ni BlockUI.
 */
public class GalveNiaEvents {

    /** Vrai si l'écran est un BOScreen de BlockUI (sa classe ou une superclasse). */
    static boolean isBOScreenClass(Object screen) {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass())
            if (c.getName().equals("com.ldtteam.blockui.BOScreen")) return true;
        return false;
    }

    /** Vrai si la fenêtre de ce BOScreen est le Resource Scroll (WindowResourceList). */
    static boolean isWindowResourceScroll(Object screen) {
        try {
            Object window = GalveNiaColonyReader.invoke(screen, "getWindow");
            return window != null
                && window.getClass().getName().equals("com.minecolonies.core.client.gui.WindowResourceList");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lit le builder et ses ressources dans le Resource Scroll, met à jour les données affichées,
     * puis demande au serveur le stock des entrepôts, des livreurs et de la hutte du builder.
     */
    static void readResources(Object screen) throws Exception {
        if (!GalveNiaColonyReader.reflectionInitialized) GalveNiaColonyReader.initReflection();
        Object window  = GalveNiaColonyReader.invoke(screen, "getWindow");
        Object builder = GalveNiaColonyReader.getField(window.getClass(), "builder").get(window);
        Object resList = GalveNiaColonyReader.getField(window.getClass(), "resources").get(window);
        if (builder == null || !(resList instanceof Iterable<?> resources)) return;

        Object worker = GalveNiaColonyReader.invoke(builder, "getWorkerName");
        if (!(worker instanceof String workerName) || workerName.isBlank()) return;

        // Tâche : WorkOrder de la colonie la plus proche, comme la lecture colonie
        String task = "";
        int workOrderId = -1;
        Object colony = null;
        Object moduleView = GalveNiaColonyReader.findMethod(builder.getClass(), "getModuleViewByType")
            .invoke(builder, GalveNiaColonyReader.resModuleViewClass);
        Minecraft mc = Minecraft.getInstance();
        if (moduleView != null && mc.level != null && mc.player != null) {
            workOrderId = (int) GalveNiaColonyReader.invoke(moduleView, "getWorkOrderId");
            colony = GalveNiaColonyReader.getClosestColonyView.invoke(
                GalveNiaColonyReader.getInstanceMethod.invoke(null), mc.level, mc.player.blockPosition());
            if (colony != null)
                task = GalveNiaColonyReader.resolveTaskName(GalveNiaColonyReader.findWorkOrder(colony, workOrderId));
        }

        Map<Integer, Object> resMap = new LinkedHashMap<>();
        for (Object res : resources) resMap.put(resMap.size(), res);
        GalveNiaData.BuilderSnapshot snap = new GalveNiaData.BuilderSnapshot(workerName, task);
        GalveNiaColonyReader.parseResources(resMap, snap);
        GalveNiaColonyReader.enrichWithWaiting(colony, builder, snap);

        GalveNiaData.builderName   = workerName;
        GalveNiaData.taskName      = task;
        GalveNiaData.buildProgress = -1f;
        for (GalveNiaData.BuilderSnapshot b : GalveNiaData.builders)
            if (b.builderName.equals(workerName)) GalveNiaData.buildProgress = b.buildProgress;
        GalveNiaData.taskCompleted = resMap.isEmpty() && workOrderId > 0;
        GalveNiaData.entries.clear();
        GalveNiaData.entries.addAll(snap.entries);
        GalveNiaData.refreshStatuses();
        if (!GalveNiaData.entries.isEmpty()) GalveNiaInventory.hadDataThisScrollOpen = true;

        List<String> names = new ArrayList<>();
        for (GalveNiaData.ResourceEntry e : GalveNiaData.entries) names.add(e.name);
        PacketDistributor.sendToServer(new GalveNiaNetwork.StockRequestPayload(names, workerName));
    }
}
