/*
 * Lists location categories, each constant carrying the raw string it is matched by.
 */
package edu.duke.dukemobile3.type;

/** Category of location */
public enum LocationTypes {
    ADA_ENTRANCES("ADA_ENTRANCES"),
    ADA_ROUTES("ADA_ROUTES"),
    BUILDINGS("BUILDINGS"),
    EMERGENCY_PHONES("EMERGENCY_PHONES"),
    FLYERS("FLYERS"),
    PARKING("PARKING"),
    PLACES("PLACES"),
    ROOMS("ROOMS"),
    /**
     * Auto generated constant for unknown enum values
     */
    $UNKNOWN("$UNKNOWN");

    private final String rawValue;

    LocationTypes(String rawValue) {
        this.rawValue = rawValue;
    }
    public String rawValue() {
        return this.rawValue;
    }

    /**
     * Scans all constants for an exact, case-sensitive raw-value match; null or any unmatched
     * string returns $UNKNOWN instead of throwing as valueOf would.
     */
    public static LocationTypes safeValueOf(String rawValue) {
        for (LocationTypes enumValue : values()) {
            if (enumValue.rawValue.equals(rawValue)) {
                return enumValue;
            }
        }
        return $UNKNOWN;
    }
}
