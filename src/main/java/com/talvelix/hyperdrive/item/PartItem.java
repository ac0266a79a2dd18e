package com.talvelix.hyperdrive.item;

import net.minecraft.world.item.Item;

/**
 * A hyperdrive part or fuel item. Its grade line is added by {@code PartTooltip} through
 * {@code PartSpec}; wear is the stack's damage against the durability set in ItemInit.
 */
public class PartItem extends Item {

    public PartItem(Properties properties) {
        super(properties);
    }
}
