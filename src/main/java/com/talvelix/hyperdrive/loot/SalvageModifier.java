/*
 * Adds one stack of a configured item to generated loot when a roll passes the configured chance,
 * and serializes itself through a codec built from its conditions, an item and a float.
 */
package com.talvelix.hyperdrive.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Adds one of an item to the loot with the given chance.
 */
public class SalvageModifier extends LootModifier {

    /**
     * Memoized, so the codec is built once on the first get() and then shared; it reads the base
     * conditions plus an "item" registry id and a float "chance".
     */
    public static final Supplier<Codec<SalvageModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .apply(inst, SalvageModifier::new)));

    private final Item item;
    private final float chance;

    public SalvageModifier(LootItemCondition[] conditionsIn, Item item, float chance) {
        super(conditionsIn);
        this.item = item;
        this.chance = chance;
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The float from the loot context is compared with chance; with chance 0.25 a value of 0.1
        // adds the item and 0.3 does not.
        if (context.m_230907_().m_188501_() < chance) {
            loot.add(new ItemStack(item));
        }
        // The incoming list is changed in place and handed back.
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
