// Stand-in for the Paper API: a projectile, such as an arrow, and who shot it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(EntityType type, Location location, ProjectileSource shooter) {
        super(type, location, UUID.randomUUID());
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
