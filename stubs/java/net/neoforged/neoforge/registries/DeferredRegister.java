// Stand-in for NeoForge: entries a mod declares early and that land when the host posts the
// registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // A repeated name adds a second entry here, unlike NeoForge, which throws on a duplicate
        // registration.
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        // A second call adds a second listener, unlike NeoForge, which throws.
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getRegistryKey() == registryKey) {
            entries.forEach((holder, supplier) -> bindEntry(event, holder, supplier));
        }
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void bindEntry(RegisterEvent event, DeferredHolder<T, I> holder, Supplier<? extends T> supplier) {
        I value = (I) supplier.get();
        event.register(registryKey, holder.getId(), () -> value);
        holder.bind(value);
    }
}
