// Stand-in for NeoForge's RegisterEvent: posted once for each registry; collects its entries.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registryKey;
    private final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<?> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<?> getRegistryKey() {
        return registryKey;
    }

    public <T> void register(ResourceKey<T> registryKey, ResourceLocation id, Supplier<? extends T> value) {
        // Matches keys by identity, overwrites repeated ids; NeoForge uses equals and rejects
        // duplicate ids.
        if (registryKey == this.registryKey) registered.put(id, value.get());
    }

    public Map<ResourceLocation, Object> getRegistered() {
        return registered;
    }
}
