// Stand-in for the game: a namespaced id, following the game's character rules.
package net.minecraft.resources;

import javax.annotation.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = valid(namespace, path);
        if (id == null) {
            // The game throws its own ResourceLocationException here, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
        return id;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static ResourceLocation parse(String text) {
        ResourceLocation id = tryParse(text);
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location: " + text);
        }
        return id;
    }

    @Nullable
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? valid("minecraft", text) : valid(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }

    @Nullable
    private static ResourceLocation valid(String namespace, String path) {
        return namespace.chars().allMatch(c -> allowed(c) && c != '/') && path.chars().allMatch(ResourceLocation::allowed)
                ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean allowed(int c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // The game orders by path first and then by namespace. This stub compares the full
        // namespace:path text, so sorted lists can come out in another order.
        return toString().compareTo(other.toString());
    }
}
