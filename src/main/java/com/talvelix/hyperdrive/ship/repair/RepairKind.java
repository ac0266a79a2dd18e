/*
 * Lists the repair minigame kinds and ties each to a string key, a generator taking a random
 * source and a difficulty, a decoder for its wire form, and a ready flag. Callers pick a kind with
 * any or byOrdinal, create a puzzle with generate and rebuild received ones with decode.
 */
package com.talvelix.hyperdrive.ship.repair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;

public enum RepairKind {
    PIPES("pipes", PipePuzzle::forDifficulty, PipePuzzle::decode, true),
    RESONANCE("resonance", ResonancePuzzle::forDifficulty, ResonancePuzzle::decode, true),
    PARITY("parity", ParityPuzzle::forDifficulty, ParityPuzzle::decode, true),
    HARMONICS("harmonics", HarmonicPuzzle::forDifficulty, HarmonicPuzzle::decode, true),
    RINGS("rings", RingPuzzle::forDifficulty, RingPuzzle::decode, true),
    WIRES("wires", WirePuzzle::forDifficulty, WirePuzzle::decode, true);

    public interface Factory { RepairPuzzle create(RandomSource random, int difficulty); }
    public interface Reader { RepairPuzzle read(FriendlyByteBuf buf); }

    private final String key;
    private final Factory factory;
    private final Reader reader;
    private final boolean ready;

    RepairKind(String key, Factory factory, Reader reader, boolean ready) {
        this.key = key;
        this.factory = factory;
        this.reader = reader;
        this.ready = ready;
    }

    public boolean ready() { return ready; }
    public String key() { return key; }
    /**
     * Builds keys from the kind's key, for example hyperdrive.repair.pipes.name and
     * hyperdrive.repair.pipes.hint.
     */
    public String nameKey() { return "hyperdrive.repair." + key + ".name"; }
    public String hintKey() { return "hyperdrive.repair." + key + ".hint"; }

    public RepairPuzzle generate(RandomSource random, int difficulty) {
        // Difficulty is clamped to 0..2 before the factory sees it, so 7 becomes 2 and -1 becomes
        // 0.
        return factory.create(random, Math.max(0, Math.min(2, difficulty)));
    }

    public RepairPuzzle decode(FriendlyByteBuf buf) { return reader.read(buf); }

    public static RepairKind byOrdinal(int ordinal) {
        RepairKind[] all = values();
        // Out-of-range ordinals fall back to PIPES instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : PIPES;
    }

    public static RepairKind any(RandomSource random) {
        List<RepairKind> pool = new ArrayList<>();
        for (RepairKind kind : values()) {
            if (kind.ready) pool.add(kind);
        }
        // Only ready kinds are drawn from; PIPES is the fallback if none are ready.
        return pool.isEmpty() ? PIPES : pool.get(random.m_188503_(pool.size()));
    }
}
