// Stand-in for the Paper API: a named entity with an inventory and the inventory view it has open.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final Inventory inventory = new Inventory(this, 36, Component.text("Inventory"));
    private InventoryView openView;

    protected HumanEntity(EntityType type, Location location, UUID uniqueId, String name) {
        super(type, location, uniqueId);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Shows the inventory: printed as its title, then each filled slot. */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        System.out.println("[" + name + "] opened: " + top.describe());
        return openView;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }
}
