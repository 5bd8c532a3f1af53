// Stand-in for Minecraft's Mth: the maths helpers that the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * The game's sin is table-based, not exact.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
