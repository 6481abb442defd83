package com.galvenia;

import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Scanner de stock exécuté CÔTÉ SERVEUR.
 *
 * Le scan est déclenché à la demande par le client ; le résultat est renvoyé
 * au joueur dans un StockResponsePayload.
 */
public class GalveNiaServerScanner {

    // =========================================================================
    //  Déclenchement du scan — contexte = serveur
    // =========================================================================

    public static void scan(List<String> names, String builderName, IPayloadContext ctx) {
        if (names.isEmpty()) return;
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        MinecraftServer server = player.server;
        try {
            Map<String, Integer> counts  = GalveNiaWarehouse.scanAllWarehouses(server, names);
            Map<String, Integer> transit = GalveNiaWarehouse.scanDeliverymen(server, names);
            Map<String, Integer> builder = GalveNiaWarehouse.scanBuilderSources(server, names, builderName);
            float progress               = GalveNiaWarehouse.scanBuildProgress(server, builderName);
            PacketDistributor.sendToPlayer(player, new GalveNiaNetwork.StockResponsePayload(counts, transit, builder, progress));
        } catch (Exception e) {
            GalveNia.LOGGER.debug("GalveNia server scan error: {}", e.getMessage());
        }
    }

}
