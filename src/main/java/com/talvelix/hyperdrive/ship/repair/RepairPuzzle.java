/*
 * Contract each repair minigame implements: its kind, moves through act, a completion check, and
 * serialization.
 */
package com.talvelix.hyperdrive.ship.repair;

import net.minecraft.network.FriendlyByteBuf;

public interface RepairPuzzle {

    RepairKind kind();

    boolean act(int index, int op);

    boolean solved();

    void encode(FriendlyByteBuf buf);
}
