/*
 * Client-side driver for a repair puzzle drawn over a container screen. onState parks each
 * incoming RepairStatePacket in one static slot, and the overlay whose container id matches claims
 * it in pull(). A claimed state either opens the board, starts the completion celebration or
 * closes with a refusal toast. Clicks, drags and releases become moves through the PuzzleRenderer;
 * each move is applied to the local RepairPuzzle first, and only accepted moves go to the server.
 * tick() counts down the celebration and toast timers, and render() draws the toast, the finished
 * board or the live board with its text lines.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.client.repair.PuzzleRenderer;
import com.talvelix.hyperdrive.client.repair.PuzzleRenderers;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RepairActionPacket;
import com.talvelix.hyperdrive.network.RepairStatePacket;
import com.talvelix.hyperdrive.ship.repair.RepairPuzzle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * 修理パズルのクライアント側オーバーレイ。
 * サーバから届いた状態で盤面を開閉し、操作は先読みで盤面に適用してからサーバへ送る。
 */
public final class RepairOverlay {

    /**
     * Single slot shared by all instances: a newer state overwrites an unclaimed older one, and a
     * state for another container stays here until something else replaces or forgets it.
     */
    private static @Nullable RepairStatePacket pending;

    /** 完了演出を見せる tick 数。 */
    private static final int CELEBRATE_TICKS = 50;
    /** 拒否トーストを出す tick 数。 */
    private static final int REFUSAL_TICKS = 60;
    /** 盤面描画域の上端（領域上端からのオフセット）。 */
    private static final int BOARD_TOP = 58;
    /** 拒否トーストの行Y（領域上端からのオフセット）。 */
    private static final int REFUSAL_Y = 20;
    /** 1回のドラッグイベントで続けて適用する手数の上限。 */
    private static final int DRAG_LIMIT = 32;

    /**
     * Identifies which pending states belong to this overlay; pull() compares it with the packet's
     * containerId.
     */
    private final int containerId;
    /**
     * Set together with renderer by a phase 1 state, and cleared together with it by stop() or
     * when the celebration ends in tick().
     */
    private @Nullable RepairPuzzle puzzle;
    private @Nullable PuzzleRenderer renderer;
    /**
     * True only between a phase 1 state and the next stop() or phase 2; running() also requires
     * puzzle and renderer.
     */
    private boolean running;
    /** 完了演出の残り tick（>0の間だけ完成盤面を見せる）。 */
    private int celebrate;
    /** 拒否トーストの理由コード（0=なし）。 */
    private byte refusal;
    /**
     * Ticks left for the refusal toast; while above zero, render() draws only the toast.
     */
    private int refusalLeft;
    /** 覆いと盤面を描く Z 深度。 */
    private static final float VEIL_DEPTH = 300F;
    /** 音を鳴らすまでに溜めた手数（renderer.actsPerClick() 手ごとに1発）。 */
    private int acts;
    /** 溜めた手の間に進捗が上がったか（音の高さを選ぶ）。 */
    private boolean improved;

    public RepairOverlay(int containerId) {
        this.containerId = containerId;
    }

    /** 受信した状態を次の pull() まで保持する。 */
    public static void onState(RepairStatePacket p) {
        pending = p;
    }

    /** 保留中の状態を捨てる。 */
    public static void forget() {
        pending = null;
    }

