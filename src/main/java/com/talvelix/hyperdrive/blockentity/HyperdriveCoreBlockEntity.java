/*
 * A ship's hyperdrive core, holding a one-slot fuel input, an internal fuel counter and five
 * one-item part slots. Fuel placed in the slot is absorbed straight into the counter, up to
 * capacity. Jumps wear parts by adding durability damage, scaled by each part's grade. Every
 * change runs through m_6596_, which on the server recomputes the WEAR property of the block state
 * from part condition. Saving writes the fuel slot, the counter and the parts; loading also
 * accepts a wider part layout and then absorbs any fuel left in the slot.
 */
package com.talvelix.hyperdrive.blockentity;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.block.HyperdriveCoreBlock;
import com.talvelix.hyperdrive.init.BlockEntityInit;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.ship.CoreParts;
import com.talvelix.hyperdrive.ship.HyperdriveAttachment;
import com.talvelix.hyperdrive.ship.PartSpec;
import com.talvelix.hyperdrive.ship.RepairSession;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

public class HyperdriveCoreBlockEntity extends BlockEntity {

    public HyperdriveCoreBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.HYPERDRIVE_CORE.get(), pos, state);
    }

    /**
     * このコアの摩耗段階（0=OK / 1=worn / 2=critical / 3=dead）。
     * BlockState の WEAR プロパティが真実で、サーバー側で現在のパーツ状態を見て
     * computeWearGrade から同期する。
     */
    public int wearGrade() {
        // Falls back to WEAR_OK when the current state has no WEAR property, so callers always get
        // a grade.
        BlockState state = this.m_58900_();
        return state.m_61138_(HyperdriveCoreBlock.WEAR) ? state.m_61143_(HyperdriveCoreBlock.WEAR) : WEAR_OK;
    }

    /** 必須部品の欠品・破損があれば DEAD、なければ修理難度から WEAR 段階を決める。 */
    private int computeWearGrade() {
        // A missing or broken required part overrides everything else. Otherwise the value from
        // RepairSession.difficulty is used directly as the WEAR value.
        if (CoreParts.missingRequired(this) || CoreParts.brokenRequired(this))
            return WEAR_DEAD;
        return RepairSession.difficulty(this);
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // 摩耗段階をサーバー側で State に同期する。
        if (f_58857_ != null && !f_58857_.f_46443_ && f_58857_.m_46749_(m_58899_())) {
            BlockState state = this.m_58900_();
            if (!state.m_61138_(HyperdriveCoreBlock.WEAR))
                return;

            // Skips the sync when the block at this position is no longer this block, so the WEAR
            // value is never written onto a different block.
            if (!f_58857_.m_8055_(m_58899_()).m_60713_(state.m_60734_()))
                return;
            int now = computeWearGrade();
            if (state.m_61143_(HyperdriveCoreBlock.WEAR) != now) {
                // The state is written only when the grade actually changed. Flag 2 sends the new
                // state to clients without neighbour updates.
                f_58857_.m_7731_(m_58899_(), state.m_61124_(HyperdriveCoreBlock.WEAR, now), 2);
            }
        }
    }

    // ---- 燃料スロット (単スロット) ----
    private final ItemStackHandler fuel = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // drainSlot itself calls setStackInSlot, which lands back here. Its draining flag
            // stops that nested call from absorbing a second time.
            m_6596_();
            drainSlot(true);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only FUEL_TAG items are accepted. A dense item must also carry FUEL_TAG to be
            // inserted at all.
            return stack.m_204117_(FUEL_TAG);
        }
    };

    public static final TagKey<Item> FUEL_TAG = ItemTags.create(
            new ResourceLocation("hyperdrive", "jump_fuel"));

    public static final TagKey<Item> DENSE_FUEL_TAG = ItemTags.create(
            new ResourceLocation("hyperdrive", "dense_jump_fuel"));

    /**
     * Fuel is counted in units: a pearl-type item is 4 units, a dense item 16, and the counter
     * holds at most 64 (16 pearls or 4 dense items).
     */
    public static final int PEARL_VALUE = 4;
    public static final int DENSE_VALUE = 16;
    public static final int FUEL_CAPACITY = 64;

    public static int fuelValue(ItemStack stack) {
        // Any accepted item without DENSE_FUEL_TAG counts as a plain pearl.
        return stack.m_204117_(DENSE_FUEL_TAG) ? DENSE_VALUE : PEARL_VALUE;
    }

    public static int capacityInPearls() {
        return FUEL_CAPACITY / PEARL_VALUE;
    }

    public static int coaxiumInPearls() {
        return DENSE_VALUE / PEARL_VALUE;
    }

    private int fuelStored;
    private boolean draining;

    private void drainSlot() {
        // The silent variant, used after consuming fuel and after loading.
        drainSlot(false);
    }

    private void drainSlot(boolean announce) {
        if (draining)
            return;
        ItemStack stack = fuel.getStackInSlot(0);
        if (stack.m_41619_())
            return;
        int unit = fuelValue(stack);
        // Only whole items that fit are taken. With 50 stored, (64-50)/4 = 3 pearls are absorbed,
        // leaving 62. A dense item needs 16 free units, so (64-50)/16 = 0 and nothing moves.
        int items = Math.min(stack.m_41613_(), (FUEL_CAPACITY - fuelStored) / unit);
        if (items <= 0)
            return;

        // Shrinks a copy rather than the stack the handler holds, then replaces the slot through
        // setStackInSlot so the handler's change hook runs.
        ItemStack left = stack.m_41777_();
        left.m_41774_(items);

        // The finally block clears the flag even if the update throws, so later inserts are not
        // blocked for good.
        draining = true;
        try {
            fuelStored += items * unit;
            fuel.setStackInSlot(0, left.m_41619_() ? ItemStack.f_41583_ : left);
            m_6596_();
        } finally {
            draining = false;
        }

        // The insert sound plays only for slot changes on the server, never for silent drains.
        if (announce && f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_5594_(null, f_58858_, SoundInit.FUEL_INSERT.get(), SoundSource.BLOCKS, 0.7f, 1.0f);
        }
    }

    /**
     * Only the fuel handler is exposed as a capability, so automation can insert fuel but cannot
     * touch the parts.
     */
    private final LazyOptional<IItemHandler> fuelCapability = LazyOptional.of(() -> fuel);

    // ---- 5部品 ----
    private final ItemStackHandler parts = new ItemStackHandler(PART_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // PartSpec.fits decides which part type belongs in each slot index.
            return HyperdriveCoreBlockEntity.accepts(slot, stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1; // 1スロット1個
        }
    };

    // コアの摩耗段階（BlockState の WEAR 値）
    public static final int WEAR_OK = 0;
    public static final int WEAR_WORN = 1;
    public static final int WEAR_CRITICAL = 2;
    public static final int WEAR_DEAD = 3;

    public static final int PART_SLOTS = 5;
    public static final int SLOT_MOTIVATOR = 0;
    public static final int SLOT_HORIZONTAL_BOOSTER = 1;
    public static final int SLOT_ALLUVIAL_DAMPER = 2;
    public static final int SLOT_NAVICOMPUTER = 3;
    public static final int SLOT_FUEL_REGULATOR = 4;
    /**
     * In the wider saved layout, the fuel regulator sits at index 7 instead of 4.
     */
    private static final int OLD_FUEL_REGULATOR = 7; // 旧レイアウトでの燃料レギュレータのスロット

    public ItemStackHandler getFuel() {
        return fuel;
    }

    public ItemStackHandler getParts() {
        return parts;
    }

    /** パーツ読み込み（スロット数の多い旧レイアウトの保存も互換） */
    private void loadParts(CompoundTag tag) {
        // deserializeNBT resizes this scratch handler to the saved size, so the slot count tells
        // the two layouts apart.
        ItemStackHandler saved = new ItemStackHandler();
        saved.deserializeNBT(tag);
        if (saved.getSlots() > PART_SLOTS) {
            // For the wider layout, slots 0 to 3 are copied as is, the regulator comes from index
            // 7, and every other saved slot is dropped.
            for (int i = 0; i < SLOT_FUEL_REGULATOR; i++)
                parts.setStackInSlot(i, saved.getStackInSlot(i));
            parts.setStackInSlot(SLOT_FUEL_REGULATOR, saved.getStackInSlot(OLD_FUEL_REGULATOR));
        } else {
            // For a save of five slots or fewer, only the saved slots are copied. Any slot beyond
            // the saved size keeps its current contents.
            for (int i = 0; i < Math.min(saved.getSlots(), PART_SLOTS); i++)
                parts.setStackInSlot(i, saved.getStackInSlot(i));
        }
    }

    /** 空いている部品スロットにだけ応急品を1つずつ入れる。 */
    public void installSalvaged() {
        // SALVAGED_SLOTS and SALVAGED are parallel arrays matched by index. Occupied slots are
        // left untouched.
        for (int i = 0; i < SALVAGED.length; i++) {
            int slot = SALVAGED_SLOTS[i];
            if (parts.getStackInSlot(slot).m_41619_()) {
                ItemStack part = new ItemStack(SALVAGED[i].get());
                if (part.m_41763_())
                    part.m_41721_(part.m_41776_()); // 応急品は耐久を使い切った状態で入る
                parts.setStackInSlot(slot, part);
            }
        }
        m_6596_();
    }

    /** スロット順は Motivator, BoosterH, Alluvial, Navicomputer, Fuel 応急品。 */
    private static final int[] SALVAGED_SLOTS = new int[] { SLOT_MOTIVATOR, SLOT_HORIZONTAL_BOOSTER, SLOT_ALLUVIAL_DAMPER,
            SLOT_NAVICOMPUTER, SLOT_FUEL_REGULATOR };
    /**
     * Only the registry references are stored here. The items themselves are resolved with get()
     * each time installSalvaged runs.
     */
    private static final RegistryObject<Item>[] SALVAGED = salvaged();

    private static RegistryObject<Item>[] salvaged() {
        // Java cannot create a generic array directly, so a raw array is cast.
        @SuppressWarnings("unchecked")
        RegistryObject<Item>[] items = new RegistryObject[] { ItemInit.MAKESHIFT_MOTIVATOR,
                ItemInit.MAKESHIFT_HORIZONTAL_BOOSTER, ItemInit.MAKESHIFT_ALLUVIAL_DAMPER,
                ItemInit.MAKESHIFT_NAVICOMPUTER, ItemInit.MAKESHIFT_FUEL_REGULATOR };
        return items;
    }

    /** このスロットに装備できる部品か。 */
    public static boolean accepts(int slot, ItemStack stack) {
        return PartSpec.fits(slot, stack);
    }

    // ---- ジャンプ後の影響（効率はティアが決める）----

    private static final int WEAK_SHARE = 2; // 弱っている扱いの残耐久割合（1/5）

    /**
     * コアのモデルはブロックより大きいので、描画判定範囲をブロックの周囲
     * 2ブロックまで広げる。
     */
    @Override
    public AABB getRenderBoundingBox() {
        // The 2-block growth applies on every side, giving a 5 by 5 by 5 box centred on the core.
        return new AABB(m_58899_()).m_82400_(2.0);
    }

    public ItemStack part(int slot) {
        // Returns the stack the handler holds, so callers mutating it bypass onContentsChanged.
        return parts.getStackInSlot(slot);
    }

    /**
     * ジャンプで部品が摩耗する。効能の低いものほど速く傷む
     * （= 効能の高い部品ほど摩耗しにくい）。
     *
     * @param baseAmount 基準となる摩耗量
     * @return true = この摩耗で部品が壊れた
     */
    public boolean wearPart(int slot, int baseAmount) {
        // The amount is scaled by grade first, then applied as raw damage.
        baseAmount = scaled(slot, baseAmount);
        return wearExact(slot, baseAmount);
    }

    /** ティア補正後の摩耗量。 */
    private int scaled(int slot, int baseAmount) {
        // A part with effect 2.0 and base 3 takes ceil(1.5) = 2 damage; with effect 0.5 it takes
        // 6. The result is never below 1.
        double factor = 1.0 / PartSpec.gradeOf(parts.getStackInSlot(slot)).effect();
        return Math.max(1, (int) Math.ceil(baseAmount * factor));
    }

    /** 基準量を素の耐久摩耗として当てる（effect補正なし）。 */
    private boolean wearExact(int slot, int baseAmount) {
        ItemStack stack = parts.getStackInSlot(slot);
        // Empty slots, non-positive amounts and items without durability take no wear and report
        // no break.
        if (stack.m_41619_() || baseAmount <= 0 || !stack.m_41763_())
            return false;
        int max = stack.m_41776_();
        int before = stack.m_41773_();
        // An already broken part returns false, so true is reported only on the jump that breaks
        // it.
        if (before >= max)
            return false;
        stack.m_41721_(Math.min(max, before + baseAmount));
        // Damage is set on the stored stack directly, which fires no handler hook, so the wear
        // grade is resynced by hand.
        m_6596_();
        return stack.m_41773_() >= max;
    }

    /** 部品が装備されていて、まだ使えるか。 */
    public boolean partUsable(int slot) {
        ItemStack stack = parts.getStackInSlot(slot);
        // A part without durability stays usable for as long as it is installed.
        return !stack.m_41619_() && (!stack.m_41763_() || stack.m_41773_() < stack.m_41776_());
    }

    /** 部品が弱っているか。 */
    public boolean partWeak(int slot) {
        ItemStack stack = parts.getStackInSlot(slot);
        if (stack.m_41619_() || !stack.m_41763_())
            return stack.m_41619_(); // 空なら弱い扱い、耐久の無い部品は弱らない
        int left = stack.m_41776_() - stack.m_41773_();
        // With max damage 100, a part is weak at 20 or less remaining. Integer division floors
        // small values: max 7 gives 14/10 = 1.
        return left <= stack.m_41776_() * WEAK_SHARE / 10;
    }

    /**
     * 全部品の摩耗ダメージをクリアして新品に戻す。
     */
    public void restoreParts() {
        boolean changed = false;
        // 5パーツすべて走査
        for (int slot = 0; slot < PART_SLOTS; slot++) {
            ItemStack stack = parts.getStackInSlot(slot);
            if (!stack.m_41619_() && stack.m_41763_() && stack.m_41773_() > 0) {
                // Damage is cleared in place, so m_6596_ must be called afterwards to resync the
                // wear grade. It runs only if some part actually changed.
                stack.m_41721_(0);
                changed = true;
            }
        }
        if (changed)
            m_6596_();
    }

    /** 部品が摩耗限界か。 */
    public boolean partBroken(int slot) {
        ItemStack stack = parts.getStackInSlot(slot);
        return !stack.m_41619_() && stack.m_41763_() && stack.m_41773_() >= stack.m_41776_();
    }

    // ---- 修理セッション (同時に1名まで) ----
    @Nullable
    private UUID repairing;

    public boolean claimRepair(UUID who) {
        // The same player may claim again. A second player is refused until the first releases.
        if (repairing != null && !repairing.equals(who))
            return false;
        repairing = who;
        return true;
    }

    public void releaseRepair(UUID who) {
        // Written as who.equals(repairing) so a null holder is handled; who itself must be
        // non-null. The holder is not saved, so it is lost when the block entity reloads.
        if (who.equals(repairing))
            repairing = null;
    }

    public int fuelCount() {
        return fuelStored;
    }

    public boolean consumeFuel(int amount) {
        // A non-positive request succeeds without changing anything. Too little fuel fails without
        // any partial deduction.
        if (amount <= 0)
            return true;
        if (fuelStored < amount)
            return false;
        fuelStored -= amount;
        m_6596_();
        drainSlot(); // 消費で容量に空きができたら、スロットに残った燃料を始末
        return true;
    }

    public List<ItemStack> takeStoredFuel() {
        List<ItemStack> out = new ArrayList<>();
        // Converts the counter back into items, dense items first. With 62 stored: 3 coaxium (48),
        // leaving 14, which gives 3 of Items.f_42584_ (12). The last 2 units are lost once the
        // counter is zeroed.
        int dense = fuelStored / DENSE_VALUE;
        int rest = fuelStored - dense * DENSE_VALUE;
        if (dense > 0)
            out.add(new ItemStack(ItemInit.COAXIUM.get(), dense));
        int pearls = rest / PEARL_VALUE;
        if (pearls > 0)
            out.add(new ItemStack(Items.f_42584_, pearls));
        fuelStored = 0;
        m_6596_();
        return out;
    }

    public void setStoredFuel(int amount) {
        // The value is clamped to 0 to 64. Fuel waiting in the slot is not absorbed here.
        fuelStored = Math.max(0, Math.min(FUEL_CAPACITY, amount));
        m_6596_();
    }

    // ---- Capability ----
    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction side) {
        // The fuel handler is returned for every side, including a null side.
        if (capability == ForgeCapabilities.ITEM_HANDLER)
            return fuelCapability.cast();
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Lets holders of the fuel capability see that it is gone once the block entity's
        // capabilities are dropped.
        fuelCapability.invalidate();
    }
    // ---- 永続化 ----
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These keys must match the reads in m_142466_.
        tag.m_128365_("Fuel", fuel.serializeNBT());
        tag.m_128405_("FuelStored", fuelStored);
        tag.m_128365_("Parts", parts.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        fuel.deserializeNBT(tag.m_128469_("Fuel"));
        // Falls back to the FuelRemainder key when FuelStored is absent, and to 0 when neither
        // exists.
        fuelStored = tag.m_128441_("FuelStored") ? tag.m_128451_("FuelStored") : tag.m_128451_("FuelRemainder");
        loadParts(tag.m_128469_("Parts"));
        // Absorbs slot fuel that fits after the counter is restored, without playing a sound.
        drainSlot();
    }

    /**
     * ブロックが壊された時に Ship の attachment からコア記録を消す。
     */
    public static void onCoreRemoved(Level level, BlockPos corePos) {
        // Does nothing outside server levels, or when the position belongs to no managed ship.
        if (level instanceof ServerLevel sLevel) {
            LoadedServerShip ship = Ships.managing(sLevel, corePos);
            if (ship == null)
                return;
            HyperdriveAttachment state = ship.getAttachment(HyperdriveAttachment.class);
            // The record is cleared only when it points at this exact position, so a record for
            // another core is kept.
            if (state != null && state.isCoreInstalled() && corePos.equals(state.corePos())) {
                state.clearCore();
                HyperdriveMod.LOGGER.debug("船 #{} のコア記録を解除: {}", ship.getId(), corePos.m_123344_());
            }
        }
    }
}
