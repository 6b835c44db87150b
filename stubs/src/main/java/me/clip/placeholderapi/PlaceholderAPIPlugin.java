// Stand-in for PlaceholderAPI: the plug-in named PlaceholderAPI that the console registers.
package me.clip.placeholderapi;

import org.bukkit.plugin.Plugin;

public class PlaceholderAPIPlugin implements Plugin {

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }
}
