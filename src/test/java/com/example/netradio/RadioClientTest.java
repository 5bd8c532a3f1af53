/*
 * Drives the client's playback manager by moving the client player and ticking. A stream appears
 * when the player is within 48 blocks of a playing radio, is kept out to 56 and is then dropped.
 * Its volume and URL follow the block entity. It is also dropped when the block goes from the
 * client world, the level is cleared or the player disconnects.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.client.RadioStream;

import java.lang.reflect.Field;

import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RadioClientTest {
    private static final String URL = "http://127.0.0.1:9/radio.mp3";

    @AfterEach
    void leave() {
        Game.MC.disconnect();
        // MASTER and RECORDS are changed by the volume check and the options object is shared, so
        // they are reset for later tests.
        Game.MC.options.setSoundSourceVolume(SoundSource.MASTER, 1.0F);
        Game.MC.options.setSoundSourceVolume(SoundSource.RECORDS, 1.0F);
    }

    @Test
    void streamStartsWithin48KeepsTo56AndFollowsTheRadio() throws Exception {
        RadioBlockEntity radio = Game.openWorldWithRadio();
        radio.setState(URL, true);
        assertNull(streamAt(49));
        RadioStream stream = streamAt(47);
        assertNotNull(stream);
        assertSame(stream, streamAt(55));
        assertNull(streamAt(57));
        // Back at 55 after being dropped at 57 there is no stream, because 55 is beyond the
        // 48-block start distance; the band from 48 to 56 only keeps an existing stream.
        assertNull(streamAt(55));

        RadioStream near = streamAt(24);
        radio.setVolume(0.5F);
        Game.MC.options.setSoundSourceVolume(SoundSource.MASTER, 0.5F);
        Game.MC.options.setSoundSourceVolume(SoundSource.RECORDS, 0.8F);
        Game.MC.tick();
        Field volume = RadioStream.class.getDeclaredField("volume");
        volume.setAccessible(true);
        // Radio volume 0.5 × master 0.5 × records 0.8 × a further 0.5 at distance 24 gives 0.1,
        // read from the stream's private volume field.
        assertEquals(0.5F * 0.5F * 0.8F * 0.5F, volume.getFloat(near), 1e-6);

        radio.setState("http://127.0.0.1:9/other.mp3", true);
        RadioStream other = streamAt(24);
        // A new URL replaces the stream instead of retuning it, and playing set to false removes
        // it.
        assertNotSame(near, other);
        assertEquals("http://127.0.0.1:9/other.mp3", other.getUrl());
        radio.setState("http://127.0.0.1:9/other.mp3", false);
        assertNull(streamAt(24));
    }

    @Test
    void streamStopsWhenItsBlockIsUnseenTheWorldIsLeftOrThePlayerLogsOut() throws Exception {
        Game.openWorldWithRadio().setState(URL, true);
        assertNotNull(streamAt(3));
        Game.MC.level.removeBlock(Game.POS, false);
        // With the client's block removed, the stream still exists after 15 ticks and is gone by
        // 25.
        for (int tick = 0; tick < 15; tick++) Game.MC.tick();
        assertNotNull(Game.stream());
        for (int tick = 0; tick < 10; tick++) Game.MC.tick();
        assertNull(Game.stream());

        Game.openWorldWithRadio().setState(URL, true);
        assertNotNull(streamAt(3));
        // A cleared level removes the stream on the next tick; the disconnect below removes it
        // without a tick.
        Game.MC.level = null;
        Game.MC.tick();
        assertNull(Game.stream());

        Game.openWorldWithRadio().setState(URL, true);
        assertNotNull(streamAt(3));
        Game.MC.disconnect();
        assertNull(Game.stream());
    }

    /** Moves the client's player that far east of the radio's centre, ticks and returns its stream. */
    private static RadioStream streamAt(double distance) throws ReflectiveOperationException {
        Game.MC.player.setPos(0.5 + distance, 64.5, 0.5);
        Game.MC.tick();
        return Game.stream();
    }
}
