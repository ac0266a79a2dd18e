// Stand-in for Forge 1.20.1 net.minecraftforge.fml.common.Mod (host): marks the mod class and the event subscriber classes.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";

        Bus bus() default Bus.FORGE;

        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        enum Bus {
            FORGE, MOD;

            /** The bus a launcher registers the subscriber class on. */
            public IEventBus bus() {
                return this == FORGE ? MinecraftForge.EVENT_BUS : FMLJavaModLoadingContext.get().getModEventBus();
            }
        }
    }
}
