// Stand-in for the Paper API: what is known of a world.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}
