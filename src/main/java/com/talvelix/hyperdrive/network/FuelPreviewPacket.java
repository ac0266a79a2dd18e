/*
 * Carries the server's fuel estimate for the nav console's previewed jump target to the client,
 * where NavConsoleScreen.onFuelPreview receives it. JumpRequestPacket sends the route's fuel cost
 * after a check and 0 after a jump request.
 */
package com.talvelix.hyperdrive.network;

import com.talvelix.hyperdrive.client.NavConsoleScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー→クライアント: NavConsoleの予告点(プレビュー)の跳躍燃料量をサーバー側の試算値として同期。
 */
public record FuelPreviewPacket(int cost) {

    /**
     * A single int is the whole payload.
     */
    public static void encode(FuelPreviewPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.cost);
    }

    public static FuelPreviewPacket decode(FriendlyByteBuf buf) {
        return new FuelPreviewPacket(buf.m_130242_());
    }

    public static void handle(FuelPreviewPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NavConsoleScreen.onFuelPreview(packet)));
        ctx.get().setPacketHandled(true);
    }
}
