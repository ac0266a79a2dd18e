/*
 * Builds the /hyperdrive Brigadier tree under one root gated on permission level 2. Each executor
 * takes the player, level or position from the command source, calls one member of another class,
 * and reports through ok or fail, which return 1 and 0 as the command result; lines and board
 * reset return a count instead. burst derives a point and facing from the player's view, and
 * voidLayers reaches client-only code through DistExecutor.
 */
package com.talvelix.hyperdrive.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.client.VoidLayers;
import com.talvelix.hyperdrive.config.DebugMode;
import com.talvelix.hyperdrive.courier.ContractBoard;
import com.talvelix.hyperdrive.courier.Inspection;
import com.talvelix.hyperdrive.courier.PersonalRequests;
import com.talvelix.hyperdrive.courier.VillageTerminals;
import com.talvelix.hyperdrive.jump.JumpSequencer;
import com.talvelix.hyperdrive.ship.RepairSession;
import com.talvelix.hyperdrive.ship.repair.RepairKind;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * /hyperdrive: debug subcommands, one for each member written for them. Each prints what its
 * member returns. All of them need permission level 2, as the game's own debug commands do.
 */
public final class HyperdriveCommand {

    private HyperdriveCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The repair node is built first so the loop below can attach one child per RepairKind
        // before the whole node joins the root through then(repair).
        LiteralArgumentBuilder<CommandSourceStack> repair = Commands.m_82127_("repair");
        for (RepairKind kind : RepairKind.values()) {
            // 種類ごとの literal なので、知らない名前はディスパッチャが弾く
            repair.then(Commands.m_82127_(kind.key()).executes(ctx -> {
                RepairSession.force(ctx.getSource().m_81375_(), kind);
                return ok(ctx, "次の修理パズルを " + kind.key() + " にした", true);
            }));
        }
        // The root literal is the mod id, and requires() hides every branch below it from sources
        // under permission level 2.
        dispatcher.register(Commands.m_82127_(HyperdriveMod.MOD_ID)
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("debug")
                .executes(ctx -> ok(ctx, "デバッグモード: " + onOff(DebugMode.isEnabled()), false))
                .then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(ctx -> {
                    DebugMode.setEnabled(BoolArgumentType.getBool(ctx, "on"));
                    return ok(ctx, DebugMode.isEnabled()
                        ? "デバッグモードを ON にした (冷却と燃料消費を無効化)" : "デバッグモードを OFF にした", true);
                })))
            .then(Commands.m_82127_("request").executes(ctx -> ok(ctx,
                PersonalRequests.force(ctx.getSource().m_81372_(), ctx.getSource().m_81375_()), true)))
            .then(Commands.m_82127_("terminal").executes(ctx -> {
                // The source position is floored to a block and then treated as the bell position
                // for the terminal attempt.
                BlockPos at = here(ctx);
                VillageTerminals.placeHere(ctx.getSource().m_81372_(), at);
                // 置けたかは返らない（置いた場所はログに出る）
                return ok(ctx, "(" + xyz(at) + ") を鐘とみなして積荷端末の設置を試みた", true);
            }))
            .then(Commands.m_82127_("inspector").executes(ctx -> {
                BlockPos at = here(ctx);
                if (VillageTerminals.placeInspectorHere(ctx.getSource().m_81372_(), at)) {
                    return ok(ctx, "(" + xyz(at) + ") に検査台と検査官を置いた", true);
                }
                return fail(ctx, "(" + xyz(at) + ") の上下 3 ブロックに置ける足場が無い");
            }))
            .then(Commands.m_82127_("inspection").executes(ctx ->
                lines(ctx, Inspection.describe(ctx.getSource().m_81372_(), ctx.getSource().m_81375_()))))
            .then(Commands.m_82127_("suspicion")
                .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0f, 1f)).executes(ctx -> {
                    // floatArg(0, 1) rejects values outside 0 to 1 before this runs, so
                    // setSuspicion only ever sees that range.
                    float v = FloatArgumentType.getFloat(ctx, "value");
                    Inspection.setSuspicion(ctx.getSource().m_81375_(), v);
                    return ok(ctx, String.format("疑いを %.2f にした (摘発は起こさない)", v), true);
                })))
            .then(Commands.m_82127_("board")
                .executes(ctx -> {
                    List<String> shelves = ContractBoard.get(ctx.getSource().m_81372_()).describe();
                    // An empty shelf list is a failure with result 0; otherwise each shelf line is
                    // sent and the result is their count.
                    return shelves.isEmpty() ? fail(ctx, "棚が無い") : lines(ctx, shelves);
                })
                .then(Commands.m_82127_("reset").executes(ctx -> {
                    // The removed count is both printed and returned as the command result, so a
                    // board with no shelves returns 0.
                    int n = ContractBoard.get(ctx.getSource().m_81372_()).reset();
                    ok(ctx, "棚を " + n + " 個消した (名声と受けた依頼は残る)", true);
                    return n;
                }))
                .then(Commands.m_82127_("fame")
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, ContractBoard.FAME_MAX)).executes(ctx -> {
                        // The argument type limits the value to 0 through FAME_MAX; the reply
                        // prints what setFame returns for the player's UUID, not the raw argument.
                        ServerPlayer player = ctx.getSource().m_81375_();
                        int now = ContractBoard.get(ctx.getSource().m_81372_())
                            .setFame(player.m_20148_(), IntegerArgumentType.getInteger(ctx, "value"));
                        return ok(ctx, "名声を " + now + " にした", true);
                    }))))
            .then(repair)
            .then(Commands.m_82127_("interdiction")
                .executes(ctx -> ok(ctx, "拿捕の強制: " + onOff(JumpSequencer.FORCE_INTERDICTION), false))
                .then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(ctx -> {
                    // The flag is a static field, shared by the whole server rather than held per
                    // player.
                    JumpSequencer.FORCE_INTERDICTION = BoolArgumentType.getBool(ctx, "on");
                    return ok(ctx, JumpSequencer.FORCE_INTERDICTION
                        ? "拿捕の強制を ON にした (どの跳躍も拿捕を仕掛けられる)" : "拿捕の強制を OFF にした", true);
                })))
            .then(Commands.m_82127_("burst")
                .then(Commands.m_82129_("arrival", BoolArgumentType.bool())
                    .executes(ctx -> burst(ctx, JumpSequencer.defaultFrontalRadius()))
                    .then(Commands.m_82129_("radius", FloatArgumentType.floatArg(0f))
                        .executes(ctx -> burst(ctx, FloatArgumentType.getFloat(ctx, "radius"))))))
            .then(Commands.m_82127_("lastship").executes(ctx -> {
                // A null id means no jump is recorded for this player and gives a failure with
                // result 0.
                Long id = JumpSequencer.lastJumpedShipId(ctx.getSource().m_81375_());
                return id == null ? fail(ctx, "まだ跳んだ船が無い") : ok(ctx, "最後に跳んだ船: #" + id, false);
            }))
            .then(Commands.m_82127_("void")
                .executes(ctx -> voidLayers(ctx, null, false))
                .then(Commands.m_82129_("layer", StringArgumentType.word())
                    .then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(ctx ->
                        voidLayers(ctx, StringArgumentType.getString(ctx, "layer"), BoolArgumentType.getBool(ctx, "on")))))));
    }

    /** 視線の先 16 ブロックで、視線の向きに破裂させる（輪を正面から見られる） */
    private static int burst(CommandContext<CommandSourceStack> ctx, double radius) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Player rotations are in degrees; Math.sin and Math.cos need radians.
        double yaw = Math.toRadians(player.m_146908_());
        double pitch = Math.toRadians(player.m_146909_());
        // Unit view vector from yaw and pitch: yaw 0, pitch 0 gives (0, 0, 1); yaw 90 gives (-1,
        // 0, 0); pitch -90, looking straight up, gives (0, 1, 0).
        Vector3d dir = new Vector3d(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 pos = ctx.getSource().m_81371_();
        // fma adds 16 times dir to the source position: from (0, 64, 0) facing (0, 0, 1) the burst
        // lands at (0, 64, 16).
        Vector3d at = new Vector3d(pos.f_82479_, pos.f_82480_, pos.f_82481_).fma(16.0, dir);
        boolean arrival = BoolArgumentType.getBool(ctx, "arrival");
        JumpSequencer.debugBurst(ctx.getSource().m_81372_(), at, dir, arrival, radius);
        return ok(ctx, String.format("%sのバーストを (%.1f, %.1f, %.1f) に出した 半径 %.1f",
            arrival ? "到着" : "出発", at.x, at.y, at.z, radius), false);
    }

    /**
     * VoidLayers lives on the client. In an integrated server the client shares the process, so
     * DistExecutor reaches it; on a dedicated server nothing runs and the answer stays null.
     */
    private static int voidLayers(CommandContext<CommandSourceStack> ctx, @Nullable String layer, boolean on) {
        // One-element arrays let the lambda hand results back, since it can only capture
        // effectively final locals.
        String[] state = new String[1];
        // known starts true, so a call with no layer, which only describes, passes the
        // unknown-layer check.
        boolean[] known = {true};
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (layer != null) known[0] = VoidLayers.set(layer, on);
            state[0] = VoidLayers.describe();
        });
        // state still null means the client block never ran; this check comes first, so on a
        // dedicated server a bad layer name also reports the missing client.
        if (state[0] == null) return fail(ctx, "クライアントが無い (専用サーバーでは描画の層を切り替えられない)");
        if (!known[0]) return fail(ctx, "知らない層: " + layer + " (shell, tunnel, starline, all)");
        // Broadcast only when a layer was switched; a plain query replies to the caller alone.
        return ok(ctx, "虚空の層: " + state[0], layer != null);
    }

    private static int lines(CommandContext<CommandSourceStack> ctx, List<String> lines) {
        // Every line is sent without broadcast; the result is the line count, so an empty list
        // sends nothing and returns 0.
        for (String line : lines) ok(ctx, line, false);
        return lines.size();
    }

    private static BlockPos here(CommandContext<CommandSourceStack> ctx) {
        Vec3 pos = ctx.getSource().m_81371_();
        // Each coordinate is floored: (-0.5, 64.2, 3.9) becomes (-1, 64, 3).
        return BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    private static String xyz(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    private static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    private static int ok(CommandContext<CommandSourceStack> ctx, String text, boolean broadcast) {
        // The text goes in as a supplier, so the component is built only when sent; broadcast lets
        // the source echo it to other operators.
        ctx.getSource().m_288197_(() -> Component.m_237113_(text), broadcast);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> ctx, String text) {
        ctx.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }
}
