// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.texture.TextureAtlasSprite (host): a named image on the atlas, no pixels.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final String name;

    public TextureAtlasSprite(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
