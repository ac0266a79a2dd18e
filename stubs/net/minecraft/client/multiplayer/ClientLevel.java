// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (host): the client's copy of the level the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    /** Takes the server's clock, as the game does from its time packets. */
    public void syncTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }
}
