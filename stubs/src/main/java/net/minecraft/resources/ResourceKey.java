// Stand-in for Minecraft's ResourceKey: a typed id; the game keeps one instance per key.
package net.minecraft.resources;

/**
 * Unlike the game's key, this holds no registry name, only a location.
 */
public record ResourceKey<T>(ResourceLocation location) {
}
