/*
 * Registers the relay structure type and its piece type in the "hyperdrive" namespace, and
 * declares a tag key that groups relay structures. Both deferred registers must be attached to the
 * mod event bus before registration fires.
 */
package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.worldgen.RelayPiece;
import com.talvelix.hyperdrive.worldgen.RelayStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class StructureInit {

    private StructureInit() {}

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(net.minecraft.core.registries.Registries.f_256938_, "hyperdrive");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(net.minecraft.core.registries.Registries.f_256786_, "hyperdrive");

    /**
     * The outer lambda is the registry supplier. The inner lambda is the StructureType itself,
     * whose only method returns RelayStructure.CODEC, the codec used to read and write this
     * structure from data.
     */
    public static final RegistryObject<StructureType<RelayStructure>> NETHER_RELAY =
            STRUCTURE_TYPES.register("nether_relay", () -> () -> RelayStructure.CODEC);

    /**
     * The cast selects the ContextlessType form, so RelayPiece::new must accept only the saved
     * tag. Without the cast the method reference cannot be matched to one of the piece type's
     * shapes.
     */
    public static final RegistryObject<StructurePieceType> RELAY_PIECE =
            STRUCTURE_PIECES.register("relay",
                    () -> (StructurePieceType.ContextlessType) RelayPiece::new);

    /** Structure tag for relay structures. */
    public static final TagKey<Structure> RELAY = TagKey.m_203882_(
            net.minecraft.core.registries.Registries.f_256944_, new ResourceLocation("hyperdrive", "relay"));
}
