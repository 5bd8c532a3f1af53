// Stand-in for Minecraft's SoundSource: the volume sliders that the mod reads.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, RECORDS
}
