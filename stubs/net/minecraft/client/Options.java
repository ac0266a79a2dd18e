// Stand-in for Minecraft 1.20.1 net.minecraft.client.Options (host): the client options the mod reads and sets.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final int renderDistance = 12;

    public OptionInstance<CloudStatus> m_232050_() {
        return cloudStatus;
    }

    public CloudStatus m_92174_() {
        return m_193772_() >= 4 ? cloudStatus.value : CloudStatus.OFF;
    }

    public int m_193772_() {
        return renderDistance;
    }
}
