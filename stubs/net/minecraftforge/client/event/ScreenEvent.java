// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ScreenEvent (host): screen events; Opening may be cancelled.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    public static class Opening extends ScreenEvent {
        private final Screen newScreen;

        public Opening(Screen newScreen) {
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
