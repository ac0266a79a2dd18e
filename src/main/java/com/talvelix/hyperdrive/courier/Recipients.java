/*
 * Every 20 server ticks, works out for each player which villagers should receive the cargo they
 * carry, tells the client, and makes those villagers glow. Each pass first removes voided cargo,
 * then resolves recipients for inventory stacks and for cargo in the holds of berthed ships. A
 * recipient is fixed on the stack only once the player is within 96 blocks of the destination, and
 * a villager of the story's profession may be summoned. Packets go out only when a player's result
 * changes. GLOWING and SENT are static state that clear resets. onDeath clears the dead villager's
 * personal request and fails contracts that named it as recipient.
 */
package com.talvelix.hyperdrive.courier;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.VillagerInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.menu.DeliveryMenu;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RecipientsPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 運んでいる依頼の受け取り人を決めてクライアントに知らせ、その村人を光らせる。
 */
public final class Recipients {

    private Recipients() {}

    /** 見回す間隔（ティック）。 */
    private static final int INTERVAL = 20;

    /** 個人的な依頼を湧かせに行く間隔（ティック）。 */
    private static final int SEED_INTERVAL = 100;

    /** 取り消された依頼の荷を手持ちと貨物室から消す。 */
    private static void discard(ServerLevel level, ServerPlayer player) {
        // hasVoided is checked first so the inventory and holds are scanned only when some
        // contract has been voided.
        ContractBoard board = ContractBoard.get(level);
        if (!board.hasVoided()) {
            return; // 取り消された依頼が無ければ何もしない
        }
        int gone = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            Contract c = CargoItem.contract(inv.m_8020_(i));
            if (c != null && board.isVoided(c.id())) {
                // The slot is replaced with the empty stack rather than shrunk, so the whole stack
                // goes.
                inv.m_6836_(i, ItemStack.f_41583_);
                gone++;
            }
        }
        for (Berth.Candidate berth : Berth.candidates(level, player.m_20183_(), 0, false)) {
            // purge returns how many entries it removed from the berthed holds, added to the
            // inventory count.
            gone += CargoHolds.purge(berth.holds(), c -> board.isVoided(c.id()));
        }
        // The menu call and the chat message happen only when at least one stack was removed.
        if (gone > 0) {
            player.f_36096_.m_38946_();
            player.m_213846_(Component.m_237110_("hyperdrive.msg.cargo_void", gone));
        }
    }

    /** 村人が死んだら、その人の個人的な依頼を消し、受け取り人になっていた依頼を失敗にする。 */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Villager dead)
                || !(dead.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ContractBoard board = ContractBoard.get(level);
        board.clearPersonal(dead.m_20148_());
        // 失敗にした依頼の持ち主は評判を落とし、居れば知らせる
        for (Map.Entry<UUID, Contract> lost : board.failByRecipient(level, dead.m_20148_())) {
            // Fame is lowered even when the owner is offline; the returned value is shown in the
            // message.
            int fame = board.addFame(lost.getKey(), false);
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(lost.getKey());
            HyperdriveMod.LOGGER
                    .info("受取人が死んだため依頼 #{} を失敗にした", lost.getValue().id());
            if (owner != null) {
                owner.m_213846_(Component.m_237110_("hyperdrive.msg.recipient_dead",
                        Component.m_237115_(Stories.title(lost.getValue().story())), fame));
            }
        }
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        // The sweep runs only when the tick count divides by INTERVAL, so at most once every 20
        // ticks.
        if (server == null || server.m_129921_() % INTERVAL != 0) {
            return;
        }
        Set<UUID> lit = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                // Both checks must pass, so seeding happens on every fifth sweep: ticks 0, 100 and
                // 200 seed, while 20 through 80 only resolve.
                if (server.m_129921_() % SEED_INTERVAL == 0) {
                    PersonalRequests.ensure(level, player);
                }
                Resolved found = resolve(level, player);
                lit.addAll(found.shown());
                announce(level, player, found);
            }
        }
        // Lit villagers from all players in all levels are gathered first, so a villager shown to
        // any player stays lit.
        glow(server, lit);
    }

    /** 光らせる村人を切り替える。 */
    private static void glow(MinecraftServer server, Set<UUID> lit) {
        // The copy allows removal from GLOWING during the loop.
        for (UUID id : new ArrayList<>(GLOWING)) {
            if (lit.contains(id)) {
                continue;
            }
            Villager villager = find(server, id);
            if (villager == null) {
                // An unloaded villager stays in GLOWING so it can be turned off on a later sweep.
                continue; // 読み込まれていなければ次の機会に
            }
            villager.m_146915_(false);
            GLOWING.remove(id);
        }
        for (UUID id : lit) {
            Villager villager = find(server, id);
            if (villager == null) {
                continue;
            }
            // Set again on every sweep, which also covers villagers that were unloaded when first
            // lit.
            villager.m_146915_(true);
            GLOWING.add(id);
        }
    }

    private static final Set<UUID> GLOWING = new HashSet<>();

    @Nullable
    private static Villager find(MinecraftServer server, UUID id) {
        // Every level is searched because a recipient's UUID does not say which level it is in.
        for (ServerLevel world : server.m_129785_()) {
            net.minecraft.world.entity.Entity e = world.m_8791_(id);
            if (e instanceof Villager villager) {
                return villager;
            }
        }
        return null; // 読み込まれていない
    }

    /** 終わったら消す（グローは村人の NBT に乗るので剥がさないと残る）。 */
    public static void clear() {
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (UUID id : GLOWING) {
                Villager villager = find(server, id);
                if (villager != null) {
                    villager.m_146915_(false);
                }
            }
        }
        // Clearing SENT makes the next sweep resend every player's state.
        GLOWING.clear();
        SENT.clear();
    }

    /** 光らせる受け取り人・依頼主・案内。変わらない限りパケットは送らない。 */
    private record Resolved(List<UUID> shown, List<UUID> requests, RecipientsPacket.Hint hint) {}

    private static Resolved resolve(ServerLevel level, ServerPlayer player) {
        discard(level, player);
        List<UUID> shown = new ArrayList<>();
        boolean unload = false;
        boolean inHand = false;
        boolean approach = false;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            Contract c = CargoItem.contract(stack);
            if (c != null) {
                // Marks an unofficial cargo item carried by the player; its recipient is still
                // added to shown, unlike unofficial cargo in a hold.
                if (c.unofficial()) {
                    inHand = true; // 手持ちに非公式の荷がある
                }
                UUID target = resolveOne(level, player, stack);
                if (target != null) {
                    shown.add(target);
                }
            }
        }
        // 停泊中の船の貨物室の荷
        List<Berth.Candidate> berths = Berth.candidates(level, player.m_20183_(), 0, false);
        for (Berth.Candidate berth : berths) {
            for (ItemStack stack : CargoHolds.contents(berth.holds())) {
                Contract c = CargoItem.contract(stack);
                if (c == null) {
                    continue;
                }
                UUID target = resolveOne(level, player, stack);
                // 受け取り人と高さが離れすぎている
                approach |= target != null && tooHigh(level, player, target);
                if (c.unofficial()) {
                    // Unofficial cargo in a hold never lights its recipient; it only feeds the
                    // UNLOAD hint.
                    unload |= target != null;
                } else if (target != null) {
                    shown.add(target);
                }
            }
        }
        RecipientsPacket.Hint hint = RecipientsPacket.Hint.NONE;
        // APPROACH wins over UNLOAD, and UNLOAD is shown only while the player has no unofficial
        // cargo in their inventory.
        if (approach) {
            hint = RecipientsPacket.Hint.APPROACH; // 高さの案内を先に出す
        } else if (unload && !inHand) {
            hint = RecipientsPacket.Hint.UNLOAD;
        }
        // Personal request holders are listed only while at least one berth is found around the
        // player.
        return new Resolved(shown, PersonalRequests.nearby(level, player, !berths.isEmpty()), hint);
    }

    /** 受け取り人との高さの差が大きすぎるか。 */
    private static boolean tooHigh(ServerLevel level, ServerPlayer player, UUID target) {
        // False when the target is not loaded in this level, so no height hint is given then.
        return level.m_8791_(target) instanceof Villager villager
                && Math.abs(player.m_20186_() - villager.m_20186_()) > 20.0;
    }

    private static void announce(ServerLevel level, ServerPlayer player, Resolved found) {
        Resolved before = SENT.get(player.m_20148_());
        // All three parts must match the last sent state for the packet to be skipped.
        if (before != null && before.shown().equals(found.shown())
                && before.requests().equals(found.requests()) && before.hint() == found.hint()) {
            return;
        }
        SENT.put(player.m_20148_(), found);
        PacketHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RecipientsPacket(found.shown(), found.requests(), found.hint()));
    }

    private static final Map<UUID, Resolved> SENT = new HashMap<>();

    public static void forget(UUID player) {
        SENT.remove(player);
    }

    /**
     * スタックの受け取り人の ID。決まっていなければ、行き先の近くに来た時に決めて書き込む。
     */
    @Nullable
    private static UUID resolveOne(ServerLevel level, ServerPlayer player,
                                   ItemStack stack) {
        Contract contract = CargoItem.contract(stack);
        if (contract == null) {
            return null;
        }
        UUID known = CargoItem.recipient(stack);
        // A stored recipient is reported to the board again on every sweep.
        if (known != null) {
            ContractBoard.get(level).noteRecipient(contract.id(), known);
            return known;
        }
        // 別の次元なら決めない
        if (!level.m_46472_().m_135782_().toString().equals(contract.dimension())) {
            return null;
        }
        // 行き先から 96 ブロック以内に来るまで決めない
        double dx = player.m_20185_() - contract.x();
        double dz = player.m_20189_() - contract.z();
        // Only horizontal distance counts: dx 60 and dz 80 give 100, which is past 96, so the
        // recipient is not chosen yet.
        if (dx * dx + dz * dz > 96.0 * 96.0) {
            return null;
        }
        UUID chosen = pick(level, contract);
        if (chosen != null) {
            // Written to the stack, so later sweeps take the early return above and the choice
            // stays fixed.
            CargoItem.setRecipient(stack, chosen);
            ContractBoard.get(level).noteRecipient(contract.id(), chosen);
        }
        return chosen;
    }

    /** 両手の荷の受け取り人を決める。 */
    private static void resolveHeld(ServerLevel level, ServerPlayer player) {
        for (ItemStack stack : List.of(
                player.m_21205_(), player.m_21206_())) {
            Contract contract = CargoItem.contract(stack);
            if (contract == null || CargoItem.recipient(stack) != null
                    || !level.m_46472_().m_135782_().toString().equals(contract.dimension())) {
                continue;
            }
            double dx = player.m_20185_() - contract.x();
            double dz = player.m_20189_() - contract.z();
            if (dx * dx + dz * dz > 96.0 * 96.0) {
                continue;
            }
            UUID chosen = pick(level, contract);
            if (chosen != null) {
                CargoItem.setRecipient(stack, chosen);
            }
        }
    }

    private static UUID pick(ServerLevel level, Contract contract) {
        // The box spans the level's full build height and DeliveryMenu.RANGE on each side of the
        // destination.
        AABB box = new AABB(
                contract.x() - DeliveryMenu.RANGE, level.m_141937_(), contract.z() - DeliveryMenu.RANGE,
                contract.x() + DeliveryMenu.RANGE, level.m_151558_(), contract.z() + DeliveryMenu.RANGE);
        // Villagers for which m_6162_ is true, freight brokers and inspectors are dropped, and the
        // rest are sorted by UUID so the same set always gives the same order.
        List<Villager> villagers = level.m_45976_(
                Villager.class, box).stream()
                .filter(v -> !v.m_6162_())
                .filter(v -> v.m_7141_().m_35571_()
                        != VillagerInit.FREIGHT_BROKER.get()
                        && v.m_7141_().m_35571_()
                        != VillagerInit.INSPECTOR.get())
                .sorted(Comparator.comparing(Villager::m_20148_))
                .toList();
        // 物語に合う職の村人を優先する。どの一人にするかは依頼 ID で決まる位置
        Stories.Story story = Stories.byId(contract.story());
        VillagerProfession wanted = Stories.profession(story);
        if (wanted != null) {
            List<Villager> matching = villagers.stream()
                    .filter(v -> v.m_7141_().m_35571_() == wanted)
                    .toList();
            if (!matching.isEmpty()) {
                // floorMod keeps the index non-negative for any contract id: id 7 with 3 matching
                // villagers picks index 1.
                return matching.get(Math.floorMod(contract.id(), matching.size())).m_20148_();
            }
            // 合う職の村人が居なければ呼び寄せる
            Villager summoned =
                    summon(level, contract, villagers, wanted);
            if (summoned != null) {
                return summoned.m_20148_();
            }
        }

        // Reached when the story has no profession or summoning failed; then any remaining
        // villager is picked by the same id rule.
        if (villagers.isEmpty()) {
            return null;
        }
        int index = Math.floorMod(contract.id(), villagers.size());
        return villagers.get(index).m_20148_();
    }

    /**
     * 指定の職の村人を一人呼び寄せる。場所は近くの村人の足元か、行き先の地表。
     * 読み込まれていない場所なら呼ばずに null。
     */
    private static Villager summon(ServerLevel level, Contract contract, List<Villager> villagers,
            VillagerProfession profession) {
        BlockPos at;
        if (!villagers.isEmpty()) {
            // Spawns at the block position of the first villager in UUID order.
            at = villagers.get(0).m_20183_();
        } else {
            // With no villagers, the surface height at the destination column comes from the
            // MOTION_BLOCKING_NO_LEAVES heightmap.
            at = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(contract.x(), 0, contract.z()));
        }
        // Returns null without spawning when the spot is not loaded.
        if (!level.m_46749_(at)) {
            return null;
        }
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) {
            return null;
        }
        villager.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360.0F, 0.0F);
        villager.m_6518_(level, level.m_6436_(at), MobSpawnType.MOB_SUMMONED, null, null);
        // The villager type comes from the biome at the spawn spot, and the profession is set with
        // level 1.
        villager.m_34375_(villager.m_7141_().m_35567_(VillagerType.m_204073_(level.m_204166_(at)))
                .m_35565_(profession).m_35561_(1));
        villager.m_35546_(1);
        level.m_7967_(villager);
        HyperdriveMod.LOGGER.debug("受取人を呼んだ: {} @({}, {}, {})",
                profession, at.m_123341_(), at.m_123342_(), at.m_123343_());
        return villager;
    }
}
