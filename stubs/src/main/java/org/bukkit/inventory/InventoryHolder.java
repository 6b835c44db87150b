// Stand-in for the Paper API: what an inventory belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {
}
