// Stand-in for the Paper API: an entity with health, which a player may kill.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/**
 * Health always starts at 20 here; Paper sets it by entity type.
 */
public class LivingEntity extends Entity {
    private double health = 20;
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected LivingEntity(EntityType type, Location location, UUID uniqueId) {
        super(type, location, uniqueId);
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
