/*
 * Starts a one-time raider ambush when a player outside the overworld holds unofficial cargo while
 * standing inside a relay structure's runway box. A server-tick handler polls players every
 * INTERVAL ticks. consider() checks the held stack and the runway, and spawn() places raiders by
 * random tries on the runway floor. After a spawn that places at least one raider, the cargo
 * stack's tag gets the AMBUSHED flag, so later polls skip that stack. blocking() lets other code
 * ask whether raiders carrying TAG are still alive around the same relay.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.worldgen.RelayPiece;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 無許可品の中継所待ち伏せ。密輸品を手に持って中継所の滑走路に入ると、賊が湧く。
 * 一つの荷につき一度だけ起きる。
 */
@Mod.EventBusSubscriber(modid = "hyperdrive")
public final class Ambush {
    private Ambush() {
    }

    /** 待ち伏せで湧いた賊に付ける標。 */
    private static final String TAG = "hyperdrive_ambush";
    private static final String AMBUSHED = "Ambushed";

    /**
     * The check runs only when the server's tick count is a multiple of this. At the usual 20
     * ticks per second, 10 gives two checks a second.
     */
    private static final int INTERVAL = 10;
    /**
     * Raiders wanted for a contract outside the DEEP band. spawn may place fewer if its tries run
     * out.
     */
    private static final int RAIDERS_CROSS = 4;
    /**
     * Raiders wanted for a DEEP-band contract.
     */
    private static final int RAIDERS_DEEP = 6;
    /** プレイヤーからこの距離以内には湧かせない。 */
    private static final double CLEARANCE = 12;
    /**
     * Chance that a raider is the first entity type in spawn's pick, so about 35% of raiders on
     * average. The rest are the second type.
     */
    private static final double VINDICATOR_SHARE = 0.35;
    /**
     * Margin in blocks added on every side of the runway box when blocking() counts surviving
     * raiders.
     */
    private static final double REACH = 48;

    /** 賊に部品を持たせる確率。 */
    private static final double LOOT_CHANCE = 0.25;

