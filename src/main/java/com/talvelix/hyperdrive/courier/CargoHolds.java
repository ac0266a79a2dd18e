/*
 * Finds cargo hold block entities on a ship and treats up to MAX_HOLDS of them as one combined
 * item handler. find() reuses the positions cached per ship id until any one of them is no longer
 * a cargo hold, then rescans the ship's chunks. forget() and clear() drop the cache. combined()
 * sorts the holds by position so slot numbers stay stable. free(), fits(), load() and purge() read
 * and write through that view, and load() and purge() mark every hold changed after writing.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.item.CargoItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * 船に据えられた貨物庫を探し、一つの受け口に束ねて積み下ろしする。
 */
public final class CargoHolds {
    private CargoHolds() {
    }

    /* 船ごとに貨物庫の位置を覚える。一つでも失われていれば探し直す */
    private static final Map<Long, List<BlockPos>> REMEMBERED = new HashMap<>();
    /**
     * Holds beyond this count still appear in find() results, but they are left out of capacity
     * and the combined slots.
     */
    public static final int MAX_HOLDS = 12;

    public static List<CargoHoldBlockEntity> find(ServerLevel level, LoadedServerShip ship) {
        List<BlockPos> remembered = REMEMBERED.get(ship.getId());
        if (remembered != null) {
            // Every remembered position must still be a cargo hold. One miss invalidates the whole
            // list and forces a scan.
            List<CargoHoldBlockEntity> alive = check(level, remembered);
            if (alive != null) {
                return alive;
            }
        }

        List<CargoHoldBlockEntity> found = scan(level, ship);
        // An empty scan is cached as well, and check() then succeeds on an empty list. Holds added
        // later are found only after a remembered hold disappears or forget() or clear() runs.
        REMEMBERED.put(ship.getId(), found.stream()
                .map(BlockEntity::m_58899_).toList());
        return found;
    }

    @Nullable
    private static List<CargoHoldBlockEntity> check(ServerLevel level,
                                                    List<BlockPos> remembered) {
        List<CargoHoldBlockEntity> alive = new ArrayList<>(remembered.size());
        for (BlockPos pos : remembered) {
            if (level.m_7702_(pos) instanceof CargoHoldBlockEntity hold) {
                alive.add(hold);
            } else {
                return null;
            }
        }
        return alive;
    }

    public static void forget(long shipId) {
        REMEMBERED.remove(shipId);
    }

    public static void clear() {
        REMEMBERED.clear();
    }

