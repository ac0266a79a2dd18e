/*
 * Declares six shared RenderType constants for the hyperdrive effects. Each is built once at class
 * load from the same vertex format and quad mode, with its own state chain. The class itself is
 * never instantiated and extends RenderType only to reach its protected members.
 */
package com.talvelix.hyperdrive.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Render types used by the hyperdrive effects.
 */
public final class HyperdriveRenderTypes extends RenderType {

    private HyperdriveRenderTypes() {
        // Never instantiated; extends RenderType only to reach its protected state shards.
        super("never", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 0, false, false,
                () -> {}, () -> {});
        // Java needs the explicit super call because RenderType offers no no-argument constructor,
        // so the no-op runnables passed here never run. The throw that follows makes any attempt
        // to build an instance fail, even one made through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * The static initialisers run in declaration order when the class is first used. PANEL and
     * CORE_GLOW pass 256 as the size argument, while the other four pass 2048. PANEL differs from
     * CORE_GLOW in its second and fifth builder calls and passes false as its last boolean.
     */
    public static final RenderType PANEL = m_173215_(
            "hyperdrive_panel", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110114_)
                    .m_110691_(false));

    public static final RenderType CORE_GLOW = m_173215_(
            "hyperdrive_core_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    public static final RenderType STARLINE = m_173215_(
            "hyperdrive_starline", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * VOID_INK and VOID_VEIL are built from identical arguments apart from their names, so they
     * carry the same state but remain distinct constants.
     */
    public static final RenderType VOID_INK = m_173215_(
            "hyperdrive_void_ink", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * VOID_SHELL is the only type that passes f_110134_ to m_110685_. It shares PANEL's f_110114_
     * shard and its false last boolean.
     */
    public static final RenderType VOID_SHELL = m_173215_(
            "hyperdrive_void_shell", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, false,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110134_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110114_)
                    .m_110691_(false));

    public static final RenderType VOID_VEIL = m_173215_(
            "hyperdrive_void_veil", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

}
