// Stand-in for the Paper API: a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    /** The online player, or null when the player is offline. */
    Player getPlayer();
}
