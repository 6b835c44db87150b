// Stand-in for the Paper API: a player takes the result (slot 0) of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(InventoryView view, boolean shiftClick) {
        super(view, 0, shiftClick);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}
