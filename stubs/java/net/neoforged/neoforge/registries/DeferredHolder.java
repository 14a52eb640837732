// Stand-in for NeoForge: an entry that a DeferredRegister fills when its registry event runs.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            // NeoForge throws NullPointerException for an unbound entry, while this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }
}
