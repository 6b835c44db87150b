// Stand-in for the Paper API: a crafting grid; slot 0 holds the result, slots 1 to 9 the matrix.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, Component.text("Crafting"));
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        Arrays.setAll(matrix, i -> getItem(i + 1));
        return matrix;
    }
}
