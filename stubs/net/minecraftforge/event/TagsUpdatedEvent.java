// Stand-in for Forge 1.20.1 net.minecraftforge.event.TagsUpdatedEvent (host): fired after tags are (re)loaded.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {}
