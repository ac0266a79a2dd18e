/*
 * Keeps a courier contract, a wear counter and an optional recipient UUID in an item stack's tag,
 * then turns them into tooltip lines and a glint. Static helpers are the way in: of writes the
 * contract, wear adds to the counter only on stacks that already carry a contract, and quality
 * maps wear linearly onto a value from FLOOR to 1. Each tooltip build loads the contract again
 * from the tag.
 */
package com.talvelix.hyperdrive.item;

import com.talvelix.hyperdrive.courier.Contract;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A cargo crate carrying a courier contract in its NBT, along with a wear value and an
 * optional recipient. Wear lowers the crate's quality down to a floor.
 */
public class CargoItem extends Item {

    /**
     * Tag keys; renaming any of them leaves crates saved earlier unreadable.
     */
    private static final String CONTRACT = "Contract";
    private static final String WEAR = "Wear";
    private static final String RECIPIENT = "Recipient";
    /**
     * With a maximum of 100, each wear point costs one percent of quality.
     */
    public static final int MAX_WEAR = 100;
    /**
     * Quality reaches 0.25 once wear hits 75; wear from 75 to 100 changes the tooltip colour but
     * not the quality.
     */
    private static final double FLOOR = 0.25;

    public CargoItem(Properties properties) {
        super(properties);
    }

    /**
     * Changes and returns the same stack, replacing any contract stored on it before.
     */
    public static ItemStack of(ItemStack stack, Contract contract) {
        stack.m_41784_().m_128365_(CONTRACT, contract.save());
        return stack;
    }

    /**
     * Ignores stacks without a contract and amounts of zero or less, so wear can never go down
     * through this method.
     */
    public static void wear(ItemStack stack, int amount) {
        Contract contract = contract(stack);
        if (contract == null || amount <= 0) {
            return; // not a crate, or nothing to add
        }
        CompoundTag tag = stack.m_41784_();
        // The sum is capped at MAX_WEAR, so 90 plus 25 stores 100, not 115.
        tag.m_128405_(WEAR, Math.min(MAX_WEAR, tag.m_128451_(WEAR) + amount));
    }

    /** Stores the player this crate is assigned to. */
    public static void setRecipient(ItemStack stack, UUID recipient) {
        // No contract check is made here, so any stack can be given a recipient.
        stack.m_41784_().m_128362_(RECIPIENT, recipient);
    }

    @Nullable
    public static UUID recipient(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns null when the stack has no tag or no recipient entry.
        return tag != null && tag.m_128403_(RECIPIENT) ? tag.m_128342_(RECIPIENT) : null;
    }

    public static int wear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag counts as unworn.
        return tag == null ? 0 : tag.m_128451_(WEAR);
    }

    /** 1.0 when unworn, falling with wear but never below FLOOR. */
    public static double quality(ItemStack stack) {
        // The cast to double avoids integer division, which would give 0 for 30/100. Wear 30 gives
        // 0.7; wear 80 would give 0.2 and is raised to 0.25.
        return Math.max(FLOOR, 1.0 - wear(stack) / (double) MAX_WEAR);
    }

    @Nullable
    public static Contract contract(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(CONTRACT) ? Contract.load(tag.m_128469_(CONTRACT)) : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        Contract contract = contract(stack);
        // Stacks without a contract get no extra lines.
        if (contract == null) {
            return;
        }
        if (contract.unofficial()) {
            lines.add(Component.m_237115_("hyperdrive.tooltip.hand_only").m_130940_(ChatFormatting.RED));
        }
        lines.add(Component.m_237110_("item.hyperdrive.cargo.destination",
                contract.x(), contract.z()).m_130940_(ChatFormatting.GRAY));
        // Only the vanilla namespace is dropped; other dimensions keep their namespace.
        lines.add(Component.m_237110_("item.hyperdrive.cargo.dimension",
                contract.dimension().replaceFirst("^minecraft:", ""))
                .m_130940_(ChatFormatting.GRAY));
        int wear = wear(stack);
        if (wear > 0) {
            // The percentage is truncated: quality 0.705 shows as 70. The line turns red from wear
            // 50 (MAX_WEAR / 2) and is gold below that.
            lines.add(Component.m_237110_("item.hyperdrive.cargo.wear", (int) (quality(stack) * 100))
                    .m_130940_(wear >= MAX_WEAR / 2 ? ChatFormatting.RED : ChatFormatting.GOLD));
        }
        // The level can be null, and the deadline line is then left out.
        if (level != null) {
            long left = contract.remaining(level.m_46467_());
            // A negative remainder means the delivery is overdue. Otherwise the tick count is
            // divided by 1200, twenty ticks a second for sixty seconds, into whole minutes, so
            // 3000 ticks show as 2.
            lines.add(left < 0
                    ? Component.m_237115_("item.hyperdrive.cargo.late").m_130940_(ChatFormatting.RED)
                    : Component.m_237110_("item.hyperdrive.cargo.deadline", left / 1200)
                            .m_130940_(ChatFormatting.YELLOW));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return contract(stack) != null; // crates holding a contract glint
    }

}
