/*
 * Registers six menu types under the "hyperdrive" namespace through one deferred register, each
 * built by IForgeMenuType.create from a constructor reference of its menu class. The suppliers run
 * only when Forge fires registration, so MENUS must be attached to the mod event bus before then,
 * and each RegistryObject can be resolved with get only after that.
 */
package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.menu.CargoHoldMenu;
import com.talvelix.hyperdrive.menu.CargoTerminalMenu;
import com.talvelix.hyperdrive.menu.CoreMenu;
import com.talvelix.hyperdrive.menu.DeliveryMenu;
import com.talvelix.hyperdrive.menu.DistributorMenu;
import com.talvelix.hyperdrive.menu.NavConsoleMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MenuInit {

    /**
     * Only static registry fields live here, so the private constructor blocks instances.
     */
    private MenuInit() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "hyperdrive");

    /**
     * IForgeMenuType.create expects a factory taking a window id, the player inventory and the
     * extra data buffer, so each menu class needs a constructor of that shape for these references
     * to compile.
     */
    public static final RegistryObject<MenuType<NavConsoleMenu>> NAV_CONSOLE =
            MENUS.register("nav_console", () -> IForgeMenuType.create(NavConsoleMenu::new));

    public static final RegistryObject<MenuType<CoreMenu>> HYPERDRIVE_CORE =
            MENUS.register("hyperdrive_core", () -> IForgeMenuType.create(CoreMenu::new));

    public static final RegistryObject<MenuType<CargoTerminalMenu>> CARGO_TERMINAL =
            MENUS.register("cargo_terminal",
                    () -> IForgeMenuType.create(CargoTerminalMenu::new));

    public static final RegistryObject<MenuType<DeliveryMenu>> DELIVERY =
            MENUS.register("delivery", () -> IForgeMenuType.create(DeliveryMenu::new));

    public static final RegistryObject<MenuType<DistributorMenu>> DISTRIBUTOR =
            MENUS.register("distributor", () -> IForgeMenuType.create(DistributorMenu::new));

    public static final RegistryObject<MenuType<CargoHoldMenu>> CARGO_HOLD =
            MENUS.register("cargo_hold", () -> IForgeMenuType.create(CargoHoldMenu::new));
}
