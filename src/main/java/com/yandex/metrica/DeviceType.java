/*
 * Three device kinds, each tied to a lowercase code. of() matches a code exactly and
 * case-sensitively, and returns null for unknown or null input.
 */
package com.yandex.metrica;

public enum DeviceType {
    PHONE("phone"),
    TABLET("tablet"),
    TV("tv");
    
    private final String type;

    private DeviceType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    public static DeviceType of(String type) {
        for (DeviceType t : values()) {
            if (t.type.equals(type)) {
                return t;
            }
        }
        return null;
    }
}
