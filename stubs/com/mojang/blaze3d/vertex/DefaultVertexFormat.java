// Stand-in for Mojang blaze3d com.mojang.blaze3d.vertex.DefaultVertexFormat (host): the vertex formats the mod draws with.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat("position", "color");
}
