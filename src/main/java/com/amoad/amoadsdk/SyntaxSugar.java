package com.amoad.amoadsdk;

import java.util.HashMap;

/**
 * Short forms for reading values
 */
public class SyntaxSugar {

    /**
     * A map whose values are read as String, boolean or int; a value given as text is parsed
     */
    public static class M<K, V> extends HashMap<K, V> {

        public String asString(K key) {
            V value = get(key);
            return value == null ? null : value.toString();
        }

        public boolean asBoolean(K key) {
            return asBoolean(key, false);
        }

        public boolean asBoolean(K key, boolean defaultValue) {
            String value = asString(key);
            return value == null ? defaultValue : Boolean.parseBoolean(value);
        }

        public int asInteger(K key) {
            return asInteger(key, 0);
        }

        public int asInteger(K key, int defaultValue) {
            try {
                return Integer.parseInt(asString(key));
            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        }
    }
}
