/*
 * Holds one delivery contract as an immutable record: its band, destination dimension and x/z
 * column, deadline tick, one or two reward ids with a count, a story key and an unofficial flag.
 * save writes every field to a CompoundTag under fixed keys, and load reads the same keys back, so
 * the two must stay in step when a field is added. The nested Band enum gives each band its
 * distance range and tick timings, and maps a saved key back to a band on load.
 */
package com.talvelix.hyperdrive.courier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * 配送依頼。届け先・期限・報酬を持ち、NBTへ保存・復元できる。
 */
public record Contract(
        long id,
        Band band,
        String dimension,
        int x,
        int z,
        long deadline,
        ResourceLocation reward,
        int rewardCount,
        ResourceLocation reward2,
        String story,
        boolean unofficial) {

    /** 二つ目の報酬。無い依頼ではnull */
    @Nullable
    public ResourceLocation reward2() {
        return reward2;
    }

    /**
     * Each band carries a save key, a min and max destination distance, the ticks a contract lives
     * before its deadline and a refill time in ticks. crossDimension and needsDriveless classify
     * bands by identity, so a new constant has to be added there as well if it should qualify.
     */
    public enum Band {
        ERRAND("errand", 512, 2_000, 12_000, 6_000),
        NEAR("near", 1_000, 2_000, 6_000, 6_000),
        MID("mid", 6_000, 10_000, 12_000, 12_000),
        FAR("far", 12_000, 16_000, 18_000, 24_000),
        CROSS("cross", 1_000, 4_000, 12_000, 24_000),
        DEEP("deep", 1_000, 4_000, 24_000, 24_000);

        private final String key;
        private final int minDistance;
        private final int maxDistance;
        private final int deadlineTicks;
        private final int refillTicks;

        Band(String key, int minDistance, int maxDistance, int deadlineTicks, int refillTicks) {
            this.key = key;
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
            this.deadlineTicks = deadlineTicks;
            this.refillTicks = refillTicks;
        }

        public String key() { return key; }
        public int minDistance() { return minDistance; }
        public int maxDistance() { return maxDistance; }
        public int deadlineTicks() { return deadlineTicks; }
        public int refillTicks() { return refillTicks; }

        /** 次元をまたぐ帯か */
        public boolean crossDimension() {
            return this == CROSS || this == DEEP;
        }

        /** ドライブを積んでいない船で受ける帯か */
        public boolean needsDriveless() {
            return this == ERRAND;
        }

        /** 未知のキーはNEARとして扱う */
        static Band byKey(String key) {
            // A linear scan over the constants compares save keys; any key that no constant owns,
            // such as a misspelt one, loads as NEAR rather than failing.
            for (Band b : values()) {
                if (b.key.equals(key)) return b;
            }
            return NEAR;
        }
    }

    public BlockPos destination() {
        // Only x and z are stored, so the position always has y 0; callers that need a real height
        // must find it themselves.
        return new BlockPos(x, 0, z);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Id", id);
        tag.m_128359_("Band", band.key());
        tag.m_128359_("Dim", dimension);
        tag.m_128405_("X", x);
        tag.m_128405_("Z", z);
        tag.m_128356_("Deadline", deadline);
        tag.m_128359_("Reward", reward.toString());
        tag.m_128405_("RewardCount", rewardCount);
        // Reward2 is written only when present, and load tests for the key, so a missing second
        // reward round-trips as null.
        if (reward2 != null) tag.m_128359_("Reward2", reward2.toString());
        tag.m_128359_("Story", story);
        tag.m_128379_("Unofficial", unofficial);
        return tag;
    }

    public static Contract load(CompoundTag tag) {
        return new Contract(
                tag.m_128454_("Id"),
                Band.byKey(tag.m_128461_("Band")),
                tag.m_128461_("Dim"),
                tag.m_128451_("X"),
                tag.m_128451_("Z"),
                tag.m_128454_("Deadline"),
                new ResourceLocation(tag.m_128461_("Reward")),
                tag.m_128451_("RewardCount"),
                tag.m_128441_("Reward2") ? new ResourceLocation(tag.m_128461_("Reward2")) : null,
                tag.m_128461_("Story"),
                tag.m_128471_("Unofficial"));
    }

    /** 期限までの残りティック */
    public long remaining(long gameTime) {
        // Turns negative once the deadline has passed: a deadline of 24000 at game time 30000
        // gives -6000.
        return deadline - gameTime;
    }
}