    /** 保留中の状態がこのコンテナ宛てなら適用する。 */
    public void pull() {
        RepairStatePacket p = pending;
        // A packet for another container is left in place rather than consumed.
        if (p == null || p.containerId() != containerId) return;
        pending = null;
        // Phase 1 opens or refreshes the board, phase 2 marks completion, and any other phase
        // closes.
        switch (p.phase()) {
            case 1 -> {
                if (p.board() == null) { stop(); return; }      // 盤面が無ければ閉じる
                puzzle = p.board();
                renderer = PuzzleRenderers.of(puzzle);     // 種別に合う描画器を選ぶ
                running = true;
            // Clear any toast and restart the sound batch so a fresh board begins with no counted
            // moves.
            refusalLeft = 0;
            acts = 0;
            improved = false;
            }
            case 2 -> {
                // puzzle and renderer are kept so render() can keep showing the finished board
                // until celebrate runs out.
                running = false;
                celebrate = CELEBRATE_TICKS;
                play(1.6F);                 // 完了は高い音
            }
            default -> {                                        // それ以外＝閉じて、理由があれば拒否トーストを出す
                stop();
                refusal = p.reason();
                // Reason 0 means no toast; any nonzero reason shows for REFUSAL_TICKS (60) ticks.
                refusalLeft = refusal == 0 ? 0 : REFUSAL_TICKS;
            }
        }
    }

    private void stop() {
        running = false;
        puzzle = null;
        renderer = null;
    }

    /** 完了演出と拒否トーストの残りを減らす。 */
    public void tick() {
        // Pre-decrement drops the board on the call where celebrate reaches 0, so starting from 50
        // it takes 50 ticks.
        if (celebrate > 0 && --celebrate <= 0) {
            puzzle = null;
            renderer = null;
        }
        if (refusalLeft > 0) refusalLeft--;
    }

    public boolean running() {
        return running && puzzle != null && renderer != null;
    }

    /** パズル表示中・完了演出中・拒否トースト表示中のいずれか。 */
    public boolean busy() {
        return running() || celebrate > 0 || refusalLeft > 0;
    }

    /** サーバに修理の開始を求める。 */
    public void begin() {
        PacketHandler.CHANNEL.sendToServer(RepairActionPacket.start());
    }

    /** 盤面を閉じ、サーバに中断を送る。 */
    public void abort() {
        stop();
        PacketHandler.CHANNEL.sendToServer(RepairActionPacket.abort());
    }

    /** クリックを盤面に渡す。実行中なら手が無くても消費して true。 */
    public boolean click(double mx, double my, int button, int sx, int sy, int imgW) {
        // Returns false when no board is open, so the caller can handle the click itself.
        if (!running()) return false;
        int[] a = renderer.hit(mx, my, button, boardLeft(sx, imgW), sy + BOARD_TOP);
        if (a == null) return true;                         // 当たるセルが無くても飲み込む
        apply(a);
        return true;
    }

    /** ドラッグで出た手を上限まで続けて適用する。 */
    public boolean dragged(double mx, double my, int button, int sx, int sy, int imgW) {
        if (!running()) return false;
        int bx0 = boardLeft(sx, imgW), oy = sy + BOARD_TOP;
        // The renderer is asked repeatedly with the same mouse position, and each call may yield
        // another move until it returns null; the loop stops after at most DRAG_LIMIT (32) moves
        // per event.
        for (int i = 0; i < DRAG_LIMIT; i++) {
            int[] a = renderer.drag(mx, my, button, bx0, oy);
            if (a == null) break;
            apply(a);
        }
        return true;
    }

    /** ボタンを離したときの手があれば適用する。 */
    public boolean released() {
        if (!running()) return false;
        int[] a = renderer.release();
        if (a != null) apply(a);
        return true;
    }

    /**
     * 1手をクライアント側の盤面に適用し、通った手だけサーバへ送る。
     * actsPerClick 手ごとに音を1回鳴らし、その間に進捗が上がっていれば高い音にする。
     */
    private void apply(int[] a) {
        // Progress is sampled before and after the move; a rejected move returns before touching
        // the sound counters or sending anything.
        float before = renderer.progress();
        boolean ok = puzzle.act(a[0], a[1]);
        if (!ok) return;
        improved |= renderer.progress() > before;
        // Example: with actsPerClick 3, the third accepted move plays one sound, high if any of
        // the three raised progress, and then the batch restarts.
        if (++acts >= renderer.actsPerClick()) {
            acts = 0;
            play(improved ? 1.5F : 1.0F);      // 進んだ手=高い音・それ以外=低い音
            improved = false;
        }
        // Sent only after the local move succeeded, with the same two values a[0] and a[1].
        PacketHandler.CHANNEL.sendToServer(RepairActionPacket.act(a[0], a[1]));
    }

