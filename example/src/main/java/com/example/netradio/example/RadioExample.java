/*
 * Runs the mod in a scripted game session from the command line. It builds a mod event bus, lets
 * NetRadio subscribe to it, posts the startup events and registers the client handler on the game
 * bus. It then opens a world, places a radio and uses it as the server player so the radio screen
 * opens. It types the URL, presses Enter and ticks for the requested time, printing each status
 * change. Finally it saves a picture of the screen, presses Stop and then Done, and prints the
 * server's radio state.
 */
package com.example.netradio.example;

import com.example.netradio.NetRadio;
import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.client.RadioClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Plays the game's part for NetRadio: loads the mod, opens a single-player world with a radio,
 * tunes it to the URL in the first argument and listens for the seconds in the second (10).
 */
public final class RadioExample {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "";
        // A second argument that is not a number throws NumberFormatException before anything
        // loads.
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 10;

        IEventBus modBus = BusBuilder.builder().build();
        new NetRadio(modBus);
        ModLoader.postStartupEvents(modBus);
        for (var tab : CreativeModeTabs.ALL) {
            // Each tab's contents are built by posting the event on the mod bus, and a tab is
            // printed only if the radio item is among its entries.
            if (modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries().contains(NetRadio.RADIO_ITEM.get())) {
                System.out.println("Creative tab with the radio: " + tab.location());
            }
        }
        NeoForge.EVENT_BUS.register(RadioClient.class);

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.openWorld();
        Level server = minecraft.serverPlayer.level();
        BlockPos pos = new BlockPos(0, 64, 0);
        server.setBlock(pos, NetRadio.RADIO.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        minecraft.serverPlayer.setPos(3, 64, 2);
        minecraft.player.setPos(3, 64, 2);
        // Using the block on the server sends the open-screen payload to this player, which is why
        // a screen is read right after.
        server.getBlockState(pos).useWithoutItem(server, minecraft.serverPlayer,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        System.out.println("Screen open: " + minecraft.screen.getClass().getSimpleName());

        url.chars().forEach(c -> minecraft.screen.charTyped((char) c, 0));
        minecraft.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);

        String shown = null;
        // There are 20 ticks per second with a 50 ms sleep each, so the default 10 seconds is 200
        // ticks. A line is printed only when the text changes, and tick 30 prints as " 1.50 s".
        for (int tick = 0; tick < seconds * 20; tick++) {
            minecraft.tick();
            Component status = RadioClient.status(pos);
            // A null status, when the client keeps no stream for that position, is printed as the
            // stopped text.
            String line = (status != null ? status : Component.translatable("netradio.status.stopped")).getString();
            if (!line.equals(shown)) System.out.printf("%5.2f s  %s%n", tick / 20.0, shown = line);
            Thread.sleep(50);
        }

        // The image is twice the GUI size in each direction.
        BufferedImage frame = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, BufferedImage.TYPE_INT_ARGB);
        minecraft.screen.render(new GuiGraphics(frame), 0, 0, 0);
        ImageIO.write(frame, "png", new File("radio-screen.png"));
        System.out.println("Saved the radio screen to radio-screen.png");

        click(minecraft, "netradio.gui.stop");
        click(minecraft, "netradio.gui.done");
        RadioBlockEntity radio = (RadioBlockEntity) server.getBlockEntity(pos);
        System.out.printf("Radio on the server: url \"%s\", %s, volume %.2f; screen open: %s%n", radio.getUrl(),
                radio.isPlaying() ? "playing" : "stopped", radio.getVolume(), minecraft.screen != null);
        minecraft.disconnect();
    }

    /**
     * Finds the first child whose message equals the translated label and clicks one pixel inside
     * its top-left corner. It throws NoSuchElementException if no widget carries that label.
     */
    private static void click(Minecraft minecraft, String labelKey) {
        String label = Component.translatable(labelKey).getString();
        AbstractWidget button = minecraft.screen.children().stream()
                .filter(widget -> Objects.equals(widget.getMessage().getString(), label)).findFirst().orElseThrow();
        minecraft.screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }
}
