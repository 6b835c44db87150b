// Stand-in for the Paper API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = new ArrayList<>(lore);
    }

    /** The text without formatting, legacy colour codes dropped too. */
    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component).replaceAll("§.", "");
    }

    /** The name and the lore in plain text, as the console prints them. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (displayName != null) {
            text.append(" \"").append(plain(displayName)).append('"');
        }
        for (Component line : lore) {
            text.append(" | ").append(plain(line));
        }
        return text.toString();
    }
}
