// Stand-in for Mojang blaze3d com.mojang.blaze3d.vertex.VertexFormat (host): the named elements of a vertex.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    public enum Mode { QUADS }

    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return String.join("_", elements);
    }
}
