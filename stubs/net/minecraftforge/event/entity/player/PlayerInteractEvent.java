// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.PlayerInteractEvent (host): a player right-clicks; cancelable with a result.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    /**
     * There is no getter here, unlike Forge's getCancellationResult, which the game returns for a
     * cancelled event.
     */
    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    /** Right-click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
