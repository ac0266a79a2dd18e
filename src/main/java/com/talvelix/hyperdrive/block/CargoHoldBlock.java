/*
 * A cargo box block with a block entity. Six boolean side properties record which faces touch
 * another box of the same block. When used on the server, a box on a ship opens one combined
 * inventory over every box CargoHolds finds for that ship, while a box on land opens only its own
 * cargo. Placing or removing a box makes CargoHolds forget the ship's record. Removing one also
 * closes menus that cover it and spills its contents. The slot count, capacity and position go
 * both to the server menu and, through the extra buffer, to the client.
 */
package com.talvelix.hyperdrive.block;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.courier.CargoHolds;
import com.talvelix.hyperdrive.menu.CargoHoldMenu;
import com.talvelix.hyperdrive.ship.Ships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;

/**
 * 船に積み込む荷物箱の1ブロック。
 *
 * <p>右クリックで倉庫GUIを開く。船の上なら同じ船の箱をまとめた一つの倉として、陸上ならこの箱だけを開く。
 * 隣の同じ箱と繋がった見た目の継ぎ目はblockstateのプロパティで六面ぶん持つ。
 */
public class CargoHoldBlock extends BaseEntityBlock {
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty EAST  = BlockStateProperties.f_61369_;
    public static final BooleanProperty WEST  = BlockStateProperties.f_61371_;
    public static final BooleanProperty UP    = BlockStateProperties.f_61366_;
    public static final BooleanProperty DOWN  = BlockStateProperties.f_61367_;
    /**
     * Every property that sideOf can return has to be in SIDES, because SIDES defines the state;
     * setting a property the state lacks throws.
     */
    private static final BooleanProperty[] SIDES = {NORTH, SOUTH, EAST, WEST, UP, DOWN};

    /**
     * The switch covers all six Direction constants, so it needs no default branch.
     */
    public static BooleanProperty sideOf(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    public CargoHoldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // 既定は六面とも継ぎ目なし (実際のつながりは設置時に決める)
        BlockState base = this.f_49792_.m_61090_();
        for (BooleanProperty side : SIDES) {
            base = base.m_61124_(side, false);
        }
        this.m_49959_(base);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SIDES);
    }

    /** 置いた位置で、隣に同じ箱があれば最初から繋がった姿で置く。 */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockState state = this.m_49966_();
        // Example: a box placed with existing boxes to its east and west gets EAST and WEST true
        // and the other four faces false.
        for (Direction direction : Direction.values()) {
            BlockState neighbor = ctx.m_43725_().m_8055_(ctx.m_8083_().m_121945_(direction));
            state = state.m_61124_(sideOf(direction), joins(neighbor));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        // Only the face toward the changed neighbour is worked out again; the other five flags
        // stay as they were.
        return state.m_61124_(sideOf(direction), joins(neighbor));
    }

    /** 面ごとに継ぐのは同じ箱どうしだけ。 */
    private boolean joins(BlockState neighbor) {
        // Compares with this exact block instance, so only neighbours of this same registered
        // block count as joined.
        return neighbor.m_60713_(this);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CargoHoldBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client just reports success; all inventory work happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // If there is no box entity here or the player is not a server player, the click is used
        // up and nothing opens.
        if (!(level.m_7702_(pos) instanceof CargoHoldBlockEntity hold)) return InteractionResult.CONSUME;
        if (!(player instanceof ServerPlayer sender)) return InteractionResult.CONSUME;
        ServerLevel serverLevel = (ServerLevel) level;
        // 船の上の箱は、同じ船の箱をまとめて一つの倉として開く
        LoadedServerShip ship = Ships.managing(serverLevel, pos);
        // Ships.managing returns null on land, so the list then holds only this box, which keeps
        // the totes consistent with the single handler that is opened.
        List<CargoHoldBlockEntity> totes = ship == null
            ? List.of(hold) : CargoHolds.find(serverLevel, ship);
        IItemHandlerModifiable opened = ship == null
            ? hold.getCargo() : CargoHolds.combined(totes);
        // The capacity is worked out apart from the slot count: CAPACITY for one box, or
        // CargoHolds.capacity summed over all boxes of the ship.
        int total = ship == null ? CargoHoldBlockEntity.CAPACITY : CargoHolds.capacity(totes);
        // The provider is anonymous so that the menu can capture opened, total, ship and totes as
        // they were worked out above.
        NetworkHooks.openScreen(sender, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237115_("hyperdrive.gui.cargo_hold");
            }
            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player who) {
                return new CargoHoldMenu(id, inventory, opened, total, pos, serverLevel, ship, totes);
            }
        }, buf -> {
            // スロット数、容量、座標の順でクライアントへ送る
            buf.m_130130_(opened.getSlots());
            buf.m_130130_(total);
            buf.m_130064_(pos);
        });
        // The server also uses up the click after opening, so nothing else acts on this use.
        return InteractionResult.CONSUME;
    }

    /** この位置を含む倉庫GUIを開いているプレイヤーの窓を閉じる。 */
    private static void close(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Checks every player in this level and closes only the ones whose open CargoHoldMenu
        // covers pos.
        for (ServerPlayer viewer : serverLevel.m_6907_()) {
            if (viewer.f_36096_ instanceof CargoHoldMenu menu && menu.covers(pos)) {
                viewer.m_6915_();
            }
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // 箱が増えたので船の箱の記録を捨てる
        forget(level, pos);
    }

    private static void forget(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // A box on land has no ship and nothing to forget; a box on a ship makes CargoHolds drop
        // the record stored under that ship's id.
        LoadedServerShip ship = Ships.managing(serverLevel, pos);
        if (ship != null) CargoHolds.forget(ship.getId());
    }

    /**
     * 壊された時・別のブロックに置き換わった時に中身を足元に落とす。ブロックエンティティが消えるので、
     * 落とさないと中の荷物が消滅する。
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // 別のブロックに変わった時だけ反応する
        if (!state.m_60713_(newState.m_60734_())) {
            // Forgetting and closing happen before the contents are spilled and before super runs,
            // so no open menu still covers this position once it is gone.
            forget(level, pos);
            close(level, pos);
        }
        // The block entity is read before super.m_6810_, because that call removes it when the
        // block changes.
        if (!state.m_60713_(newState.m_60734_())
                && level.m_7702_(pos) instanceof CargoHoldBlockEntity hold) {
            // The stacks are copied into a SimpleContainer of the same size because
            // Containers.m_19002_ takes a Container, not an item handler.
            SimpleContainer spill = new SimpleContainer(hold.getCargo().getSlots());
            for (int slot = 0; slot < hold.getCargo().getSlots(); slot++) {
                spill.m_6836_(slot, hold.getCargo().getStackInSlot(slot));
            }
            Containers.m_19002_(level, pos, spill);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
