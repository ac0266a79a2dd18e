// Stand-in for Minecraft 1.20.1 net.minecraft.resources.ResourceLocation (host): a "namespace:path" id.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Throws IllegalArgumentException here, whereas the game throws its own
            // ResourceLocationException, a RuntimeException, which m_135820_ catches in the same
            // way.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(id.indexOf(':') >= 0 ? id.substring(0, id.indexOf(':')).isEmpty() ? "minecraft"
                : id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    @Nullable
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
