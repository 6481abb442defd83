/*
 * Reads MineColonies colony state through reflection to count named items in warehouse racks,
 * deliverymen inventories, builder huts and builder citizens, and to estimate a builder's
 * work-order progress. Each public scan starts from IColonyManager.getInstance, finds colonies
 * through getColonies, then walks buildings or citizens and merges stack counts into a map keyed
 * by the lowercased entry name. applyResults takes three such maps, stores the warehouse counts in
 * a shared concurrent cache and writes per-entry storage, builder and transit counts into
 * GalveNiaData entries before refreshing statuses. Reflective lookups try lists of candidate
 * method names and catch failures, so a missing method gives an empty map, null or -1 rather than
 * an exception.
 */
package com.galvenia;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * All members are static; the map is concurrent and the flag volatile so that threads other than
 * the scanning one see updates.
 */
public class GalveNiaWarehouse {



    /**
     * Last warehouse counts keyed by lowercased entry name, replaced by each applyResults call.
     */
    public static final ConcurrentHashMap<String, Integer> lastWarehouseStock = new ConcurrentHashMap<>();
    /**
     * True once applyResults has stored a result; resetCache sets it back to false.
     */
    public static volatile boolean warehouseScanDone = false;

    /**
     * After this call, readers see an empty cache and an unfinished scan until the next
     * applyResults.
     */
    public static void resetCache() {
        lastWarehouseStock.clear();
        warehouseScanDone = false;
    }

    /**
     * Expects maps keyed by lowercased names, as the scan methods produce them; a name missing
     * from a map counts as 0 for that source.
     */
    public static void applyResults(
            Map<String, Integer> counts,
            Map<String, Integer> transit,
            Map<String, Integer> builderCounts
    ) {
        // retainAll followed by putAll removes vanished items and overwrites the rest without
        // clearing the whole map first. Example: cache {stone=5, oak=2} and counts {stone=7} gives
        // {stone=5} after retainAll, then {stone=7}.
        lastWarehouseStock.keySet().retainAll(counts.keySet());
        lastWarehouseStock.putAll(counts);
        // The flag is raised only after the cache holds the new counts.
        warehouseScanDone = true;

        for (GalveNiaData.ResourceEntry e : GalveNiaData.entries) {
            // MANUAL entries keep their current counts and are not overwritten by scan results.
            if (e.status == GalveNiaData.Status.MANUAL) continue;

            // Lookups lowercase the name because the scanners merge under name.toLowerCase().
            Integer c = counts.get(e.name.toLowerCase());
            e.inStorage = (c != null) ? c : 0;

            Integer b = builderCounts.get(e.name.toLowerCase());
            e.inBuilderInventory = (b != null) ? b : 0;

            Integer t = transit.get(e.name.toLowerCase());
            e.inTransit = (t != null) ? t : 0;
        }
        // Statuses are recomputed once, after every entry has its new counts.
        GalveNiaData.refreshStatuses();
    }


    /**
     * Returns the work-order progress (0 to 1) of the first builder hut that matches and has a
     * readable order, or -1 when there are no colonies, no match or an error. An empty builderName
     * accepts every hut.
     */
    static float scanBuildProgress(MinecraftServer server, String builderName) {
        try {
            Class<?> mgrClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object mgr = getMethod(mgrClass, "getInstance").invoke(null);
            List<?> colonies = getColonies(mgr, server);
            if (colonies == null || colonies.isEmpty()) return -1f;
            for (Object colony : colonies) {
                if (colony == null) continue;
                Map<?, ?> buildings = getBuildingMap(colony);
                if (buildings == null) continue;
                for (Object building : buildings.values()) {
                    if (building == null) continue;
                    if (!isBuilderHut(building)) continue;
                    if (!builderName.isEmpty()) {
                        String workerName = getAssignedWorkerName(building, colony);
                        // When the assigned worker's name cannot be resolved,
                        // getAssignedWorkerName returns an empty string and the hut is still
                        // accepted.
                        if (!workerName.isEmpty() && !workerName.equalsIgnoreCase(builderName)) continue;
                    }
                    float progress = extractWorkOrderProgress(building, colony);
                    if (progress >= 0f) {
                        // The log value is truncated, so 0.456 is logged as 45%.
                        GalveNia.LOGGER.debug("GalveNia BuildProgress : {}", (int)(progress * 100) + "%");
                        return progress;
                    }
                }
            }
        } catch (Exception e) {
            GalveNia.LOGGER.debug("GalveNia build progress scan error: {}", e.getMessage());
        }
        return -1f;
    }

