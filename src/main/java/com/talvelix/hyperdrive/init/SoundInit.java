/*
 * Registers eleven sound events in the "hyperdrive" namespace through one deferred register. A
 * single helper builds each one, so the registry key and the sound's own resource location always
 * come from the same string. SOUNDS has to be attached to the mod event bus, and the fields
 * resolve only after registration has run.
 */
package com.talvelix.hyperdrive.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SoundInit {

    private SoundInit() {}

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "hyperdrive");

    /**
     * Each name becomes an id such as hyperdrive:charge_spool, and sound definitions must use
     * exactly that id; the order of these fields does not affect any id.
     */
    public static final RegistryObject<SoundEvent> CHARGE_SPOOL = register("charge_spool");
    public static final RegistryObject<SoundEvent> ACCEL_LOOP = register("accel_loop");
    public static final RegistryObject<SoundEvent> TUNNEL_ENTER = register("tunnel_enter");
    public static final RegistryObject<SoundEvent> VOID_AMBIENCE = register("void_ambience");
    public static final RegistryObject<SoundEvent> WARP_OUT_LEAD = register("warp_out_lead");
    public static final RegistryObject<SoundEvent> SPOOL_DISTANT = register("spool_distant");
    public static final RegistryObject<SoundEvent> BURST_DEPARTURE = register("burst_departure");
    public static final RegistryObject<SoundEvent> BURST_ARRIVAL = register("burst_arrival");
    public static final RegistryObject<SoundEvent> JUMP_ABORT = register("jump_abort");
    public static final RegistryObject<SoundEvent> CONSOLE_CLICK = register("console_click");
    public static final RegistryObject<SoundEvent> FUEL_INSERT = register("fuel_insert");

    /**
     * The name is captured by the lambda and used both as the registry key and inside the
     * ResourceLocation, so the two cannot drift apart.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("hyperdrive", name)));
    }
}
