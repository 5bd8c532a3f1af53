// Stand-in for Minecraft's HolderLookup: the registry access handed to block entity saving.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
