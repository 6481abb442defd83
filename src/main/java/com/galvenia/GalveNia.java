package com.galvenia;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du mod : enregistre les payloads sur le bus du mod et, côté client,
 * les touches et le chargement de la configuration au démarrage du client.
 */
@Mod("galvenia")
public class GalveNia {

    public static final Logger LOGGER = LoggerFactory.getLogger("GalveNia");

    public GalveNia(IEventBus modBus, Dist dist) {
        modBus.addListener(GalveNiaNetwork::register);
        // Touches et configuration du HUD : côté client uniquement
        if (dist.isClient()) {
            modBus.addListener(GalveNiaKeys::register);
            modBus.addListener(GalveNia::onClientSetup);
        }
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        GalveNiaConfig.load();
    }
}
