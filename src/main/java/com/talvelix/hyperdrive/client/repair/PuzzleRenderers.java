package com.talvelix.hyperdrive.client.repair;

import com.talvelix.hyperdrive.ship.repair.HarmonicPuzzle;
import com.talvelix.hyperdrive.ship.repair.ParityPuzzle;
import com.talvelix.hyperdrive.ship.repair.PipePuzzle;
import com.talvelix.hyperdrive.ship.repair.RepairPuzzle;
import com.talvelix.hyperdrive.ship.repair.ResonancePuzzle;
import com.talvelix.hyperdrive.ship.repair.RingPuzzle;
import com.talvelix.hyperdrive.ship.repair.WirePuzzle;

/**
 * Which drawing belongs to which {@link RepairPuzzle}.
 *
 * <p>This is the seam between data and pixels: one arm per puzzle kind.
 */
public final class PuzzleRenderers {

    /**
     * Static lookup only; this class is never instantiated.
     */
    private PuzzleRenderers() {
    }

    /** The renderer for a generated puzzle, chosen by its kind. */
    public static PuzzleRenderer of(RepairPuzzle puzzle) {
        // The case labels are enum constants and there is no default, so a new kind without an arm
        // stops compilation. Each cast relies on the kind matching the class, and a mismatch
        // throws ClassCastException.
        return switch (puzzle.kind()) {
            case RINGS -> new RingRenderer((RingPuzzle) puzzle);
            case PIPES -> new PipeRenderer((PipePuzzle) puzzle);
            case WIRES -> new WireRenderer((WirePuzzle) puzzle);
            case RESONANCE -> new ResonanceRenderer((ResonancePuzzle) puzzle);
            case PARITY -> new ParityRenderer((ParityPuzzle) puzzle);
            case HARMONICS -> new HarmonicRenderer((HarmonicPuzzle) puzzle);
        };
    }
}
