// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.model.BakedModel (host): an item or block model, only its icon.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite m_6160_();
}
