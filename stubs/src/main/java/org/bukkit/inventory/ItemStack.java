// Stand-in for the Paper API: a stack of items of one type, with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** The stand-in hands out the stack's own meta; a written book's is a BookMeta. */
    public ItemMeta getItemMeta() {
        if (meta == null) {
            meta = type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
        }
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return type + (amount > 1 ? " x" + amount : "") + (meta == null ? "" : meta.toString());
    }
}
