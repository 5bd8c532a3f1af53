// Stand-in for Minecraft's Style: a text colour (RGB, or null for the caller's) and boldness.
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int color) {
        return new Style(color & 0xFFFFFF, bold);
    }

    /**
     * Null throws here, unlike the game.
     */
    public Style withBold(Boolean bold) {
        return new Style(color, bold);
    }
}