    /** 賊が持つ部品。 */
    private static final List<RegistryObject<Item>> OUTLAW = List.of(
            ItemInit.OUTLAW_MOTIVATOR,
            ItemInit.OUTLAW_HORIZONTAL_BOOSTER,
            ItemInit.OUTLAW_ALLUVIAL_DAMPER,
            ItemInit.OUTLAW_NAVICOMPUTER,
            ItemInit.OUTLAW_FUEL_REGULATOR);

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The handler runs once per tick because it acts only in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With a null server there is nothing to check.
        if (server == null || server.m_129921_() % INTERVAL != 0) {
            return;
        }
        // Every loaded level is scanned, and each player in it is checked on their own.
        for (ServerLevel level : server.m_129785_()) {
            // オーバーワールドは対象外。
            if (level.m_46472_() == Level.f_46428_) {
                continue;
            }
            for (ServerPlayer player : level.m_6907_()) {
                consider(level, player);
            }
        }
    }

    /**
     * Each step returns early, so a spawn happens only when unofficial cargo, no earlier ambush
     * and a runway containing the player are all present.
     */
    private static void consider(ServerLevel level, ServerPlayer player) {
        ItemStack cargo = contraband(player);
        // An empty stack means neither hand holds unofficial cargo. A stack already flagged
        // AMBUSHED is skipped, so each stack triggers at most one ambush.
        if (cargo.m_41619_() || ambushed(cargo)) {
            return;
        }
        BoundingBox runway = runway(level, player.m_20183_());
        // The player must be inside the runway box itself, not merely somewhere within the relay
        // structure.
        if (runway == null || !runway.m_71051_(player.m_20183_())) {
            return;
        }
        Contract contract = CargoItem.contract(cargo);
        // A null contract, or any band other than DEEP, gets RAIDERS_CROSS.
        int count = contract != null && contract.band() == Contract.Band.DEEP
                ? RAIDERS_DEEP : RAIDERS_CROSS;
        int spawned = spawn(level, runway, player, count);
        // The flag is written only if at least one raider appeared. If every spawn try failed, the
        // cargo stays eligible and the check repeats on a later poll.
        if (spawned > 0) {
            cargo.m_41784_().m_128379_(AMBUSHED, true);
            player.m_213846_(Component.m_237110_("hyperdrive.msg.ambush", spawned));
            HyperdriveMod.LOGGER.info("中継所で待ち伏せ: {} 人 ({})", spawned, player.m_36316_().getName());
        }
    }

    /**
     * Hands are checked in enum order, main hand first, so the main hand wins when both hold
     * unofficial cargo. The shared empty stack comes back when neither does.
     */
    private static ItemStack contraband(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            Contract contract = CargoItem.contract(stack);
            if (contract != null && contract.unofficial()) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static boolean ambushed(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag counts as not yet ambushed.
        return tag != null && tag.m_128471_(AMBUSHED);
    }

    @Nullable
    private static BoundingBox runway(ServerLevel level, BlockPos at) {
        // A structure start that is not valid means no relay covers this position, and null is
        // returned.
        StructureStart start = level.m_215010_().m_220491_(at, StructureInit.RELAY);
        if (!start.m_73603_()) {
            return null;
        }
        // The runway box is derived through RelayPiece from a position of the structure start's
        // bounding box, so every position inside one relay maps to the same runway.
        return RelayPiece.tunnel(RelayPiece.origin(level, start.m_73601_().m_162394_()));
    }

    /**
     * 一定の確率で賊に部品を持たせる。持たせた部品は必ず落とす。
     */
    private static void loot(Mob raider, RandomSource random) {
        // With LOOT_CHANCE at 0.25, about three calls in four return here without giving anything.
        if (random.m_188500_() >= LOOT_CHANCE) {
            return;
        }
        ItemStack part = new ItemStack(OUTLAW.get(random.m_188503_(OUTLAW.size())).get());
        // Integer division, so a maximum of 250 gives 83.
        part.m_41721_(part.m_41776_() / 3);
        raider.m_8061_(EquipmentSlot.OFFHAND, part);
        // A drop chance of 1.0 on the offhand slot is what makes the part always drop.
        raider.m_21409_(EquipmentSlot.OFFHAND, 1.0f);
    }

    private static int spawn(ServerLevel level, BoundingBox runway, ServerPlayer player, int count) {
        RandomSource random = level.m_213780_();
        int placed = 0;
        // Tries are capped at eight per wanted raider, for example 48 for DEEP. A cramped runway
        // therefore ends the loop with fewer raiders instead of looping forever.
        for (int tries = 0; tries < count * 8 && placed < count; tries++) {
            // Adding a random value in [0, span) to the box minimum keeps each column inside the
            // runway box. The spawn height is one above the box's lowest y.
            int x = runway.m_162395_() + random.m_188503_(runway.m_71056_());
            int z = runway.m_162398_() + random.m_188503_(runway.m_71058_());
            BlockPos at = new BlockPos(x, runway.m_162396_() + 1, z);
            // A spot is rejected unless it and the block above pass the air check, the block below
            // passes the solidity check, and it is at least CLEARANCE from the player. The
            // distance is compared squared, against 144.
            if (!level.m_8055_(at).m_60795_() || !level.m_8055_(at.m_7494_()).m_60795_()
                    || !level.m_8055_(at.m_7495_()).m_60804_(level, at.m_7495_())
                    || at.m_203193_(player.m_20182_()) < CLEARANCE * CLEARANCE) {
                continue;
            }
            EntityType<? extends Mob> type = random.m_188500_() < VINDICATOR_SHARE
                    ? EntityType.f_20493_ : EntityType.f_20513_;
            Mob raider = type.m_20615_(level);
            // A null creation wastes the try, but it still counts toward the cap.
            if (raider == null) {
                continue;
            }
            raider.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                    random.m_188501_() * 360.0f, 0);
            // The spawn setup runs first; the persistence, tag, loot and target are applied after
            // it.
            raider.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
            // 消えないようにし、待ち伏せの賊として印を付ける。
            raider.m_21530_();
            raider.m_20049_(TAG);
            loot(raider, random);
            // The carrier becomes the target before the raider is added to the level, so it
            // appears already hostile to that player.
            raider.m_6710_(player);
            level.m_7967_(raider);
            placed++;
        }
        return placed;
    }

    /**
     * 中継所の周りに待ち伏せの賊が生きていれば、その数を伝える文を返す。いなければ null。
     */
    @Nullable
    public static Component blocking(ServerLevel level, BlockPos near) {
        BoundingBox runway = runway(level, near);
        if (runway == null) {
            return null;
        }
        // Counts living entities that carry TAG within REACH of the runway box. Raiders left from
        // any earlier ambush at this relay also count.
        List<Entity> alive = level.m_6249_((Entity) null, AABB.m_82321_(runway).m_82400_(REACH),
                entity -> entity.m_19880_().contains(TAG) && entity.m_6084_()
                        && entity instanceof LivingEntity);
        return alive.isEmpty() ? null
                : Component.m_237110_("hyperdrive.msg.ambush_blocking", alive.size());
    }
}
