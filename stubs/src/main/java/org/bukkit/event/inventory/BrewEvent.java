// Stand-in for the Paper API: a brewing stand finishes brewing.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockEvent;

public class BrewEvent extends BlockEvent implements Cancellable {

    public BrewEvent(Block brewingStand) {
        super(brewingStand);
    }
}
