// Stand-in for Minecraft's Direction: the face that the mod names.
package net.minecraft.core;

/**
 * Only UP here; the game has six.
 */
public enum Direction {
    UP
}
