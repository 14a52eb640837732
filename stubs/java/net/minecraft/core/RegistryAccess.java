// Stand-in for the game: the registries of a running server, looked up by registry key.
package net.minecraft.core;

import java.util.List;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final List<Registry<?>> registries;

    public RegistryAccess(List<Registry<?>> registries) {
        this.registries = List.copyOf(registries);
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.stream()
                .filter(registry -> registry.key() == key)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
