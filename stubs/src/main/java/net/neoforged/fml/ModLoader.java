// Stand-in for NeoForge's mod loading: posts the start-up events of a mod's bus in the game's order.
package net.neoforged.fml;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    public static void postStartupEvents(IEventBus modBus) {
        // Three registries only; the game posts RegisterEvent for every registry.
        for (var registry : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }
}
