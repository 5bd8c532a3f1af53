// Stand-in for NeoForge's DeferredHolder: a registry entry, bound when its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    void bind(Object value) {
        this.value = (T) value;
    }

    @Override
    public T get() {
        // Unbound access throws IllegalStateException here, while NeoForge throws
        // NullPointerException.
        if (value == null) throw new IllegalStateException("Registry entry " + id + " is not bound yet");
        return value;
    }
}
