// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModContainer (host): one loaded mod.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;

    ModContainer(String version) {
        this.modInfo = () -> version;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
