// Stand-in for the Paper API: creates a world by name (the stand-in's worlds are flat).
package org.bukkit;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public WorldCreator environment(World.Environment environment) {
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        return this;
    }

    public World createWorld() {
        return Bukkit.getServer().createWorld(this);
    }
}