    private static List<CargoHoldBlockEntity> scan(ServerLevel level, LoadedServerShip ship) {
        List<CargoHoldBlockEntity> found = new ArrayList<>();
        AABBic box = ship.getShipAABB();
        // With a null box, an empty list is returned, and find() caches it.
        if (box == null) {
            return found;
        }
        // ">> 4" turns block coordinates into chunk coordinates, so block 35 falls in chunk 2 and
        // block -1 in chunk -1.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // Null chunks are skipped, so holds in them are not found by this scan.
                if (chunk == null) {
                    continue;
                }
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                    BlockPos at = entry.getKey();
                    // A chunk reaches past the ship box, so each hold's position is also checked
                    // against the box bounds.
                    if (entry.getValue() instanceof CargoHoldBlockEntity hold
                            && at.m_123341_() >= box.minX() && at.m_123341_() <= box.maxX()
                            && at.m_123342_() >= box.minY() && at.m_123342_() <= box.maxY()
                            && at.m_123343_() >= box.minZ() && at.m_123343_() <= box.maxZ()) {
                        found.add(hold);
                    }
                }
            }
        }
        return found;
    }

    /**
     * 貨物庫を Y・X・Z の順に並べ、先頭 MAX_HOLDS 個を一つの受け口に束ねる。
     * 渡された並びに関わらず、同じ貨物庫なら同じスロット順になる。
     */
    public static IItemHandlerModifiable combined(List<CargoHoldBlockEntity> holds) {
        List<CargoHoldBlockEntity> sorted = new ArrayList<>(holds);
        sorted.sort(Comparator
                .comparingInt((CargoHoldBlockEntity hold) -> hold.m_58899_().m_123342_())
                .thenComparingInt(hold -> hold.m_58899_().m_123341_())
                .thenComparingInt(hold -> hold.m_58899_().m_123343_()));

        // Only the first MAX_HOLDS in sorted order are used. With 15 holds, the last three by Y,
        // then X, then Z are left out.
        int coverable = Math.min(sorted.size(), MAX_HOLDS);
        IItemHandlerModifiable[] handlers = new IItemHandlerModifiable[coverable];
        for (int i = 0; i < handlers.length; i++) {
            handlers[i] = sorted.get(i).getCargo();
        }
        return new CombinedInvWrapper(handlers);
    }

    /** 容量 — 束ねる貨物庫一つにつき 4 */
    public static int capacity(List<CargoHoldBlockEntity> holds) {
        // At most MAX_HOLDS holds count, so 15 holds give the same capacity as 12.
        return Math.min(holds.size(), MAX_HOLDS) * CargoHoldBlockEntity.CAPACITY;
    }

    /** 容量から現在の使用を引いた空き */
    public static int free(List<CargoHoldBlockEntity> holds) {
        // Usage is measured through the combined view and so covers only the capped holds. The
        // result is clamped at zero, so overfilled holds report 0 instead of a negative number.
        return Math.max(0, capacity(holds) - CargoHoldBlockEntity.usedIn(combined(holds), -1));
    }

    /**
     * volume 分の空きがあり、かつ空いたスロットがあるか。
     */
    public static boolean fits(List<CargoHoldBlockEntity> holds, int volume) {
        // A load needs both enough volume and at least one empty slot in the combined view.
        if (free(holds) < volume) {
            return false;
        }
        IItemHandlerModifiable room = combined(holds);
        for (int slot = 0; slot < room.getSlots(); slot++) {
            if (room.getStackInSlot(slot).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /** 最初の空いたスロットへ積む */
    public static boolean load(List<CargoHoldBlockEntity> holds, ItemStack cargo) {
        Contract contract = CargoItem.contract(cargo);
        // A stack without a contract is refused. The volume checked comes from its contract.
        if (contract == null || !fits(holds, CargoHoldBlockEntity.volume(contract))) {
            return false;
        }

        IItemHandlerModifiable room = combined(holds);
        for (int slot = 0; slot < room.getSlots(); slot++) {
            if (room.getStackInSlot(slot).m_41619_()) {
                // The whole stack goes into the first empty slot in sorted order, so the lowest
                // hold fills first.
                room.setStackInSlot(slot, cargo);
                // Every hold is marked changed, not only the one written.
                holds.forEach(BlockEntity::m_6596_);
                return true;
            }
        }
        return false;
    }

    /** 条件に合う荷を取り除き、その数を返す */
    public static int purge(List<CargoHoldBlockEntity> holds, Predicate<Contract> drop) {
        IItemHandlerModifiable room = combined(holds);
        int gone = 0;
        for (int slot = 0; slot < room.getSlots(); slot++) {
            Contract contract = CargoItem.contract(room.getStackInSlot(slot));
            // Empty or non-cargo slots give a null contract and are kept.
            if (contract != null && drop.test(contract)) {
                room.setStackInSlot(slot, ItemStack.f_41583_);
                gone++;
            }
        }
        if (gone > 0) {
            holds.forEach(BlockEntity::m_6596_);
        }
        return gone;
    }

    /** 空でない荷を貨物庫の並び順に集める。 */
    public static List<ItemStack> contents(List<CargoHoldBlockEntity> holds) {
        List<ItemStack> out = new ArrayList<>();
        // Walks every given hold in the caller's order, without the sort or the MAX_HOLDS cap that
        // combined() applies.
        for (CargoHoldBlockEntity hold : holds) {
            ItemStackHandler slots = hold.getCargo();
            for (int slot = 0; slot < slots.getSlots(); slot++) {
                ItemStack stack = slots.getStackInSlot(slot);
                if (!stack.m_41619_()) {
                    out.add(stack);
                }
            }
        }
        return out;
    }
}
