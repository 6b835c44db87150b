// Stand-in for the Paper API: a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class BookMeta extends ItemMeta {
    private String title;
    private String author;
    private List<Component> pages = new ArrayList<>();

    public boolean setTitle(String title) {
        this.title = title;
        return true;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<Component> pages() {
        return pages;
    }

    public void pages(List<Component> pages) {
        this.pages = new ArrayList<>(pages);
    }

    /** The title and author, then each page, in plain text. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder((" \"" + title + "\" by " + author).replaceAll("§.", ""));
        for (int page = 0; page < pages.size(); page++) {
            text.append("\n    page ").append(page + 1).append(":\n      ")
                    .append(plain(pages.get(page)).replace("\n", "\n      "));
        }
        return text.toString();
    }
}
