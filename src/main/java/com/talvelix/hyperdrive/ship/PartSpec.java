/*
 * Defines the item tags that decide which items fit each of the core's part slots and which grade
 * a part has. Each Grade constant owns a tag hyperdrive:grade/<key> plus effect and time values.
 * SLOT_TAGS holds one tag per slot, indexed by slot number. When tags reload, it logs an error for
 * any slot tag that is empty and for a tag count that differs from the core's slot count.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hyperdrive")
public final class PartSpec {

    private PartSpec() {}

    /**
     * From MAKESHIFT to OUTLAW, effect rises from 0.8 to 1.7 and time falls from 1.6 to 0.4.
     * STANDARD, with 1.0 for both, is what gradeOf returns for untagged items.
     */
    public enum Grade {
        MAKESHIFT("makeshift",  0.8, 1.6),
        STANDARD ("standard",   1.0, 1.0),
        PRECISION("precision",  1.2, 0.7),
        PROTOTYPE("prototype",  1.45, 0.5),
        OUTLAW   ("outlaw",     1.7, 0.4);

        private final String key;
        private final double effect;
        private final double time;
        private final TagKey<Item> tag;

        Grade(String key, double effect, double time) {
            this.key = key;
            this.effect = effect;
            this.time = time;
            // Built once per constant; PRECISION, for example, gets hyperdrive:grade/precision.
            this.tag = ItemTags.create(new ResourceLocation("hyperdrive", "grade/" + key));
        }

        public String key() { return key; }
        public double effect() { return effect; }
        public double time() { return time; }
        public TagKey<Item> tag() { return tag; }
        public String translationKey() { return "hyperdrive.grade." + key; }
    }

    /**
     * The array index is the slot: 0 is motivator, 1 horizontal booster, 2 alluvial damper, 3
     * navicomputer and 4 fuel regulator.
     */
    private static final TagKey<Item>[] SLOT_TAGS = tags(
        "part/motivator",
        "part/horizontal_booster",
        "part/alluvial_damper",
        "part/navicomputer",
        "part/fuel_regulator"
    );

    @SuppressWarnings({"unchecked","varargs"})
    private static TagKey<Item>[] tags(String... paths) {
        // Java cannot create a generic array directly, so a raw array is created, which is why the
        // method suppresses unchecked warnings.
        TagKey<Item>[] out = new TagKey[paths.length];
        for (int i = 0; i < paths.length; i++) {
            out[i] = ItemTags.create(new ResourceLocation("hyperdrive", paths[i]));
        }
        return out;
    }

    /**
     * An out-of-range slot gives false here, while slotTag throws for the same index.
     */
    public static boolean fits(int slot, ItemStack stack) {
        return slot >= 0 && slot < SLOT_TAGS.length && stack.m_204117_(SLOT_TAGS[slot]);
    }

    public static TagKey<Item> slotTag(int slot) { return SLOT_TAGS[slot]; }

    /**
     * True if the item is in any slot tag.
     */
    public static boolean isPart(ItemStack stack) {
        for (TagKey<Item> tag : SLOT_TAGS) {
            if (stack.m_204117_(tag)) return true;
        }
        return false;
    }

    /**
     * Grades are tested in declaration order, so an item tagged both standard and outlaw reads as
     * STANDARD.
     */
    public static Grade gradeOf(ItemStack stack) {
        for (Grade g : Grade.values()) {
            if (stack.m_204117_(g.tag())) return g;
        }
        return Grade.STANDARD;
    }

    /**
     * Tag contents are only known after a reload, so this is where an empty tag shows up; an empty
     * tag means that slot can never take an item.
     */
    @SubscribeEvent
    public static void onTagsUpdated(net.minecraftforge.event.TagsUpdatedEvent event) {
        for (int i = 0; i < SLOT_TAGS.length; i++) {
            int count = count(SLOT_TAGS[i]);
            if (count == 0) {
                HyperdriveMod.LOGGER.error("部品の札 {} が空です。スロット {} には何も入りません", SLOT_TAGS[i].f_203868_(), i);
            } else {
                HyperdriveMod.LOGGER.debug("部品の札 {} = {} 種", SLOT_TAGS[i].f_203868_(), count);
            }
        }

        if (SLOT_TAGS.length != HyperdriveCoreBlockEntity.PART_SLOTS) {
            HyperdriveMod.LOGGER.error("部品の札が {} 枚しかありません (スロットは {} 個)",
                SLOT_TAGS.length, HyperdriveCoreBlockEntity.PART_SLOTS);
        }
    }

    /**
     * Counts the item registry's entries in the tag by iterating its holders.
     */
    private static int count(TagKey<Item> tag) {
        int n = 0;
        for (Holder<Item> ignored : BuiltInRegistries.f_257033_.m_206058_(tag)) n++;
        return n;
    }
}
