// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundManager (host): prints each sound that starts and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<AbstractTickableSoundInstance> ticking = new ArrayList<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();

    public void m_120367_(SoundInstance sound) {
        if (!sound.audible()) return;
        System.out.println("[sound] " + sound.id());
        if (sound instanceof AbstractTickableSoundInstance t && !t.stopped()) ticking.add(t);
    }

    public void m_120369_(SoundInstance sound, int delay) {
        delayed.put(sound, delay);
    }

    /** One client tick: starts the delayed sounds that are due and ticks the playing tickable ones, dropping those that stopped. */
    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> e = it.next();
            if (e.getValue() <= 1) {
                it.remove();
                m_120367_(e.getKey());
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
        for (AbstractTickableSoundInstance sound : List.copyOf(ticking)) {
            if (!sound.stopped()) sound.m_7788_();
            if (sound.stopped()) ticking.remove(sound);
        }
    }
}
