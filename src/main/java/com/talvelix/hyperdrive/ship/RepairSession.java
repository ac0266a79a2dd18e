/*
 * Runs one repair minigame for a hyperdrive core. begin picks the puzzle kind, either one forced
 * on the player or a random one. It sets difficulty from the most-worn part and builds the puzzle.
 * act passes moves to the puzzle and restores the core's parts once it is solved. isFor ties the
 * session to a core that is still present.
 */
package com.talvelix.hyperdrive.ship;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.ship.repair.RepairKind;
import com.talvelix.hyperdrive.ship.repair.RepairPuzzle;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class RepairSession {

    /**
     * A worst part with at least 67% durability left gives difficulty 0; from 34% to 66% gives 1;
     * below 34% gives 2.
     */
    private static final int EASY_PERCENT = 67;

    private static final int MIDDLE_PERCENT = 34;

    private final HyperdriveCoreBlockEntity core;
    private final RepairPuzzle puzzle;
    private boolean finished;

    private RepairSession(HyperdriveCoreBlockEntity core, RepairPuzzle puzzle) {
        this.core = core;
        this.puzzle = puzzle;
    }

    /**
     * A forced kind is used up by this call; without one, a random kind is used.
     */
    public static RepairSession begin(HyperdriveCoreBlockEntity core, RandomSource rnd, @Nullable Player player) {
        RepairKind forced = takeForced(player);
        return begin(core, rnd, forced != null ? forced : RepairKind.any(rnd));
    }

    private static final String FORCE_KEY = "HyperdriveRepairForce";

    // Stored as ordinal + 1 so that a missing tag (0) means "not forced"
    public static void force(Player player, RepairKind kind) {
        player.getPersistentData().m_128405_(FORCE_KEY, kind.ordinal() + 1);
    }

    @Nullable
    private static RepairKind takeForced(@Nullable Player player) {
        if (player == null) return null;
        int stored = player.getPersistentData().m_128451_(FORCE_KEY);
        if (stored <= 0) return null;
        // Removed before returning, so the forced kind applies to one session only.
        player.getPersistentData().m_128473_(FORCE_KEY);
        return RepairKind.byOrdinal(stored - 1);
    }

    public static RepairSession begin(HyperdriveCoreBlockEntity core, RandomSource rnd, RepairKind kind) {
        // Difficulty is fixed here, so wear after this point does not change the puzzle.
        return new RepairSession(core, kind.generate(rnd, difficulty(core)));
    }

    public static int difficulty(HyperdriveCoreBlockEntity core) {
        int worst = worst(core);
        if (worst >= EASY_PERCENT)   return 0;
        if (worst >= MIDDLE_PERCENT) return 1;
        return 2;
    }

    /**
     * Gives the lowest percentage of durability left among damageable parts, rounded down. Empty
     * and undamageable parts are skipped; with none left, the result is 100. Example: max 250 and
     * damage 200 leave 50, and 50*100/250 = 20, which makes difficulty 2.
     */
    public static int worst(HyperdriveCoreBlockEntity core) {
        int worst = 100;
        for (int i = 0; i < HyperdriveCoreBlockEntity.PART_SLOTS; i++) {
            ItemStack part = core.part(i);
            if (part.m_41619_() || !part.m_41763_()) continue;
            int max = part.m_41776_();
            int left = Math.max(0, max - part.m_41773_());
            worst = Math.min(worst, max <= 0 ? 100 : left * 100 / max);
        }
        return worst;
    }

    public RepairPuzzle puzzle() { return puzzle; }

    /**
     * True only for the move that solves the puzzle. After that, finished makes every call return
     * false, so restoreParts runs once; a move the puzzle rejects also returns false.
     */
    public boolean act(int a, int b) {
        if (finished || !puzzle.act(a, b)) return false;
        if (puzzle.solved()) {
            finished = true;
            core.restoreParts();
            return true;
        }
        return false;
    }

    public boolean isFor(HyperdriveCoreBlockEntity other) {
        // Needs the same instance, compared by identity, and core.m_58901_() must be false.
        return core == other && !core.m_58901_();
    }
}
