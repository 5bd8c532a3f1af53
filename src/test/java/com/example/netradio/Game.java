/*
 * Shared harness for the tests. load() builds the mod bus once and registers the client handler,
 * and every world-opening helper calls it first. The other helpers all act on the single Minecraft
 * instance. They place radios, right-click as the server player, type into and click on the open
 * screen, read the client's stream map by reflection, and poll conditions with a timeout.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.fail;

import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.client.RadioClient;
import com.example.netradio.client.RadioStream;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;

/** Plays the game's part for the tests: loads the mod once and opens worlds with a radio in them. */
final class Game {
    static final Minecraft MC = Minecraft.getInstance();
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Null until load() runs; once set, later load() calls return at once.
     */
    static IEventBus modBus;

    private Game() {}

    static synchronized void load() {
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        new NetRadio(modBus);
        ModLoader.postStartupEvents(modBus);
        NeoForge.EVENT_BUS.register(RadioClient.class);
    }

    /** Opens a world with a radio at POS, both players 3 blocks from it; returns the server's radio. */
    static RadioBlockEntity openWorldWithRadio() {
        load();
        MC.openWorld();
        place(POS);
        // The radio's centre is (0.5, 64.5, 0.5), so both players stand exactly 3 blocks east of
        // it.
        MC.serverPlayer.setPos(3.5, 64.5, 0.5);
        MC.player.setPos(3.5, 64.5, 0.5);
        return radio(server());
    }

    static void place(BlockPos pos) {
        server().setBlock(pos, NetRadio.RADIO.get().defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    static Level server() {
        return MC.serverPlayer.level();
    }

    static RadioBlockEntity radio(Level level) {
        return (RadioBlockEntity) level.getBlockEntity(POS);
    }

    static InteractionResult rightClick() {
        return server().getBlockState(POS).useWithoutItem(server(), MC.serverPlayer,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
    }

    static void type(String text) {
        text.chars().forEach(c -> MC.screen.charTyped((char) c, 0));
    }

    /** The open screen's widget of that type, or the one labelled with that translation key. */
    static <T extends AbstractWidget> T widget(Class<T> type, String labelKey) {
        // With a null key any widget of the type matches, so the first one in child order is
        // returned. No match throws NoSuchElementException.
        String label = labelKey == null ? null : Component.translatable(labelKey).getString();
        return type.cast(MC.screen.children().stream()
                .filter(w -> type.isInstance(w) && (label == null || label.equals(w.getMessage().getString())))
                .findFirst().orElseThrow());
    }

    /**
     * Clicks at a fraction of the width inside a 4-pixel margin on each side. For a widget 108
     * wide at x, fraction 0.3 clicks at x + 4 + 0.3 × 100 = x + 34.
     */
    static void click(AbstractWidget widget, double fraction) {
        MC.screen.mouseClicked(widget.getX() + 4 + fraction * (widget.getWidth() - 8), widget.getY() + 1, 0);
    }

    /** The stream that the playback manager keeps for the radio at POS, or null. */
    static RadioStream stream() throws ReflectiveOperationException {
        // STREAMS is a private static map on RadioClient, keyed by block position. Reading it lets
        // a test see whether a stream exists without relying on the status text.
        Field streams = RadioClient.class.getDeclaredField("STREAMS");
        streams.setAccessible(true);
        return ((Map<?, RadioStream>) streams.get(null)).get(POS);
    }

    /** Plays url until its status settles on playing or an error, and returns that status line. */
    static String settledStatus(String url) throws InterruptedException {
        RadioStream stream = new RadioStream(url);
        stream.setVolume(1.0F);
        stream.start();
        try {
            // These statuses are still in progress; any other text, whether playing or an error,
            // ends the wait.
            Set<String> passing = Set.of("Connecting...", "Resolving link...", "Reconnecting...");
            await("a settled status of " + url, () -> !passing.contains(stream.getStatus().getString()));
            return stream.getStatus().getString();
        } finally {
            // Stopped even when the wait fails, so no stream outlives the call.
            stream.stop();
        }
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails the test once 15 seconds have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
