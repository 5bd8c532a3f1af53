// Stand-in for Minecraft's CompoundTag: named values; a missing key reads as "", false or 0.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }

    /**
     * Only putFloat values read back here; the game's tag converts any numeric value, booleans
     * included.
     */
    public float getFloat(String key) {
        return tags.get(key) instanceof Float value ? value : 0.0F;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }
}