    /** コンソールのクリック音を指定ピッチで鳴らす。 */
    private static void play(float pitch) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance
                        .m_119752_(SoundInit.CONSOLE_CLICK.get(), pitch));
    }

    private int boardLeft(int sx, int imgW) {
        // Centres the board horizontally: for sx 100, imgW 176 and a 120-wide board, the left edge
        // is 100 + 28 = 128.
        return sx + (imgW - renderer.width()) / 2;
    }

    /** 拒否トースト、または覆いの上に説明行と盤面を描く。 */
    public void render(GuiGraphics g, Font font,
                       int sx, int sy, int imgW, int imgH, int mouseX, int mouseY) {
        // The toast takes precedence over both the live board and the celebration.
        if (refusalLeft > 0) {
            drawRefusal(g, font, sx, sy, imgW);
            return;                                         // 拒否中は盤面を描かない
        }
        boolean show = running();
        // done covers the celebration window after phase 2, when running is false but the board is
        // still held.
        boolean done = !show && celebrate > 0 && puzzle != null && renderer != null;
        if (!show && !done) return;
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, VEIL_DEPTH);
        // 領域全体を暗い覆いで塞ぐ
        g.m_280509_(sx, sy, sx + imgW, sy + imgH, 0xE6080A10);
        int bx0 = boardLeft(sx, imgW), oy = sy + BOARD_TOP;
        // Text lines are inset 10 pixels on each side, hence the width imgW - 20.
        int left = sx + 10;
        int w = imgW - 20;
        if (done) {
            // 完成盤面（マウスは盤外扱い）＋完了の見出し
            renderer.render(g, font, bx0, oy, -9999, -9999);
            var mt = Component.m_237115_("hyperdrive.repair.done");
            g.m_280614_(font, mt, sx + (imgW - font.m_92852_(mt)) / 2, oy - 28, 0xFF7FFF9A, false);
            g.m_280168_().m_85849_();
            return;
        }
        // Three lines stacked above the board in 12-pixel steps: the puzzle name, its hint, then
        // the shared rule line.
        line(g, font, puzzle.kind().nameKey(), left, oy - 40, w, 0xFFE0E0E8);
        line(g, font, puzzle.kind().hintKey(), left, oy - 28, w, 0xFF9A9AAA);
        line(g, font, "hyperdrive.repair.rule", left, oy - 16, w, 0xFF9A9AAA);
        renderer.render(g, font, bx0, oy, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    private static void line(GuiGraphics g, Font font,
                             String key, int x, int y, int maxW, int col) {
        var c = Component.m_237115_(key);
        if (font.m_92852_(c) <= maxW) {
            g.m_280614_(font, c, x, y, col, false);
        } else {                                 // 入りきらない行は幅で切って出す
            g.m_280056_(font, font.m_92834_(c.getString(), maxW), x, y, col, false);
        }
    }

    /** 拒否トースト（暗板＋理由の一文）。 */
    private void drawRefusal(GuiGraphics g, Font font,
                              int sx, int sy, int imgW) {
        // Reason 1 selects the busy message; every other nonzero reason shows the intact message.
        String key = refusal == 1
                ? "hyperdrive.repair.busy" : "hyperdrive.repair.intact";
        var c = Component.m_237115_(key);
        int w = font.m_92852_(c);
        int x = sx + (imgW - w) / 2;
        int y = sy + REFUSAL_Y;
        // The backing panel pads the text by 4 pixels on each side and spans from 3 pixels above
        // the text's y to 12 below it.
        g.m_280509_(x - 4, y - 3, x + w + 4, y + 12, 0xE6080A10);
        g.m_280614_(font, c, x, y, 0xFFE06A6A, false);
    }
}
