// Stand-in for Minecraft 1.20.1 net.minecraft.client.renderer.entity.ItemRenderer (host): no drawing; counts the items rendered in the world.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** Items drawn in the world so far. */
    public int rendered;

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        TextureAtlasSprite icon = new TextureAtlasSprite(String.valueOf(stack));
        return () -> icon;
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (!stack.m_41619_()) rendered++;
    }
}
