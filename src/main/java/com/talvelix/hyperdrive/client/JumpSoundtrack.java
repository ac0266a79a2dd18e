/*
 * Plays per-ship jump audio, with one Track per ship id kept in TRACKS. JumpEffects forwards each
 * state packet to onJumpState, which creates or updates the track and starts or fades sounds at
 * phase boundaries. onClientTick advances each track, and advance decides within-phase timing from
 * local ticks: accel start and pitch sweep, the tunnel-entry cue and console clicks. A track is
 * dropped on IDLE/DONE, on end(), when an external view enters TUNNEL or finishes ACCEL, or by the
 * overrun guard. JumpSound instances follow the ship or play without position, and they fade
 * themselves out independently of their track.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.init.SoundInit;
import com.talvelix.hyperdrive.jump.JumpPhase;
import com.talvelix.hyperdrive.network.JumpStatePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * 次元間ジャンプのフェーズ駆動のクライアント音再生。
 *
 * <p>{@link JumpStatePacket} のフェーズと経過 tick だけを入力に、船ごとのトラックで音を鳴らす。</p>
 * <ul>
 *   <li><b>PLOT</b>: 乗員には一定間隔でコンソールのクリック音を鳴らす。</li>
 *   <li><b>SPOOL</b>: 経過 0 で受信したときだけスプール音を鳴らす (乗員と外部で別の音)。</li>
 *   <li><b>ACCEL</b>: スプール音の残りに合わせて加速音を鳴らし、進行度でピッチを上げる。
 *       乗員には VOID が閉じる直前に進入音を鳴らす。</li>
 *   <li><b>TUNNEL</b>: エンジン/加速音を切り、乗員には超空間のループを鳴らし続ける。外部のトラックはここで終わる。</li>
 *   <li><b>DECEL</b>: 超空間のループをフェードアウトする。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class JumpSoundtrack {
    private static final int CHARGE_ACCEL_TICKS = 56;
    /** スプール音の長さ (tick)。乗員用と外部用。 */
    private static final int SPOOL_SOUND_TICKS_ABOARD = 120;
    /**
     * Length of the external spool sound; accelSoundAt uses it for tracks that are not aboard.
     */
    private static final int SPOOL_SOUND_TICKS_DISTANT = 102;
    /** 加速音の長さ (tick)。 */
    private static final int ACCEL_SOUND_TICKS = 27;
    /**
     * Fade length used to cut the engine and accel sounds when TUNNEL begins.
     */
    private static final int TUNNEL_CUT_TICKS = 4;
    /** 進入音の立ち上がりまでの時間 (tick)。 */
    private static final float TUNNEL_ENTER_ATTACK = 2.4F;
    /** 音の再生遅延の見込み (tick)。 */
    private static final float AUDIO_PIPELINE_LEAD = 2.0F;
    /** 加速音のピッチ: ACCEL 開始で低く入り、終わりに向けて上がる。 */
    private static final float ACCEL_PITCH_LOW = 0.85F;
    private static final float ACCEL_PITCH_HIGH = 1.30F;

    /**
     * ENGINE_VOLUME is used for the spool sound; ACCEL_VOLUME is reapplied every tick through
     * set(), so it also survives pitch updates.
     */
    private static final float ENGINE_VOLUME = 4.0F;
    private static final float ACCEL_VOLUME = 11.0F;
    private static final float CABIN_VOLUME = 1.0F;
    /** 超空間ループの音量。 */
    private static final float VOID_VOLUME = 0.6F;
    /** ワープアウト予告音のリード。 */
    public static final int WARP_OUT_SOUND_LEAD = 10;
    /** フェーズ長が不明なときに取り残しとみなすまでの tick。 */
    private static final int VOID_SOUND_CAP = 5600;

    /**
     * One entry per ship id: onJumpState adds a track only when find() returns null, and
     * onClientTick, end and stopAll remove tracks.
     */
    private static final List<Track> TRACKS = new ArrayList<>();
    /** PLOT 中のコンソールのクリック音の間隔 (tick)。 */
    private static final int PLOT_CLICK_TICKS = 14;
    /** コンソールのクリック音の音量。 */
    private static final float PLOT_CLICK_VOLUME = 0.35F;

    private JumpSoundtrack() {
    }

    /** 船 1 隻ぶんの音の状態。 */
    private static final class Track {
        final long shipId;
        /** 乗員として聞いているか。 */
        boolean aboard;
        /**
         * Mirrors of the latest packet's phase, phase length and elapsed ticks; ticks then
         * advances locally in advance().
         */
        JumpPhase phase;
        int phaseTicks;
        int ticks;
        /**
         * Spool sound; null when none is playing or when spool was joined partway through.
         */
        JumpSound engine;
        JumpSound accel;
        /** ACCEL 中に加速音を鳴らす tick。-1 なら鳴らさない。 */
        int accelSoundAt = -1;
        JumpSound ambience;
        /** 超空間ループを鳴らしたレベル。次元が切り替わったら鳴らし直すための基準。 */
        ClientLevel ambienceLevel;
        /** この転送で進入音を鳴らし済みか。 */
        boolean tunnelEnterPlayed;

        Track(long shipId) {
            this.shipId = shipId;
        }
    }

    /** サーバーから届いたフェーズ状態で音を切り替える。 */
    public static void onJumpState(JumpStatePacket packet) {
        JumpPhase phase = packet.phase();
        if (phase == JumpPhase.IDLE || phase == JumpPhase.DONE) {
            end(packet.shipId());
            return;
        }
        Track track = find(packet.shipId());
        if (track == null) {
            track = new Track(packet.shipId());
            TRACKS.add(track);
        } else if (track.aboard != packet.aboard()) {
            // 乗員と外部の切り替えでは鳴っているループを止める。
            silence(track.ambience);
            track.ambience = null;
        }
        track.aboard = packet.aboard();
        track.phase = phase;
        // Read before ticks is overwritten, so on entering ACCEL it still holds the ticks counted
        // during SPOOL; accelSoundAt needs this to know how much spool sound is left.
        int previousElapsed = track.ticks; // 前フェーズ (SPOOL) で経過した tick。
        track.phaseTicks = packet.phaseTicks();
        track.ticks = Math.max(0, packet.elapsedTicks());
        switch (phase) {
            // PLOT drops the engine reference without fading it.
            case PLOT -> track.engine = null;
            case SPOOL -> {
                fade(track.engine, 4);
                // 途中から受信したときは鳴らさない。
                track.engine = packet.elapsedTicks() > 0 ? null : play(track.aboard ? SoundInit.CHARGE_SPOOL.get() : SoundInit.SPOOL_DISTANT.get(), track.shipId, false, ENGINE_VOLUME, 1.0F);
            }
            case ACCEL -> {
                track.tunnelEnterPlayed = false;
                // Example: aboard, spool lasted 100 ticks and ACCEL is 40: remaining is 20, latest
                // is 13, so the accel sound starts at tick 13.
                track.accelSoundAt = accelSoundAt(track.aboard, previousElapsed, track.phaseTicks);
            }
            case TUNNEL -> {
                fade(track.engine, TUNNEL_CUT_TICKS);
                fade(track.accel, TUNNEL_CUT_TICKS);
                track.engine = null;
                track.accel = null;
                track.accelSoundAt = -1;
                if (track.aboard) {
                    // Plays the entry cue as a fallback only when TUNNEL is received fresh, at
                    // elapsed 0; joining partway does not replay it.
                    if (!track.tunnelEnterPlayed && packet.elapsedTicks() == 0) {
                        // ACCEL 中に進入音を鳴らし損ねていたらここで鳴らす。
                        playCabin(SoundInit.TUNNEL_ENTER.get(), CABIN_VOLUME);
                    }
                    fade(track.ambience, 4);
                    track.ambience = playCabinLoop(SoundInit.VOID_AMBIENCE.get(), VOID_VOLUME);
                    // Remembers the current ClientLevel so reviveAfterDimensionChange can tell
                    // when the level changes.
                    track.ambienceLevel = Minecraft.m_91087_().f_91073_;
                } else {
                    // 外部から見ている船の音はここで終わる。
                    TRACKS.remove(track);
                }
            }
            case DECEL -> {
                fade(track.ambience, 4);
                // Clearing both fields stops reviveAfterDimensionChange from restarting the loop
                // during and after DECEL.
                track.ambience = null;
                track.ambienceLevel = null;
            }
        }
    }

    /** ワープアウトの予告音を鳴らす。 */
    public static void onWarpOutCue() {
        // Plays without position, and the sound is not tied to any track.
        playCabin(SoundInit.WARP_OUT_LEAD.get(), CABIN_VOLUME);
    }

    /** すべてのトラックの音をすぐに止めて破棄する。 */
    public static void stopAll() {
        for (Track track : TRACKS) {
            silenceNow(track.engine);
            silenceNow(track.accel);
            silenceNow(track.ambience);
        }
        TRACKS.clear();
    }

    /** 1 tick で音を止める。 */
    private static void silenceNow(JumpSound sound) {
        // fadeOut(1) sets fadeLeft to 1, so the next sound tick reaches 0 and stops the sound,
        // unless a longer fade was already running.
        if (sound != null) sound.fadeOut(1);
    }

    /** 船の音をフェードアウトさせ、トラックを破棄する。 */
    public static void end(long shipId) {
        Track track = find(shipId);
        if (track == null) {
            return;
        }
        fade(track.engine, 4);
        fade(track.accel, 4);
        fade(track.ambience, 4);
        // The track is dropped at once, while its sounds keep fading on their own because each
        // JumpSound counts down its own fade.
        TRACKS.remove(track);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || TRACKS.isEmpty()) {
            return;
        }
        // advance runs for every track, and a track is removed when advance returns true.
        TRACKS.removeIf(JumpSoundtrack::advance);
    }

    /** トラックを 1 tick 進める。トラックを破棄すべきなら true。 */
    private static boolean advance(Track track) {
        track.ticks++;
        reviveAfterDimensionChange(track);
        // Clicks land on ticks that are multiples of 14 (14, 28, …) while an aboard ship is in
        // PLOT.
        if (track.phase == JumpPhase.PLOT && track.aboard && track.ticks % PLOT_CLICK_TICKS == 0) {
            play(SoundInit.CONSOLE_CLICK.get(), track.shipId, false, PLOT_CLICK_VOLUME, 1.0F);
        }
        if (track.phase == JumpPhase.ACCEL) {
            // Example: tick 20 of 40 gives frac 0.5 and a pitch of 1.075; an unknown length holds
            // the pitch at that midpoint.
            float frac = track.phaseTicks <= 0 ? 0.5F : Math.min(1.0F, track.ticks / (float) track.phaseTicks);
            float pitch = ACCEL_PITCH_LOW + (ACCEL_PITCH_HIGH - ACCEL_PITCH_LOW) * frac;
            // Starts the accel sound once, when ticks reaches accelSoundAt; -1 disables it.
            if (track.accel == null && track.accelSoundAt >= 0 && track.ticks >= track.accelSoundAt) {
                track.accel = play(SoundInit.ACCEL_LOOP.get(), track.shipId, false, ACCEL_VOLUME, pitch);
            }
            if (track.accel != null) {
                // Reapplied every tick so the pitch keeps rising with frac.
                track.accel.set(ACCEL_VOLUME, pitch);
            }
            // 乗員には VOID が閉じる直前に進入音を鳴らす。
            if (track.aboard && !track.tunnelEnterPlayed && track.phaseTicks > 0 && track.ticks >= tunnelEnterAt(track.phaseTicks)) {
                playCabin(SoundInit.TUNNEL_ENTER.get(), CABIN_VOLUME);
                track.tunnelEnterPlayed = true;
            }
            // 外部から見ている船は ACCEL の終わりで音を終える。
            if (!track.aboard && track.phaseTicks > 0 && track.ticks >= track.phaseTicks) {
                fade(track.engine, 4);
                fade(track.accel, 4);
                return true;
            }
        }
        // 終了の通知が来なかったトラックの取り残しガード。
        boolean overrun = track.phaseTicks > 0 ? track.ticks > track.phaseTicks * 3 : track.ticks > VOID_SOUND_CAP;
        if (overrun) {
            fade(track.engine, 4);
            fade(track.accel, 4);
            fade(track.ambience, 4);
            return true;
        }
        return false;
    }

    /** 進入音を鳴らす ACCEL 内の tick。VOID が閉じ切る時点から立ち上がりと再生遅延の分だけ前倒しする。 */
    private static int tunnelEnterAt(int accelTicks) {
        float at = accelTicks * JumpEffects.VOID_CLOSED_AT - TUNNEL_ENTER_ATTACK - AUDIO_PIPELINE_LEAD;
        return Math.max(0, Math.round(at));
    }

    /** 次元が切り替わると止まる超空間ループを、新しいレベルで鳴らし直す。 */
    private static void reviveAfterDimensionChange(Track track) {
        if (track.ambience == null || track.ambienceLevel == null) {
            return;
        }
        ClientLevel now = Minecraft.m_91087_().f_91073_;
        // A null level is ignored; on a new level the loop is started again and the stored
        // reference is replaced.
        if (now != null && now != track.ambienceLevel) {
            track.ambience = playCabinLoop(SoundInit.VOID_AMBIENCE.get(), VOID_VOLUME);
            track.ambienceLevel = now;
            HyperdriveMod.LOGGER.debug("\u6b21\u5143\u304c\u5909\u308f\u3063\u305f\u306e\u3067\u8d85\u7a7a\u9593\u306e\u5e95\u9cf4\u308a\u3092\u9cf4\u3089\u3057\u76f4\u3057\u305f (\u8239 #{})",
                    track.shipId);
        }
    }

    /**
     * 加速音を鳴らす ACCEL 内の tick。スプール音が鳴り終わる時点と、加速音が ACCEL 内に収まる最後の時点の早い方。
     */
    private static int accelSoundAt(boolean aboard, int previousElapsed, int phaseTicks) {
        int length = aboard ? SPOOL_SOUND_TICKS_ABOARD : SPOOL_SOUND_TICKS_DISTANT;
        int remaining = Math.max(0, length - previousElapsed);
        // The latest start at which the 27-tick accel sound still ends inside ACCEL; taking the
        // minimum below makes it start sooner rather than run past ACCEL.
        int latest = Math.max(0, phaseTicks - ACCEL_SOUND_TICKS);
        return Math.min(latest, remaining);
    }

    /**
     * Linear search; returns null when the ship has no track.
     */
    private static Track find(long shipId) {
        for (Track track : TRACKS) {
            if (track.shipId == shipId) {
                return track;
            }
        }
        return null;
    }

    /**
     * Builds a ship-following sound whose reference is returned, so callers can fade it or change
     * its volume and pitch.
     */
    private static JumpSound play(SoundEvent sound, long shipId, boolean loop, float volume, float pitch) {
        JumpSound instance = new JumpSound(sound, shipId, loop, volume, pitch);
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
        return instance;
    }

    /** 船内で聞こえるループ音 (位置なし) を鳴らす。 */
    private static JumpSound playCabinLoop(SoundEvent sound, float volume) {
        // Passing CABIN makes the constructor set up a sound with no position and no attenuation.
        JumpSound instance = new JumpSound(sound, JumpSound.CABIN, true, volume, 1.0F);
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
        return instance;
    }

    /** 船内で聞こえる単発音 (位置なし) を鳴らす。 */
    private static void playCabin(SoundEvent sound, float volume) {
        // A one-shot sound that is not kept, so it cannot be faded or stopped later.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), SoundSource.BLOCKS, volume, 1.0F, SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true));
    }

    private static void fade(JumpSound sound, int ticks) {
        if (sound != null) {
            sound.fadeOut(ticks);
        }
    }

    /**
     * Same effect as fade(sound, 4).
     */
    private static void silence(JumpSound sound) {
        if (sound != null) {
            sound.fadeOut(4);
        }
    }

    /** 船に追従するか、船内で位置なしに鳴る、フェードアウト可能な音。 */
    private static final class JumpSound extends AbstractTickableSoundInstance {
        /** 船に追従せず位置なしで鳴らす音を表す shipId。 */
        static final long CABIN = Long.MIN_VALUE;

        private final long shipId;
        private float base;
        /**
         * fadeLeft is -1 while no fade is running; base holds the target volume, and the fade
         * scales down from it.
         */
        private int fadeLeft = -1;
        /** フェードアウトにかける tick 数。 */
        private int fadeSpan = 1;

        /**
         * Positional sounds get linear attenuation and are placed with follow() right away, so
         * they do not start at the origin.
         */
        JumpSound(SoundEvent sound, long shipId, boolean loop, float volume, float pitch) {
            super(sound, SoundSource.BLOCKS, SoundInstance.m_235150_());
            this.shipId = shipId;
            this.f_119578_ = (loop);
            this.base = volume;
            this.f_119573_ = (volume);
            this.f_119574_ = (pitch);
            if (shipId == CABIN) {
                this.f_119582_ = true;
                this.f_119580_ = SoundInstance.Attenuation.NONE;
            } else {
                this.f_119580_ = SoundInstance.Attenuation.LINEAR;
                follow();
            }
        }

        public boolean m_7784_() {
            return true;
        }

        void set(float volume, float pitch) {
            this.base = volume;
            this.f_119574_ = (pitch);
        }

        /**
         * Only the first request counts: fadeOut(4) followed by fadeOut(1) still fades over 4
         * ticks, and ticks below 1 become 1.
         */
        void fadeOut(int ticks) {
            if (this.fadeLeft < 0) {
                this.fadeSpan = Math.max(1, ticks);
                this.fadeLeft = this.fadeSpan;
            }
        }

        /**
         * Example: after fadeOut(4) with base 4.0, successive calls set the volume to 3.0, 2.0 and
         * 1.0; the fourth sets 0, calls m_119609_ and returns without following the ship.
         */
        public void m_7788_() {
            if (this.fadeLeft >= 0) {
                if (--this.fadeLeft <= 0) {
                    this.f_119573_ = (0.0F);
                    m_119609_();
                    return;
                }
                this.f_119573_ = (this.base * this.fadeLeft / this.fadeSpan);
            } else {
                // When no fade is running, the volume follows base, which is how set() volume
                // changes take effect.
                this.f_119573_ = (this.base);
            }
            if (this.shipId != CABIN) {
                follow();
            }
        }

        /** 音の位置を船の推進器 (なければ船の位置) に合わせる。 */
        private void follow() {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                return;
            }
            ClientShip ship = (ClientShip) ValkyrienSkies.getShipWorld(mc).getLoadedShips().getById(this.shipId);
            if (ship == null) {
                return;
            }
            Vector3d thruster = ThrusterRenderer.thrusterCenter(this.shipId, ship);
            if (thruster != null) {
                this.f_119575_ = thruster.x;
                this.f_119576_ = thruster.y;
                this.f_119577_ = thruster.z;
                return;
            }
            Vector3dc pos = ship.getTransform().getPositionInWorld();
            this.f_119575_ = pos.x();
            this.f_119576_ = pos.y();
            this.f_119577_ = pos.z();
        }
    }
}
