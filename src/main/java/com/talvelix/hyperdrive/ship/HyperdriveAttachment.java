package com.talvelix.hyperdrive.ship;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talvelix.hyperdrive.jump.JumpPhase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * 船ごとの状態。Valkyrien Skies が hyperdrive:ship_state として Jackson で船と一緒に保存する。
 *
 * <p>Only the getX/setX bean pairs are written, so renaming one changes what saved ships read back.
 * Positions are kept as {x, y, z} arrays and the bow as Direction's 3D index; the BlockPos and
 * Direction views callers use are marked {@link JsonIgnore}.
 */
public class HyperdriveAttachment {

    @Nullable private int[] consoleAt;
    @Nullable private int[] coreAt;
    /** Direction.m_122411_ of the bow, or -1 while the bow is unknown. */
    private int bowSide = -1;
    private List<int[]> thrustersAt = new ArrayList<>();
    /** Read by HyperdriveTransformProvider on the physics thread. */
    private volatile JumpPhase phase = JumpPhase.IDLE;
    private int phaseTicks;
    private double speed;
    private long lastJumpAt;
    private int cooldownTicks;
    private int jumpCount;
    private Trim trim = Trim.DEFAULT;
    private int boostBlocks;
    private boolean boostEnabled;

    public HyperdriveAttachment() {}

    // ---- 航法コンソール ----

    @JsonIgnore
    public boolean isConsoleInstalled() { return consoleAt != null; }

    @Nullable
    public BlockPos consolePos() { return toPos(consoleAt); }

    @JsonIgnore
    public void setConsole(BlockPos pos) { consoleAt = toArray(pos); }

    public void clearConsole() { consoleAt = null; }

    @Nullable
    public int[] getConsoleAt() { return consoleAt; }

    public void setConsoleAt(@Nullable int[] at) { consoleAt = at; }

    // ---- コア ----

    @JsonIgnore
    public boolean isCoreInstalled() { return coreAt != null; }

    @Nullable
    public BlockPos corePos() { return toPos(coreAt); }

    /** HyperdriveCore.install が見つけたコアを記録する */
    @JsonIgnore
    public void setCore(BlockPos pos) { coreAt = toArray(pos); }

    public void clearCore() { coreAt = null; }

    @Nullable
    public int[] getCoreAt() { return coreAt; }

    public void setCoreAt(@Nullable int[] at) { coreAt = at; }

    // ---- 船首 ----

    @JsonIgnore
    public boolean isBowKnown() { return bowSide >= 0; }

    /** Only meaningful while isBowKnown. */
    @JsonIgnore
    public Direction getBowFacing() { return Direction.m_122376_(bowSide); }

    @JsonIgnore
    public void setBow(Direction bow) { bowSide = bow.m_122411_(); }

    public void clearBow() { bowSide = -1; }

    public int getBowSide() { return bowSide; }

    public void setBowSide(int side) { bowSide = side; }

    // ---- 覚えたスラスター ----

    public List<BlockPos> rememberedThrusters() {
        List<BlockPos> out = new ArrayList<>(thrustersAt.size());
        for (int[] at : thrustersAt) out.add(toPos(at));
        return out;
    }

    public void rememberThrusters(List<BlockPos> positions) {
        List<int[]> at = new ArrayList<>(positions.size());
        for (BlockPos pos : positions) at.add(toArray(pos));
        thrustersAt = at;
    }

    public List<int[]> getThrustersAt() { return thrustersAt; }

    public void setThrustersAt(@Nullable List<int[]> at) {
        thrustersAt = at == null ? new ArrayList<>() : at;
    }

    // ---- 跳躍の段階 ----

    /** Not saved: a jump does not outlive its server, so a stopped one must not come back mid-jump. */
    @JsonIgnore
    public JumpPhase getPhase() { return phase; }

    /** 段階を変え、段階内のティックを0に戻す */
    public void beginPhase(JumpPhase next) {
        phase = next;
        phaseTicks = 0;
    }

    public void tickPhase() { phaseTicks++; }

    public int getPhaseTicks() { return phaseTicks; }

    public void setPhaseTicks(int ticks) { phaseTicks = ticks; }

    public double getSpeed() { return speed; }

    public void setSpeed(double speed) { this.speed = speed; }

    // ---- 跳躍の記録 ----

    public long getLastJumpAt() { return lastJumpAt; }

    public void setLastJumpAt(long at) { lastJumpAt = at; }

    public int getCooldownTicks() { return cooldownTicks; }

    public void setCooldownTicks(int ticks) { cooldownTicks = ticks; }

    public int getJumpCount() { return jumpCount; }

    public void setJumpCount(int count) { jumpCount = count; }

    // ---- 配分器と加速器 ----

    public Trim getTrim() { return trim; }

    public void setTrim(@Nullable Trim trim) { this.trim = trim == null ? Trim.DEFAULT : trim; }

    /** 船に載っている加速器の数（BoostTicker が数え直す） */
    public int getBoostBlocks() { return boostBlocks; }

    public void setBoostBlocks(int blocks) { boostBlocks = blocks; }

    public boolean isBoostEnabled() { return boostEnabled; }

    public void setBoostEnabled(boolean enabled) { boostEnabled = enabled; }

    @Nullable
    private static BlockPos toPos(@Nullable int[] at) {
        return at == null ? null : new BlockPos(at[0], at[1], at[2]);
    }

    private static int[] toArray(BlockPos pos) {
        return new int[] { pos.m_123341_(), pos.m_123342_(), pos.m_123343_() };
    }
}
