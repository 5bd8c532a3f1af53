/*
 * Loads the mod and checks what it registered. The block, item and block-entity type all use the
 * id netradio:radio, and the item places that block. The three payloads have their expected
 * version and direction, and two creative tabs list the item.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class NetRadioTest {
    @Test
    void loadingRegistersTheRadioItsPayloadsAndTwoTabs() {
        Game.load();
        for (var holder : List.of(NetRadio.RADIO, NetRadio.RADIO_ITEM, NetRadio.RADIO_BE)) {
            assertEquals("netradio:radio", holder.getId().toString());
        }
        assertSame(NetRadio.RADIO.get(), NetRadio.RADIO_ITEM.get().getBlock());
        assertTrue(NetRadio.RADIO_BE.get().isValid(NetRadio.RADIO.get().defaultBlockState()));

        List<String> registered = List.of("set_radio", "set_volume", "open_radio").stream()
                .map(name -> PayloadRegistrar.REGISTERED.get(ResourceLocation.fromNamespaceAndPath("netradio", name)))
                .map(payload -> payload.version() + (payload.toServer() ? " to server" : " to client")).toList();
        assertEquals(List.of("3 to server", "3 to server", "3 to client"), registered);

        // Tabs are filtered in the order of CreativeModeTabs.ALL, so the expected list is ordered
        // that way too.
        var tabs = CreativeModeTabs.ALL.stream().filter(tab -> Game.modBus.post(new BuildCreativeModeTabContentsEvent(tab))
                .getEntries().contains(NetRadio.RADIO_ITEM.get())).toList();
        assertEquals(List.of(CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS), tabs);
    }
}
