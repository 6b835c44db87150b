// Stand-in for the Paper API: the entity types that the plug-in and its tasks.yml name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    VILLAGER,
    ARROW,
    ZOMBIE,
    SKELETON,
    SPIDER,
    CREEPER,
    ENDERMAN,
    COW,
    SHEEP,
    PIG
}
