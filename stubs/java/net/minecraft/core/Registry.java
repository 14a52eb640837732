// Stand-in for the game: an ordered registry handing out one Holder.Reference per entry.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Never frozen, unlike the game's registries, so late registrations succeed here.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value, Set<TagKey<T>> tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value, tags);
        if (entries.putIfAbsent(id, holder) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        return holder;
    }

    public Set<ResourceLocation> keySet() {
        return Set.copyOf(entries.keySet());
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        // Matches the location alone, so a same-id key from another registry finds an entry here
        // but not in the game.
        return Optional.ofNullable(entries.get(key.location()));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return entries.values().stream()
                .map(holder -> new AbstractMap.SimpleImmutableEntry<>(holder.key(), holder.value()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
}
