/*
 * Starts the game, then checks that the start-up output reports the mod's load line, block and
 * item counts matching its registrations, the three vanilla dimensions and the Dev player's login.
 * It then types a mod command and an unknown one and checks both chat replies. The counts come
 * from registered, which also asserts that every counted entry is registered under the hyperdrive
 * namespace.
 */
package com.talvelix.hyperdrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.ItemInit;

import host.Game;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** The mod starts in the game: its start-up lines, its registries and its command. */
class StartTest {

    @Test
    void theModStartsWithItsBlocksItemsAndCommand() throws IllegalAccessException {
        Game game = Game.start();
        try {
            // Counting before reading the output lets the registered line be matched against the
            // exact numbers the init classes hold.
            int blocks = registered(BlockInit.class, BuiltInRegistries.registry(new ResourceLocation("block")));
            int items = registered(ItemInit.class, BuiltInRegistries.f_257033_);
            String start = game.startOutput();
            assertTrue(start.contains("[start] loading hyperdrive 1.0.0 (physical side CLIENT"), start);
            assertTrue(start.contains("registered; " + blocks + " blocks, " + items + " items, "), start);
            assertTrue(start.contains("[start] server started: minecraft:overworld, minecraft:the_nether, minecraft:the_end"), start);
            assertTrue(start.contains("[login] Dev in minecraft:overworld"), start);

            // Only the reply's prefix is matched, so the test passes whichever debug state the
            // command reports.
            String typed = game.run("/hyperdrive debug", "/nosuch");
            assertTrue(typed.contains("> /hyperdrive debug\n[chat] デバッグモード: "), typed);
            assertTrue(typed.contains("> /nosuch\n[chat] Unknown or incomplete command"), typed);
        } finally {
            // Stopping in finally shuts the game down even when an assertion fails.
            game.stop();
        }
    }

    /** Every RegistryObject field of {@code init} holds an entry that {@code registry} knows under a hyperdrive id; returns their number. */
    private static <T> int registered(Class<?> init, Registry<T> registry) throws IllegalAccessException {
        int n = 0;
        for (Field f : init.getDeclaredFields()) {
            // Only static fields whose declared type is exactly RegistryObject are counted; a
            // field typed as a subclass would be skipped.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != RegistryObject.class) continue;
            @SuppressWarnings("unchecked")
            T entry = ((RegistryObject<T>) f.get(null)).get();
            ResourceLocation id = registry.getKey(entry);
            assertNotNull(id, f.getName());
            assertEquals("hyperdrive", id.m_135827_(), f.getName());
            // Looking the id back up must yield the same entry, so the key maps to it both ways.
            assertEquals(entry, registry.m_7745_(id), f.getName());
            n++;
        }
        return n;
    }
}