    /**
     * First tries getters that return a work order object. Then it tries getters that return an
     * order id and looks that id up in the colony work manager's order map. Returns -1 if no
     * candidate gives a usable progress.
     */
    private static float extractWorkOrderProgress(Object building, Object colony) {

        for (String mn : new String[]{"getCurrentWorkOrder", "getWorkOrder", "getMainWorkOrder", "getTask"}) {
            try {
                Object wo = getMethod(building.getClass(), mn).invoke(building);
                if (wo == null) continue;
                float p = calcWorkOrderProgress(wo);
                if (p >= 0f) return p;
            } catch (Exception ignored) {}
        }
        for (String mn : new String[]{"getCurrentWorkOrderId", "getWorkOrderId", "getMainWorkOrderId"}) {
            try {
                Object id = getMethod(building.getClass(), mn).invoke(building);
                // Only a positive Integer counts as an id; null, 0 or negative values move on to
                // the next candidate.
                if (!(id instanceof Integer woid) || woid <= 0) continue;
                Object wm = getMethod(colony.getClass(), "getWorkManager").invoke(colony);
                Map<?, ?> orders = (Map<?, ?>) getMethod(wm.getClass(), "getWorkOrders").invoke(wm);
                // The boxed woid is used as the map key, so the lookup finds orders keyed by
                // Integer.
                Object wo = orders.get(woid);
                if (wo == null) continue;
                float p = calcWorkOrderProgress(wo);
                if (p >= 0f) return p;
            } catch (Exception ignored) {}
        }
        return -1f;
    }

    /**
     * Zero completed steps is valid, but the total must be positive so the division is defined.
     * Example: 3 of 12 steps gives 0.25, and 15 of 12 is clamped to 1.0.
     */
    private static float calcWorkOrderProgress(Object workOrder) {
        int completed = -1, total = -1;
        for (String mn : new String[]{"getAmountOfStepsCompleted", "getProgressCompleted", "getStepsDone"}) {
            try {
                Object r = getMethod(workOrder.getClass(), mn).invoke(workOrder);
                // The first getter that returns a non-negative Integer wins; later candidates are
                // not called.
                if (r instanceof Integer i && i >= 0) { completed = i; break; }
            } catch (Exception ignored) {}
        }
        for (String mn : new String[]{"getAmountOfSteps", "getTotalSteps", "getProgressMax", "getStepsTotal"}) {
            try {
                Object r = getMethod(workOrder.getClass(), mn).invoke(workOrder);
                if (r instanceof Integer i && i > 0) { total = i; break; }
            } catch (Exception ignored) {}
        }
        if (completed >= 0 && total > 0)
            return Math.min(1f, Math.max(0f, (float) completed / total));
        return -1f;
    }



