// Stand-in for the Paper API: a villager, the holder of its trading inventory.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Villager extends LivingEntity implements InventoryHolder {

    public Villager(Location location) {
        super(EntityType.VILLAGER, location);
    }
}
