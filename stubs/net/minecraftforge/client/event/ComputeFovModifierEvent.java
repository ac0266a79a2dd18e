// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.ComputeFovModifierEvent (host): lets listeners change the field-of-view modifier.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ComputeFovModifierEvent extends Event {
    private float newFovModifier;

    /**
     * Unscaled start value; Forge's applies the FOV-effects setting first.
     */
    public ComputeFovModifierEvent(float fovModifier) {
        this.newFovModifier = fovModifier;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float newFovModifier) {
        this.newFovModifier = newFovModifier;
    }
}
