// Stand-in for the Paper API: a plug-in loaded on the server.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
