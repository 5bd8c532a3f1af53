// Stand-in for Minecraft's client: one player joined to an integrated server, its level, options,
// font and open screen, and the client tick.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public Player player;
    public Level level;
    // This client's player on the integrated server, and through it the server's level.
    public ServerPlayer serverPlayer;
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen leaves none open here, whereas the game's setScreen opens its title screen
     * instead when no level is loaded.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    // Starts a single-player world: the server's level and player, and this client's copies.
    public void openWorld() {
        serverPlayer = new ServerPlayer(new Level(false));
        level = new Level(true);
        player = new Player(level);
    }

    public void tick() {
        if (screen != null) screen.tick();
        if (level != null && (screen == null || !screen.isPauseScreen())) level.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        serverPlayer = null;
        player = null;
        level = null;
    }
}
