// Stand-in for Forge 1.20.1 net.minecraftforge.forgespi.language.IModInfo (host): what a mod's mods.toml entry says.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getVersion();
}
