// Stand-in for NeoForge's PacketDistributor (host): one client and its single-player server on one connection.
// A payload goes through its registered codec into a byte buffer and back, then to the other side's handler.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private record Channel<T>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> TO_CLIENT = new HashMap<>();

    /** Host: called by PayloadRegistrar. */
    public static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type, new Channel<>(codec, handler));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayer receiver = server.getPlayers().stream()
            .filter(p -> p.getScoreboardName().equals(mc.player.getScoreboardName()))
            .findFirst().orElseThrow(() -> new IllegalStateException("The server has no such player"));
        deliver(TO_SERVER, payload, receiver);
    }

    /**
     * Unlike NeoForge, which sends to any player's connection, this stub silently drops the
     * payload unless the player's name matches the local client player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.getScoreboardName().equals(player.getScoreboardName())) return;
        deliver(TO_CLIENT, payload, mc.player);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<CustomPacketPayload.Type<?>, Channel<?>> channels, CustomPacketPayload payload,
            Player receiver) {
        Channel<T> channel = (Channel<T>) channels.get(payload.type());
        if (channel == null)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " was sent but is not registered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buf, (T) payload);
        // The handler runs at once on the calling thread, whereas NeoForge by default hands it to
        // the main thread.
        channel.handler().handle(channel.codec().decode(buf), () -> receiver);
    }
}