    /**
     * Sums matching stacks across every rack of every warehouse in every colony. Returns an empty
     * map when no colony is found, and whatever was already counted if an exception stops the
     * scan.
     */
    static Map<String, Integer> scanAllWarehouses(MinecraftServer server, List<String> names) {
        Map<String, Integer> result = new HashMap<>();
        try {
            Class<?> mgrClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object mgr = getMethod(mgrClass, "getInstance").invoke(null);
            // A null manager throws here, and the catch below turns that into a warning and an
            // empty result.
            GalveNia.LOGGER.debug("GalveNia Warehouse : IColonyManager obtenu → {}", mgr.getClass().getName());

            List<?> colonies = getColonies(mgr, server);
            if (colonies == null || colonies.isEmpty()) {
                GalveNia.LOGGER.warn("GalveNia Warehouse : aucune colonie trouvée");
                return result;
            }
            GalveNia.LOGGER.debug("GalveNia Warehouse : {} colonie(s) trouvée(s)",
                    colonies.size());

            for (Object colony : colonies) {
                if (colony == null) continue;
                scanColony(server, colony, names, result);
            }
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : IColonyManager inaccessible — {}",
                    e.getMessage());
        }
        GalveNia.LOGGER.debug("GalveNia Warehouse : résultat final → {} entrée(s)",
                result.size());
        return result;
    }

    /**
     * Counts named items carried by deliverymen in all colonies; applyResults uses this map as the
     * in-transit quantity.
     */
    static Map<String, Integer> scanDeliverymen(MinecraftServer server, List<String> names) {
        Map<String, Integer> result = new HashMap<>();
        try {
            Class<?> mgrClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object mgr = getMethod(mgrClass, "getInstance").invoke(null);
            List<?> colonies = getColonies(mgr, server);
            if (colonies == null || colonies.isEmpty()) return result;

            for (Object colony : colonies) {
                if (colony == null) continue;
                scanColonyDeliverymen(colony, names, result);
            }
        } catch (Exception e) {
            GalveNia.LOGGER.debug("GalveNia deliveryman scan error: {}", e.getMessage());
        }
        GalveNia.LOGGER.debug("GalveNia Deliveryman : {} item(s) en transit", result.size());
        return result;
    }

    /**
     * Finds the citizen manager and then the citizen collection under several candidate names.
     * Each citizen whose job looks like a delivery job has its inventory added to result.
     */
    private static void scanColonyDeliverymen(Object colony, List<String> names, Map<String, Integer> result) {
        Object citizenMgr = null;
        for (String mn : new String[]{"getServerCitizenManager", "getCitizenManager", "getCommonCitizenManager"}) {
            try {
                citizenMgr = getMethod(colony.getClass(), mn).invoke(colony);
                if (citizenMgr != null) break;
            } catch (Exception ignored) {}
        }
        if (citizenMgr == null) {
            GalveNia.LOGGER.debug("GalveNia Deliveryman : citizen manager introuvable");
            return;
        }

        Object citizens = null;
        for (String mn : new String[]{"getCitizens", "getAllCitizens"}) {
            try {
                citizens = getMethod(citizenMgr.getClass(), mn).invoke(citizenMgr);
                if (citizens != null) break;
            } catch (Exception ignored) {}
        }
        // Anything other than a Collection, including null, ends the scan for this colony.
        if (!(citizens instanceof Collection<?> col)) {
            GalveNia.LOGGER.debug("GalveNia Deliveryman : getCitizens() introuvable ou vide");
            return;
        }

        int deliverymenFound = 0;
        for (Object citizen : col) {
            if (citizen == null) continue;
            try {
                Object job = null;
                try { job = getMethod(citizen.getClass(), "getJob").invoke(citizen); } catch (Exception ignored) {}
                if (job == null) continue;
                String jobClass = job.getClass().getName().toLowerCase();
                // The match uses the job's fully qualified class name in lowercase, so a package
                // segment containing "deliver" or "courier" also matches.
                if (!jobClass.contains("deliver") && !jobClass.contains("courier")) continue;
                // Counted before the inventory check, so the logged total includes deliverymen
                // whose inventory could not be read.
                deliverymenFound++;

                Object inv = null;
                try { inv = getMethod(citizen.getClass(), "getInventory").invoke(citizen); } catch (Exception ignored) {}
                if (inv == null) continue;
                scanInventoryForItems(inv, names, result);
            } catch (Exception ignored) {}
        }
        GalveNia.LOGGER.debug("GalveNia Deliveryman : {} livreur(s) trouvé(s)", deliverymenFound);
    }

    /**
     * Reads any object that exposes getSlots() and getStackInSlot(int). A stack is added once for
     * each name it matches, so names "brick" and "bricks" would both count a "Bricks" stack.
     */
    private static void scanInventoryForItems(Object inv, List<String> names, Map<String, Integer> result) {
        try {
            Method getSlots = getMethod(inv.getClass(), "getSlots");
            // getMethodWithParams also searches directly implemented interfaces, which getMethod
            // does not.
            Method getStackInSlot = getMethodWithParams(inv.getClass(), "getStackInSlot", int.class);
            int slots = (int) getSlots.invoke(inv);
            for (int i = 0; i < slots; i++) {
                Object raw = getStackInSlot.invoke(inv, i);
                if (!(raw instanceof ItemStack stack) || stack.isEmpty()) continue;
                String stackName = stack.getHoverName().getString();
                for (String name : names) {
                    if (namesMatch(stackName, name)) {
                        // Keys are lowercased, so entries "Stone" and "stone" add into the same
                        // total.
                        result.merge(name.toLowerCase(), stack.getCount(), Integer::sum);
                    }
                }
            }
        } catch (Exception e) {
            GalveNia.LOGGER.debug("GalveNia Deliveryman : erreur lecture inventaire — {}", e.getMessage());
        }
    }

    /**
     * Combines a builder hut's racks, the hut block's own inventory and builder citizens'
     * inventories into one map. An item found in several of these places is summed.
     */
    static Map<String, Integer> scanBuilderSources(MinecraftServer server, List<String> names, String builderName) {
        Map<String, Integer> result = new HashMap<>();
        try {
            Class<?> mgrClass = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object mgr = getMethod(mgrClass, "getInstance").invoke(null);
            List<?> colonies = getColonies(mgr, server);
            if (colonies == null || colonies.isEmpty()) return result;

            for (Object colony : colonies) {
                if (colony == null) continue;
                scanBuilderHutInColony(server, colony, names, builderName, result);
                scanBuilderCitizenInColony(colony, names, builderName, result);
            }
        } catch (Exception e) {
            GalveNia.LOGGER.debug("GalveNia builder scan error: {}", e.getMessage());
        }
        GalveNia.LOGGER.debug("GalveNia Builder : {} item(s) trouvés", result.size());
        return result;
    }

    /**
     * Walks builder huts, filtered by the assigned worker's name when builderName is non-empty.
     * Counts rack contents at the hut's container positions and then the hut block's own item
     * handler.
     */
    private static void scanBuilderHutInColony(MinecraftServer server, Object colony,
                                               List<String> names, String builderName, Map<String, Integer> result) {
        Map<?, ?> buildings = getBuildingMap(colony);
        if (buildings == null) return;
        ServerLevel level = pickLevel(server, colony);
        if (level == null) return;

        for (Map.Entry<?, ?> bEntry : buildings.entrySet()) {
            Object building = bEntry.getValue();
            if (building == null) continue;
            if (!isBuilderHut(building)) continue;

            if (!builderName.isEmpty()) {
                String workerName = getAssignedWorkerName(building, colony);
                if (!workerName.isEmpty() && !workerName.equalsIgnoreCase(builderName)) continue;
            }
            // Travers de tous les containers du bâtiment
            List<?> containers = getContainers(building);
            // With no container list, the hut block itself is still scanned below.
            if (containers != null) {
                for (Object pos : containers) {
                    if (!(pos instanceof BlockPos bp)) continue;
                    try {
                        BlockEntity be = level.getBlockEntity(bp);
                        if (be == null) continue;
                        // Only block entities whose class name contains "rack" are read; other
                        // containers are skipped without a log entry.
                        if (!be.getClass().getName().toLowerCase().contains("rack")) continue;
                        countItemsInRack(be, names, result);
                    } catch (Exception ignored) {}
                }
            }
            BlockPos buildingPos = getBuilderHutPos(building);
            if (buildingPos == null) continue;
            try {
                // The unsided query comes first, then the six faces. The loop stops after the
                // first side whose handler gave at least one match, so the same inventory is not
                // counted once per face. A handler with no matching stacks does not stop the loop.
                for (Direction dir : new Direction[]{null, Direction.UP, Direction.DOWN,
                        Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    IItemHandler handler = level.getCapability(
                            Capabilities.ItemHandler.BLOCK, buildingPos, dir);
                    if (handler == null) continue;
                    boolean found = false;
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack stack = handler.getStackInSlot(i);
                        if (stack.isEmpty()) continue;
                        String stackName = stack.getHoverName().getString();
                        for (String name : names) {
                            if (namesMatch(stackName, name)) {
                                result.merge(name.toLowerCase(), stack.getCount(), Integer::sum);
                                found = true;
                            }
                        }
                    }
                    if (found) break;
                }
            } catch (Exception e) {
                GalveNia.LOGGER.debug("GalveNia builder hut BE scan: {}", e.getMessage());
            }
        }
    }

    /**
     * Returns the first candidate getter result that is a BlockPos, or null if none is.
     */
    private static BlockPos getBuilderHutPos(Object building) {
        for (String mn : new String[]{"getPosition", "getID", "getBuildingPos", "getLocation"}) {
            try {
                Object r = getMethod(building.getClass(), mn).invoke(building);
                if (r instanceof BlockPos bp) return bp;
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Adds the inventories of builder citizens to result. When builderName is non-empty, only
     * citizens whose name matches it, ignoring case, are read.
     */
    private static void scanBuilderCitizenInColony(Object colony, List<String> names,
                                                   String builderName, Map<String, Integer> result) {
        Object citizenMgr = null;
        for (String mn : new String[]{"getServerCitizenManager", "getCitizenManager", "getCommonCitizenManager"}) {
            try {
                citizenMgr = getMethod(colony.getClass(), mn).invoke(colony);
                if (citizenMgr != null) break;
            } catch (Exception ignored) {}
        }
        if (citizenMgr == null) return;

        Object citizens = null;
        for (String mn : new String[]{"getCitizens", "getAllCitizens"}) {
            try {
                citizens = getMethod(citizenMgr.getClass(), mn).invoke(citizenMgr);
                if (citizens != null) break;
            } catch (Exception ignored) {}
        }
        if (!(citizens instanceof Collection<?> col)) return;

        for (Object citizen : col) {
            if (citizen == null) continue;
            try {
                Object job = null;
                try { job = getMethod(citizen.getClass(), "getJob").invoke(citizen); } catch (Exception ignored) {}
                if (job == null) continue;

                String jobClass = job.getClass().getName().toLowerCase();
                // Matching is on the job's lowercased fully qualified class name containing
                // "builder".
                if (!jobClass.contains("builder") && !jobClass.contains("structurebuilder")) continue;

                if (!builderName.isEmpty()) {
                    Object citizenName = null;
                    try { citizenName = getMethod(citizen.getClass(), "getName").invoke(citizen); } catch (Exception ignored) {}
                    // If the name lookup fails or does not return a String, the citizen is kept,
                    // so the filter only drops citizens whose name is known and different.
                    if (citizenName instanceof String cn && !cn.equalsIgnoreCase(builderName)) continue;
                }

                Object inv = null;
                try { inv = getMethod(citizen.getClass(), "getInventory").invoke(citizen); } catch (Exception ignored) {}
                if (inv == null) continue;
                scanInventoryForItems(inv, names, result);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Walks the class hierarchy, so subclasses of a matching class also count. Unlike isWarehouse,
     * the comparison here is case-sensitive.
     */
    private static boolean isBuilderHut(Object building) {
        for (Class<?> c = building.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String n = c.getName();
            if (n.contains("BuildingBuilder") || n.contains("StructureBuilder") || n.contains("AbstractBuildingBuilder")) return true;
        }
        return false;
    }

    /**
     * Returns the name of the hut's main or first assigned citizen, or "" on any failure; callers
     * treat "" as "do not filter".
     */
    private static String getAssignedWorkerName(Object building, Object colony) {
        try {
            Object citizenMgr = null;
            for (String mn : new String[]{"getServerCitizenManager", "getCitizenManager", "getCommonCitizenManager"}) {
                try { citizenMgr = getMethod(colony.getClass(), mn).invoke(colony); if (citizenMgr != null) break; } catch (Exception ignored) {}
            }
            if (citizenMgr == null) return "";
            int citizenId = -1;
            for (String mn : new String[]{"getMainCitizenId", "getFirstCitizenId"}) {
                try { Object r = getMethod(building.getClass(), mn).invoke(building);
                    // A main citizen id must be positive; otherwise the assigned-citizen lists are
                    // tried next.
                    if (r instanceof Integer i && i > 0) { citizenId = i; break; } } catch (Exception ignored) {}
            }
            if (citizenId < 0) {
                for (String mn : new String[]{"getAssignedCitizenIds", "getAllAssignedCitizens"}) {
                    try { Object r = getMethod(building.getClass(), mn).invoke(building);
                        // Only the first list element is used, and only if it is an Integer.
                        if (r instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Integer i) { citizenId = i; break; } } catch (Exception ignored) {}
                }
            }
            // Also rejects an id of 0 coming from the list fallback.
            if (citizenId <= 0) return "";
            Method getCitizen = getMethodWithParams(citizenMgr.getClass(), "getCitizen", int.class);
            Object citizen = getCitizen.invoke(citizenMgr, citizenId);
            if (citizen == null) return "";
            Object name = getMethod(citizen.getClass(), "getName").invoke(citizen);
            return name instanceof String s ? s : "";
        } catch (Exception ignored) { return ""; }
    }


    /**
     * First tries no-argument getColonies or getAllColonies. These are declared directly on the
     * manager's concrete class; superclasses are not searched. Then it tries a one-argument
     * getColonies for each server level. Returns null if neither gives a list.
     */
    private static List<?> getColonies(Object mgr, MinecraftServer server) {
        for (String mn : new String[]{"getColonies", "getAllColonies"}) {
            try {
                for (Method m : mgr.getClass().getDeclaredMethods()) {
                    if (!m.getName().equals(mn) || m.getParameterCount() != 0) continue;
                    m.setAccessible(true);
                    Object r = m.invoke(mgr);
                    // An empty list from the no-argument form is returned as is, so the per-level
                    // fallback is skipped and callers report no colonies.
                    if (r instanceof List<?> l) {
                        GalveNia.LOGGER.debug("GalveNia Warehouse : colonies via {}() → {} colonies", mn, l.size());
                        return l;
                    }
                }
            } catch (Exception ignored) {}
        }
        // The first level that returns a non-empty list wins, so colonies in later levels are not
        // included by this path.
        for (ServerLevel level : server.getAllLevels()) {
            for (Method m : mgr.getClass().getDeclaredMethods()) {
                if (!m.getName().equals("getColonies") || m.getParameterCount() != 1) continue;
                try {
                    m.setAccessible(true);
                    Object r = m.invoke(mgr, level);
                    if (r instanceof List<?> l && !l.isEmpty()) {
                        GalveNia.LOGGER.debug("GalveNia Warehouse : colonies via getColonies(level) → {} colonies", l.size());
                        return l;
                    }
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Reads every warehouse building in the colony and adds the contents of its rack block
     * entities to result. It stops early, with a warning, if the building map or level cannot be
     * found.
     */
    private static void scanColony(MinecraftServer server, Object colony,
                                   List<String> names, Map<String, Integer> result) {
        GalveNia.LOGGER.debug("GalveNia Warehouse : scan colonie {}", colony.getClass().getSimpleName());

        Map<?, ?> buildings = getBuildingMap(colony);
        if (buildings == null) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : impossible d'obtenir la map des bâtiments pour {}", colony.getClass().getSimpleName());
            return;
        }
        GalveNia.LOGGER.debug("GalveNia Warehouse : {} bâtiment(s) dans la colonie", buildings.size());

        ServerLevel level = pickLevel(server, colony);
        if (level == null) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : impossible de déterminer le level");
            return;
        }

        int warehouseCount = 0;
        for (Map.Entry<?, ?> bEntry : buildings.entrySet()) {
            Object building = bEntry.getValue();
            if (building == null) continue;

            String bClassName = building.getClass().getName();
            boolean isWh = isWarehouse(building);

            if (!isWh) continue;
            warehouseCount++;
            GalveNia.LOGGER.debug("GalveNia Warehouse : entrepôt trouvé → {}", bClassName);
            List<?> containers = getContainers(building);
            if (containers == null) {
                GalveNia.LOGGER.warn("GalveNia Warehouse : getContainers() null pour {}", bClassName);
                // Logs this building's method names that contain any of these fragments.
                logAvailableMethods(building, "getContainer|getRack|getTile|getInv|getPos");
                continue;
            }

            GalveNia.LOGGER.debug("GalveNia Warehouse : {} conteneur(s) trouvé(s)", containers.size());

            int rackCount = 0;
            for (Object pos : containers) {
                // Container entries that are not BlockPos values are skipped.
                if (!(pos instanceof BlockPos bp)) {
                    GalveNia.LOGGER.debug("GalveNia Warehouse : pos n'est pas BlockPos → {}",
                            pos == null ? "null" : pos.getClass().getName());
                    continue;
                }
                try {
                    BlockEntity be = level.getBlockEntity(bp);
                    if (be == null) {
                        GalveNia.LOGGER.debug("GalveNia Warehouse : pas de BlockEntity à {}", bp);
                        continue;
                    }
                    String beName = be.getClass().getName().toLowerCase();
                    if (!beName.contains("rack")) {
                        GalveNia.LOGGER.debug("GalveNia Warehouse : BlockEntity '{}' ignoré (pas un rack)", be.getClass().getSimpleName());
                        continue;
                    }
                    rackCount++;
                    countItemsInRack(be, names, result);
                } catch (Exception e) {
                    GalveNia.LOGGER.debug("GalveNia Warehouse : erreur accès rack @ {} — {}", pos, e.getMessage());
                }
            }
            GalveNia.LOGGER.debug("GalveNia Warehouse : {} rack(s) scannés dans l'entrepôt", rackCount);
        }
        GalveNia.LOGGER.debug("GalveNia Warehouse : {} entrepôt(s) trouvé(s) dans la colonie", warehouseCount);
    }

    /**
     * Tries each building-manager getter followed by getBuildings on the returned manager, then
     * getBuildings directly on the colony. Returns the first Map found or null.
     */
    private static Map<?, ?> getBuildingMap(Object colony) {
        for (String mn : new String[]{
                "getServerBuildingManager", "getCommonBuildingManager",
                "getBuildingManager", "getBuildingsManager" }) {
            try {
                Object bm = getMethod(colony.getClass(), mn).invoke(colony);
                // A null manager throws here and falls to the generic catch, which moves on to the
                // next candidate name.
                GalveNia.LOGGER.debug("GalveNia Warehouse : {} OK → {}", mn, bm.getClass().getName());
                Object b = getMethod(bm.getClass(), "getBuildings").invoke(bm);
                if (b instanceof Map<?, ?> m) {
                    GalveNia.LOGGER.debug("GalveNia Warehouse : buildings via {}.getBuildings() → {} entries", mn, m.size());
                    return m;
                }
                GalveNia.LOGGER.warn("GalveNia Warehouse : {}.getBuildings() retourne {} (pas Map)", mn, b == null ? "null" : b.getClass().getName());
                logAvailableMethods(bm, "build|get");
            } catch (NoSuchMethodException e) {
                GalveNia.LOGGER.debug("GalveNia Warehouse : {}() introuvable sur {}", mn, colony.getClass().getSimpleName());
            } catch (Exception e) {
                GalveNia.LOGGER.warn("GalveNia Warehouse : erreur {}() — {}", mn, e.getMessage());
            }
        }
        try {
            Object b = getMethod(colony.getClass(), "getBuildings").invoke(colony);
            if (b instanceof Map<?, ?> m) {
                GalveNia.LOGGER.debug("GalveNia Warehouse : buildings via getBuildings() direct → {} entries", m.size());
                return m;
            }
            GalveNia.LOGGER.warn("GalveNia Warehouse : getBuildings() direct retourne {} (pas Map)", b == null ? "null" : b.getClass().getName());
        } catch (NoSuchMethodException e) {
            GalveNia.LOGGER.debug("GalveNia Warehouse : getBuildings() introuvable directement sur colony");
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : erreur getBuildings() direct — {}", e.getMessage());
        }
        GalveNia.LOGGER.warn("GalveNia Warehouse : ÉCHEC getBuildingMap — méthodes disponibles sur Colony :");
        logAvailableMethods(colony, "build|manager|storage|warehouse");
        return null;
    }

    /**
     * Case-insensitive search of the class and its superclasses for "warehouse" or "storehouse".
     */
    private static boolean isWarehouse(Object building) {
        for (Class<?> c = building.getClass(); c != null && c != Object.class;
             c = c.getSuperclass()) {
            String n = c.getName().toLowerCase();
            if (n.contains("warehouse") || n.contains("storehouse")) return true;
        }
        return false;
    }

    /**
     * Returns the first candidate result that is a List. A candidate returning anything else, or
     * throwing, moves on to the next.
     */
    private static List<?> getContainers(Object building) {
        for (String mn : new String[]{
                "getContainers", "getRackPositions", "getContainerList",
                "getTileEntities", "getContainerPosses"}) {
            try {
                Object c = getMethod(building.getClass(), mn).invoke(building);
                if (!(c instanceof List<?> l)) continue;
                GalveNia.LOGGER.debug("GalveNia Warehouse : containers via {}() → {} éléments", mn, l.size());
                return l;
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Gets the rack's inventory object through the first candidate getter that returns non-null.
     * It then reads that object through getSlots and getStackInSlot like scanInventoryForItems,
     * and logs each match.
     */
    private static void countItemsInRack(BlockEntity rack, List<String> names,
                                         Map<String, Integer> result) {
        Object inv = null;
        String invMethod = null;
        // getMethod matches zero-parameter methods only, so getCapability is found only in a
        // no-argument form.
        for (String mn : new String[]{"getInventory", "getRackInventory", "getItemHandler",
                "getItemHandlerCap", "getCapability"}) {
            try {
                inv = getMethod(rack.getClass(), mn).invoke(rack);
                if (inv != null) { invMethod = mn; break; }
            } catch (Exception ignored) {}
        }

        if (inv == null) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : aucune méthode d'inventaire sur {}", rack.getClass().getSimpleName());
            logAvailableMethods(rack, "get|inv|item|slot|stack|handler");
            return;
        }

        GalveNia.LOGGER.debug("GalveNia Warehouse : inventaire obtenu via {}() → {}", invMethod, inv.getClass().getSimpleName());

        try {
            Method getSlots = getMethod(inv.getClass(), "getSlots");
            Method getStackInSlot = getMethodWithParams(inv.getClass(), "getStackInSlot", int.class);
            int slots = (int) getSlots.invoke(inv);
            GalveNia.LOGGER.debug("GalveNia Warehouse : rack {} slots", slots);
            for (int i = 0; i < slots; i++) {
                Object raw = getStackInSlot.invoke(inv, i);
                if (!(raw instanceof ItemStack stack) || stack.isEmpty()) continue;
                String stackName = stack.getHoverName().getString();
                for (String name : names) {
                    if (namesMatch(stackName, name)) {
                        result.merge(name.toLowerCase(), stack.getCount(), Integer::sum);
                        GalveNia.LOGGER.debug("GalveNia Warehouse : trouvé {} × '{}'", stack.getCount(), name);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : erreur lecture slots — {} — méthodes dispo :", e.getMessage());
            logAvailableMethods(inv, "get|slot|stack|item");
        } catch (Exception e) {
            GalveNia.LOGGER.warn("GalveNia Warehouse : erreur lecture slots — {}", e.getMessage());
        }
    }

    /**
     * The pattern is used as a regex alternation inside .*( ).*, so "get|inv" matches names
     * containing either fragment. Each hit is listed as name(parameterCount), for example
     * "getSlots(0)". Object's own methods are excluded.
     */
    private static void logAvailableMethods(Object obj, String pattern) {
        if (obj == null) return;
        StringBuilder sb = new StringBuilder();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().toLowerCase().matches(".*(" + pattern.toLowerCase() + ").*")) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(m.getName()).append("(").append(m.getParameterCount()).append(")");
                }
            }
        }
        GalveNia.LOGGER.warn("GalveNia Warehouse : méthodes disponibles sur {} → [{}]",
                obj.getClass().getSimpleName(), sb.length() > 0 ? sb : "aucune");
    }

    /**
     * Uses the colony's getDimension key when it resolves to a loaded level; otherwise it falls
     * back to the first level the server returns.
     */
    private static ServerLevel pickLevel(MinecraftServer server, Object colony) {
        try {
            Object dim = getMethod(colony.getClass(), "getDimension").invoke(colony);
            if (dim instanceof ResourceKey<?> rk) {
                @SuppressWarnings("unchecked")
                ResourceKey<Level> lk = (ResourceKey<Level>) rk;
                ServerLevel sl = server.getLevel(lk);
                if (sl != null) return sl;
            }
        } catch (Exception ignored) {}
        // Fall back to the first loaded level
        for (ServerLevel sl : server.getAllLevels()) return sl;
        // Reached only when the server has no levels.
        return null;
    }


    /**
     * Compares names case-insensitively in either direction, with an optional "s" or "es" suffix.
     * Example: "Brick"/"Bricks" and "Torch"/"Torches" match, while "Berry"/"Berries" do not.
     */
    static boolean namesMatch(String stackName, String entryName) {
        if (stackName.equalsIgnoreCase(entryName)) return true;
        if ((entryName + "s").equalsIgnoreCase(stackName)) return true;
        if ((stackName + "s").equalsIgnoreCase(entryName)) return true;
        if ((entryName + "es").equalsIgnoreCase(stackName)) return true;
        if ((stackName + "es").equalsIgnoreCase(entryName)) return true;
        return false;
    }

    /**
     * Returns the first zero-parameter method with this name, searching the class and then its
     * superclasses, and makes it accessible. Interfaces are not searched.
     */
    private static Method getMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name + " not found in " + clazz.getName());
    }

    /**
     * Needs exact parameter types. At each level it checks the class's declared methods, then its
     * directly implemented interfaces, then moves to the superclass. Super-interfaces of those
     * interfaces are not searched.
     */
    private static Method getMethodWithParams(Class<?> clazz, String name, Class<?>... paramTypes)
            throws NoSuchMethodException {
        Class<?> c = clazz;
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, paramTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
            for (Class<?> iface : c.getInterfaces()) {
                try {
                    Method m = iface.getDeclaredMethod(name, paramTypes);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException(name + " not found in " + clazz.getName());
    }

}
