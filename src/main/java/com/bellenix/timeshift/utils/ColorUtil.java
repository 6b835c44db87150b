package com.bellenix.timeshift.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Utility class for color code conversion
 * Handles legacy ampersand (&) color codes
 */
public class ColorUtil {
    
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    
    /**
     * Convert color code string to Adventure Component
     * Supports &c (legacy ampersand) format
     * 
     * @param text Text with color codes
     * @return Adventure Component
     */
    public static Component toComponent(String text) {
        // null becomes an empty component rather than an error.
        if (text == null) return Component.empty();
        
        return SERIALIZER.deserialize(text);
    }
    
    /**
     * Convert legacy format (&c) to section sign (§c) for older APIs
     * 
     * @param text Text with & codes
     * @return Text with § codes
     */
    public static String toLegacy(String text) {
        if (text == null) return "";
        // Replaces every &, including ampersands meant as plain text.
        return text.replace("&", "§");
    }
    
    /**
     * Convert Adventure Component to legacy string
     * 
     * @param component Adventure Component
     * @return Legacy string with & codes
     */
    public static String toString(Component component) {
        if (component == null) return "";
        // Output uses & codes, matching what toComponent reads.
        return SERIALIZER.serialize(component);
    }
}
