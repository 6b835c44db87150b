package com.bellenix.timeshift.models;

/**
 * Era enum - represents all ages in the game
 */
public enum Era {
    /**
     * order runs 1 to 10 with no gaps; getNext and getByOrder look eras up by this value, not by
     * declaration position.
     */
    STONE_AGE("stone-age", "Taş Devri", 1),
    BRONZE_AGE("bronze-age", "Bronz Devri", 2),
    IRON_AGE("iron-age", "Demir Devri", 3),
    MEDIEVAL("medieval", "Orta Çağ", 4),
    GUNPOWDER_AGE("gunpowder-age", "Barut Çağı", 5),
    DISCOVERY_AGE("discovery-age", "Keşif Çağı", 6),
    INDUSTRIAL_AGE("industrial-age", "Sanayi Çağı", 7),
    MODERN_AGE("modern-age", "Modern Çağ", 8),
    DIGITAL_AGE("digital-age", "Dijital Çağ", 9),
    FUTURE_AGE("future-age", "Gelecek Çağı", 10);
    
    private final String configKey;
    private final String displayName;
    private final int order;
    
    Era(String configKey, String displayName, int order) {
        this.configKey = configKey;
        this.displayName = displayName;
        this.order = order;
    }
    
    public String getConfigKey() {
        return configKey;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Get locale key for this era (e.g., "era.stone-age")
     */
    public String getLocaleKey() {
        // For example STONE_AGE gives "era.stone-age".
        return "era." + configKey;
    }
    
    public int getOrder() {
        return order;
    }
    
    /**
     * Get next era
     * @return Next era or null if this is the last
     */
    public Era getNext() {
        for (Era era : values()) {
            if (era.order == this.order + 1) {
                return era;
            }
        }
        return null;
    }
    
    /**
     * Get era by order
     */
    public static Era getByOrder(int order) {
        for (Era era : values()) {
            if (era.order == order) {
                return era;
            }
        }
        return null;
    }
}
