/*
 * Defines the two custom payloads used to ask the server for warehouse stock and to send the
 * result back, and registers their codecs and handlers. The client sends resource names plus a
 * builder name; the server handler hands them, along with the context, to
 * GalveNiaServerScanner.scan. The response carries three name-to-count maps and a build progress;
 * the client handler passes the maps to GalveNiaWarehouse.applyResults and stores the progress in
 * GalveNiaData.buildProgress. Registration uses protocol version "1" marked optional, so a
 * connection is not refused when the other side lacks these payloads.
 */
package com.galvenia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class GalveNiaNetwork {

    // ── Packet envoyé du client vers le serveur ───────────────────────────────
    public record StockRequestPayload(List<String> names, String builderName) implements CustomPacketPayload {
        /**
         * Identifier galvenia:stock_request names this payload on the wire; both sides must
         * register the same one.
         */
        public static final Type<StockRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("galvenia", "stock_request"));

        /**
         * Layout: name count as an int, each name as a UTF string, then the builder name. For
         * names ["Oak Log","Stone"] the bytes carry 2, "Oak Log", "Stone", then the builder name,
         * and the decoder must read in that same order.
         */
        public static final StreamCodec<FriendlyByteBuf, StockRequestPayload> STREAM_CODEC =
            StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.names().size());
                    for (String s : p.names()) buf.writeUtf(s);
                    buf.writeUtf(p.builderName());
                },
                buf -> {
                    // The count comes first; a zero or negative count gives an empty list because
                    // the loop does not run.
                    int n = buf.readInt();
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < n; i++) list.add(buf.readUtf());
                    String builderName = buf.readUtf();
                    return new StockRequestPayload(list, builderName);
                }
            );

        /**
         * Returns the shared TYPE so the registrar can pair an instance with its codec and
         * handler.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ── Packet envoyé du serveur vers le client (inclut l'état du constructeur) ──
    public record StockResponsePayload(
        Map<String, Integer> stocks,
        Map<String, Integer> transit,
        Map<String, Integer> builderCounts, // inventaire du constructeur
        float buildProgress                 // 0.0–1.0, ou -1.0 si inconnu
    ) implements CustomPacketPayload {
        public static final Type<StockResponsePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("galvenia", "stock_response"));

        /**
         * Each map is written as its size followed by key/value pairs in the map's iteration
         * order, in the order stocks, transit, builderCounts, then the progress float. With stocks
         * {a=3}, empty transit, builderCounts {a=1} and 0.5, the stream is 1,"a",3, 0, 1,"a",1,
         * 0.5.
         */
        public static final StreamCodec<FriendlyByteBuf, StockResponsePayload> STREAM_CODEC =
            StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.stocks().size());
                    p.stocks().forEach((k, v) -> { buf.writeUtf(k); buf.writeInt(v); });
                    buf.writeInt(p.transit().size());
                    p.transit().forEach((k, v) -> { buf.writeUtf(k); buf.writeInt(v); });
                    buf.writeInt(p.builderCounts().size());
                    p.builderCounts().forEach((k, v) -> { buf.writeUtf(k); buf.writeInt(v); });
                    buf.writeFloat(p.buildProgress());
                },
                buf -> {
                    int size = buf.readInt();
                    Map<String, Integer> stocks = new HashMap<>();
                    // Decodes into HashMaps; if a key were repeated, the later value would replace
                    // the earlier one.
                    for (int i = 0; i < size; i++) stocks.put(buf.readUtf(), buf.readInt());
                    int tSize = buf.readInt();
                    Map<String, Integer> transit = new HashMap<>();
                    for (int i = 0; i < tSize; i++) transit.put(buf.readUtf(), buf.readInt());
                    int bSize = buf.readInt();
                    Map<String, Integer> builderCounts = new HashMap<>();
                    for (int i = 0; i < bSize; i++) builderCounts.put(buf.readUtf(), buf.readInt());
                    float buildProgress = buf.readFloat();
                    return new StockResponsePayload(stocks, transit, builderCounts, buildProgress);
                }
            );

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ── Enregistrement des handlers ───────────────────────────────────────────
    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocole version 1, payloads optionnels
        PayloadRegistrar registrar = event.registrar("1").optional();

        // The server-bound handler runs only for packets sent from a client.
        registrar.playToServer(
            StockRequestPayload.TYPE,
            StockRequestPayload.STREAM_CODEC,
            GalveNiaNetwork::onServerReceiveRequest
        );

        // The client-bound handler runs only for packets coming from the server.
        registrar.playToClient(
            StockResponsePayload.TYPE,
            StockResponsePayload.STREAM_CODEC,
            GalveNiaNetwork::onClientReceiveResponse
        );
    }

    // ── [SERVEUR] Recevoir la demande et scanner les entrepôts ───────────────
    private static void onServerReceiveRequest(StockRequestPayload payload, IPayloadContext ctx) {
        GalveNia.LOGGER.info("GalveNia [SERVER] Stock request reçu — {} ressources",
            payload.names().size());
        // Passes the request context through together with the names and builder name.
        GalveNiaServerScanner.scan(payload.names(), payload.builderName(), ctx);
    }

    // ── [CLIENT] Recevoir les résultats du scan ───────────────────────────────
    private static void onClientReceiveResponse(StockResponsePayload payload, IPayloadContext ctx) {
        GalveNia.LOGGER.info("GalveNia [CLIENT] Stock response reçu — {} items trouvés",
            payload.stocks().size());
        // The three maps are applied before the progress is overwritten; -1 stands for unknown
        // progress, as noted on the record.
        GalveNiaWarehouse.applyResults(payload.stocks(), payload.transit(), payload.builderCounts());
        GalveNiaData.buildProgress = payload.buildProgress();
    }
}
