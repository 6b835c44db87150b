// Stand-in for the Paper API: a world's border, a square of a size around a centre.
package org.bukkit;

public class WorldBorder {
    private final World world;
    private double centerX;
    private double centerZ;
    private double size = 60000000;
    private int warningDistance;
    private int warningTime;

    public WorldBorder(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /** The stand-in moves the border at once rather than over the given seconds. */
    public void setSize(double size, long seconds) {
        this.size = size;
    }

    public void setWarningDistance(int distance) {
        warningDistance = distance;
    }

    public void setWarningTime(int seconds) {
        warningTime = seconds;
    }
}
