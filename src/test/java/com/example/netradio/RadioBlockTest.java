/*
 * Covers the radio block entity in a freshly opened world: its defaults, and that only a client
 * tick creates a stream. It also checks that right-clicking opens a screen filled with the stored
 * URL, and that state reaches the client and survives saving and loading. Old or out-of-range
 * saved data gets a default or is clamped.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.client.RadioClient;
import com.example.netradio.client.RadioScreen;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RadioBlockTest {
    private static final String URL = "http://127.0.0.1:9/radio.mp3";

    @AfterEach
    void leave() {
        Game.MC.disconnect();
    }

    @Test
    void placedRadioStartsStoppedAndTicksOnlyOnTheClient() {
        RadioBlockEntity radio = Game.openWorldWithRadio();
        assertEquals("", radio.getUrl());
        assertFalse(radio.isPlaying());
        assertEquals(1.0F, radio.getVolume());

        radio.setState(URL, true);
        // Ticking the server's block entities must leave no status, because the server gets no
        // ticker; one client tick then creates one.
        Game.server().tickBlockEntities();
        assertNull(RadioClient.status(Game.POS));
        Game.MC.tick();
        assertNotNull(RadioClient.status(Game.POS));
    }

    @Test
    void rightClickOpensTheScreenOfThatRadioOnTheClient() {
        Game.openWorldWithRadio().setState(URL, false);
        assertEquals(InteractionResult.CONSUME, Game.rightClick());
        assertInstanceOf(RadioScreen.class, Game.MC.screen);
        assertEquals(URL, Game.widget(EditBox.class, null).getValue());
    }

    @Test
    void stateIsSavedLoadedAndSentToClients() {
        RadioBlockEntity radio = Game.openWorldWithRadio();
        radio.setState(URL, true);
        radio.setVolume(0.4F);
        // The client world's copy holds the new values without any ticking.
        RadioBlockEntity client = Game.radio(Game.MC.level);
        assertEquals(URL, client.getUrl());
        assertTrue(client.isPlaying());
        assertEquals(0.4F, client.getVolume());

        CompoundTag saved = radio.saveWithoutMetadata(Game.server().registryAccess());
        RadioBlockEntity loaded = new RadioBlockEntity(Game.POS, radio.getBlockState());
        loaded.loadWithComponents(saved, Game.server().registryAccess());
        assertEquals(URL, loaded.getUrl());
        assertTrue(loaded.isPlaying());
        assertEquals(0.4F, loaded.getVolume());

        // A tag holding only Url loads the volume as 1.0, and a saved Volume of -3 loads as 0.0.
        CompoundTag old = new CompoundTag();
        old.putString("Url", URL);
        loaded.loadWithComponents(old, Game.server().registryAccess());
        assertEquals(1.0F, loaded.getVolume());
        saved.putFloat("Volume", -3.0F);
        loaded.loadWithComponents(saved, Game.server().registryAccess());
        assertEquals(0.0F, loaded.getVolume());
    }
}
