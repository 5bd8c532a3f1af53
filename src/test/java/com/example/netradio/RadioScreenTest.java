/*
 * Exercises the radio screen end to end. Screens are rendered into images and checked by sampling
 * pixels at fixed offsets from the centred panel. Input is given by typing, clicks, drags and key
 * presses, and results are read back from the server's and client's block entities.
 * SetRadioPayload and SetVolumePayload are also sent directly, to check that the server trims,
 * clamps or drops them.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.client.RadioClient;
import com.example.netradio.network.SetRadioPayload;
import com.example.netradio.network.SetVolumePayload;

import io.netty.handler.codec.DecoderException;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RadioScreenTest {
    /**
     * Expected ARGB values for the panel frame, an unlit grille hole, the URL hint text and typed
     * URL text.
     */
    private static final int FRAME = 0xFF3B2414, HOLE = 0xFF111111, HINT = 0xFF6E5A3A, AMBER = 0xFFE8B23A;
    /**
     * The panel is 280 by 190 and centred, so these give its top-left corner in GUI coordinates.
     */
    private static final int LEFT = (Minecraft.GUI_WIDTH - 280) / 2, TOP = (Minecraft.GUI_HEIGHT - 190) / 2;
    private static final String URL = "http://127.0.0.1:9/radio.mp3";

    @AfterEach
    void leave() {
        Game.MC.disconnect();
    }

    @Test
    void screenDrawsTheRadioKeepsInputOnResizeAndClosesWithTheBlock() {
        Game.openWorldWithRadio();
        Game.rightClick();
        BufferedImage frame = render();
        assertEquals(FRAME, frame.getRGB(LEFT, TOP));
        assertFalse(grilleGlows(frame));
        assertTrue(urlFieldShows(frame, HINT));
        assertFalse(Game.MC.screen.isPauseScreen());

        Game.type(URL);
        Game.click(Game.widget(AbstractSliderButton.class, null), 0.3);
        assertTrue(urlFieldShows(render(), AMBER));
        // A resize rebuilds the widgets; the typed URL and the 30% slider value must carry over.
        Game.MC.screen.resize(Game.MC, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        assertEquals(URL, Game.widget(EditBox.class, null).getValue());
        assertEquals("30%", Game.widget(AbstractSliderButton.class, null).getMessage().getString());

        // Removing the block on the server closes the open screen after one client tick.
        Game.server().removeBlock(Game.POS, false);
        Game.MC.tick();
        assertNull(Game.MC.screen);
    }

    @Test
    void enterStoresTheUrlAndPlaysItStopTurnsItOff() throws Exception {
        try (Station station = new Station().live("/live.mp3", "audio/mpeg")) {
            Game.openWorldWithRadio();
            Game.rightClick();
            // The URL is typed with spaces around it, and both stored copies must have them
            // trimmed.
            Game.type(" " + station.url("/live.mp3") + " ");
            Game.MC.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
            for (Level level : new Level[] {Game.server(), Game.MC.level}) {
                assertEquals(station.url("/live.mp3"), Game.radio(level).getUrl());
                assertTrue(Game.radio(level).isPlaying());
            }
            // Each poll ticks the client, so the stream is created and can start before the status
            // is checked again.
            Game.await("audible playback", () -> {
                Game.MC.tick();
                return RadioClient.isActuallyPlaying(Game.POS);
            });
            assertTrue(grilleGlows(render()));

            Game.click(Game.widget(Button.class, "netradio.gui.stop"), 0);
            assertFalse(Game.radio(Game.server()).isPlaying());
            assertFalse(Game.radio(Game.MC.level).isPlaying());
        }
    }

    @Test
    void sliderSendsWholePercentsAndAppliesThemAtOnce() {
        RadioBlockEntity radio = Game.openWorldWithRadio();
        Game.rightClick();
        AbstractSliderButton slider = Game.widget(AbstractSliderButton.class, null);
        // With building disallowed, the server keeps 1.0 but the client's copy already shows 0.33.
        // The slider applies the value locally, and a click at 0.334 becomes the whole percent 33.
        Game.MC.serverPlayer.getAbilities().mayBuild = false;
        Game.click(slider, 0.334);
        assertEquals(0.33F, Game.radio(Game.MC.level).getVolume());
        assertEquals(1.0F, radio.getVolume());

        Game.MC.serverPlayer.getAbilities().mayBuild = true;
        Game.MC.screen.mouseDragged(slider.getX() + 4 + 0.5 * (slider.getWidth() - 8), slider.getY(), 0, 1, 0);
        assertEquals(0.5F, radio.getVolume());
        assertEquals("50%", slider.getMessage().getString());

        // Each pair holds a sent value and the expected stored value: above 1 becomes 1, below 0
        // becomes 0, and NaN becomes 1.
        float[][] clamped = {{1.7F, 1.0F}, {-0.2F, 0.0F}, {Float.NaN, 1.0F}};
        for (float[] volume : clamped) {
            PacketDistributor.sendToServer(new SetVolumePayload(Game.POS, volume[0]));
            assertEquals(volume[1], radio.getVolume());
            assertEquals(volume[1], Game.radio(Game.MC.level).getVolume());
        }
    }

    @Test
    void serverDropsRequestsThatFailItsChecks() {
        RadioBlockEntity radio = Game.openWorldWithRadio();
        send(Game.POS, "  " + URL + "  ", true);
        assertEquals(URL, radio.getUrl());
        send(Game.POS, "file:///etc/passwd", true);
        assertEquals(URL, radio.getUrl());

        // At x 8.6 the player is 8.1 blocks from the radio's centre, too far for the request. A
        // player who may not build is refused as well.
        Game.MC.serverPlayer.setPos(8.6, 64.5, 0.5);
        send(Game.POS, "http://127.0.0.1:9/far.mp3", true);
        Game.MC.serverPlayer.setPos(3.5, 64.5, 0.5);
        Game.MC.serverPlayer.getAbilities().mayBuild = false;
        send(Game.POS, "http://127.0.0.1:9/adventure.mp3", true);
        Game.MC.serverPlayer.getAbilities().mayBuild = true;
        assertEquals(URL, radio.getUrl());

        // The listener cancels the event at the first position and denies block use at the second.
        // The third position lies at y 320. Each gets a player 2 blocks below it, so only that
        // condition differs.
        BlockPos cancelled = new BlockPos(1, 64, 0), denied = new BlockPos(0, 64, 1), unloaded = new BlockPos(0, 320, 0);
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            if (event.getPos().equals(cancelled)) event.setCanceled(true);
            if (event.getPos().equals(denied)) event.setUseBlock(TriState.FALSE);
        });
        for (BlockPos pos : new BlockPos[] {cancelled, denied, unloaded}) {
            Game.place(pos);
            Game.MC.serverPlayer.setPos(pos.x() + 0.5, pos.y() - 2.0, pos.z() + 0.5);
            send(pos, URL, true);
            assertEquals("", ((RadioBlockEntity) Game.server().getBlockEntity(pos)).getUrl());
        }

        // The base is 19 characters, so this URL is 1025 long and the payload codec rejects it
        // with a DecoderException.
        assertThrows(DecoderException.class, () -> send(Game.POS, "http://127.0.0.1:9/" + "a".repeat(1006), true));
        Game.MC.serverPlayer.setPos(3.5, 64.5, 0.5);
        // A URL of only spaces clears the radio and stops it, even though playing is sent as true.
        send(Game.POS, "   ", true);
        assertEquals("", radio.getUrl());
        assertFalse(radio.isPlaying());
    }

    private static void send(BlockPos pos, String url, boolean playing) {
        PacketDistributor.sendToServer(new SetRadioPayload(pos, url, playing));
    }

    private static BufferedImage render() {
        BufferedImage frame = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Game.MC.screen.render(new GuiGraphics(frame), 0, 0, 0);
        return frame;
    }

    /**
     * Samples every sixth pixel of the grille area; any pixel that is not HOLE counts as lit.
     */
    private static boolean grilleGlows(BufferedImage frame) {
        for (int y = TOP + 15; y < TOP + 98; y += 6) {
            for (int x = LEFT + 15; x < LEFT + 86; x += 6) {
                if (frame.getRGB(x, y) != HOLE) return true;
            }
        }
        return false;
    }

    /**
     * Scans a 200 by 10 pixel strip where the URL field's text is drawn, looking for one exact
     * colour.
     */
    private static boolean urlFieldShows(BufferedImage frame, int color) {
        for (int y = TOP + 125; y < TOP + 135; y++) {
            for (int x = LEFT + 14; x < LEFT + 214; x++) {
                if (frame.getRGB(x, y) == color) return true;
            }
        }
        return false;
    }
}
