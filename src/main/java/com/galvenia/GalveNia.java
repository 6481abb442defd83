package com.galvenia;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée du mod : enregistre les touches et les payloads sur le bus du mod,
 * et charge la configuration au démarrage du client.
 */
@Mod("galvenia")
public class GalveNia {

    public static final Logger LOGGER = LoggerFactory.getLogger("GalveNia");

    public GalveNia(IEventBus modBus) {
        modBus.addListener(GalveNiaKeys::register);
        modBus.addListener(GalveNiaNetwork::register);
        modBus.addListener(GalveNia::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        GalveNiaConfig.load();
    }
}
