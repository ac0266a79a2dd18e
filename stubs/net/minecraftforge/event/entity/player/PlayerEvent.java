// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerEvent (host): login, logout and dimension change of a player.
package net.minecraftforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> to;

        /**
         * Records only the destination, unlike Forge, which also gives getFrom().
         */
        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> to) {
            super(player);
            this.to = to;
        }

        public ResourceKey<Level> getTo() {
            return to;
        }
    }
}
