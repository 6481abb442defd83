package com.galvenia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "galvenia", value = Dist.CLIENT)
public class GalveNiaInventory {

    private static boolean scrollWasOpen = false;
    /** Ticks écoulés depuis l'ouverture du scroll — permet une 1re lecture à +1 tick. */
    private static int scrollReadTick = 0;
    private static int invScanTick = 0;
    /** Vrai si readResources a trouvé des entrées depuis la dernière ouverture du Resource Scroll. */
    static boolean hadDataThisScrollOpen = false;

    // ── Rescan crafteurs à la fermeture de l'écran recettes ──────────────────
    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        String cls = event.getScreen().getClass().getName().toLowerCase();
        if (cls.contains("recipe") || cls.contains("teaching") || cls.contains("listrecipe")) {
            GalveNiaColonyReader.forceCrafterScan();
            GalveNia.LOGGER.info("GalveNia : écran recettes fermé → rescan crafteurs forcé");
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof LocalPlayer)) return;

        Minecraft mc = Minecraft.getInstance();
        Object screen = mc.screen;

        // ── Détection d'ouverture du Resource Scroll + lecture dans le même tick ──
        boolean scrollOpen = screen != null && GalveNiaEvents.isBOScreenClass(screen)
            && GalveNiaEvents.isWindowResourceScroll(screen);

        if (scrollOpen) {
            if (!scrollWasOpen) {
                GalveNia.LOGGER.info("GalveNia : Resource Scroll ouvert");
                scrollReadTick = 0;
                hadDataThisScrollOpen = false;
            }
            scrollReadTick++;
            // 1re lecture au tick 1 (+50 ms),
            // puis toutes les 20 ticks (1 s) après.
            if (scrollReadTick == 1 || scrollReadTick % 20 == 0) {
                try {
                    GalveNiaEvents.readResources(screen);
                    GalveNiaData.syncToBuilders();
                    GalveNiaPersist.save();
                } catch (Exception e) {
                    GalveNia.LOGGER.error("GalveNia : Erreur lecture scroll — {}", e.getMessage());
                }
            }
        } else if (scrollWasOpen) {
            GalveNia.LOGGER.info("GalveNia : Resource Scroll fermé");
        }
        scrollWasOpen = scrollOpen;

        // Scan crafteurs quand le Resource Scroll est fermé (jamais pendant ouverture)
        if (!scrollOpen) {
            GalveNiaColonyReader.tick();
        }

        if (GalveNiaData.entries.isEmpty()) return;

        // Re-count inventory every second
        invScanTick++;
        if (invScanTick < 20) return;
        invScanTick = 0;

        Inventory inv = event.getEntity().getInventory();
        for (GalveNiaData.ResourceEntry entry : GalveNiaData.entries) {
            if (entry.status == GalveNiaData.Status.MANUAL) continue;
            int count = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && GalveNiaWarehouse.namesMatch(stack.getHoverName().getString(), entry.name)) {
                    count += stack.getCount();
                }
            }
            entry.inInventory = count;
        }
        GalveNiaData.refreshStatuses();
    }
}
