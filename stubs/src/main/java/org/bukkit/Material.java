// Stand-in for the Paper API: the item and block types that the plug-in and its tasks.yml name.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    COBBLESTONE,
    OAK_LOG,
    BIRCH_LOG,
    OAK_PLANKS,
    BIRCH_PLANKS,
    SAND,
    GRAVEL,
    COAL_ORE,
    COPPER_ORE,
    IRON_ORE,
    REDSTONE_ORE,
    DIAMOND_ORE,
    COPPER_BLOCK,
    IRON_BLOCK,
    DIAMOND_BLOCK,
    REDSTONE_BLOCK,
    STONE_BRICKS,
    END_STONE_BRICKS,
    CRAFTING_TABLE,
    FURNACE,
    BREWING_STAND,
    ANVIL,
    BEACON,
    TNT,
    RAIL,
    PISTON,
    REPEATER,
    COMPARATOR,
    OBSERVER,
    REDSTONE_LAMP,
    DAYLIGHT_DETECTOR,
    WOODEN_PICKAXE(1),
    STONE_PICKAXE(1),
    IRON_PICKAXE(1),
    DIAMOND_PICKAXE(1),
    IRON_SWORD(1),
    SHIELD(1),
    BOW(1),
    ARROW,
    OAK_BOAT(1),
    MAP,
    COMPASS,
    /**
     * Gets the default stack of 64 here, though the game stacks eyes of ender to 16.
     */
    ENDER_EYE,
    EMERALD,
    BOOK,
    WRITTEN_BOOK(16),
    BARRIER,
    PLAYER_HEAD,
    WHITE_WOOL,
    RED_WOOL,
    BLUE_WOOL,
    GREEN_WOOL,
    YELLOW_WOOL,
    GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
