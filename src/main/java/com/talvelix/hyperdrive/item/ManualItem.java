package com.talvelix.hyperdrive.item;

import com.talvelix.hyperdrive.client.ManualScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The pilot's manual. Using it opens {@link ManualScreen} on the client; the server does nothing.
 */
public class ManualItem extends Item {

    public ManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // DistExecutor keeps ManualScreen from being loaded on the server side.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Minecraft.m_91087_().m_91152_(new ManualScreen()));
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
