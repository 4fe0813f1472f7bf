/*
 * Same raw-string enum pattern for two view types plus $UNKNOWN.
 */
package edu.duke.dukemobile3.type;

/** View types */
public enum ViewTypes {
    FIRSTYEAR("FIRSTYEAR"),
    SENIOR("SENIOR"),
    /**
     * Auto generated constant for unknown enum values
     */
    $UNKNOWN("$UNKNOWN");

    private final String rawValue;

    ViewTypes(String rawValue) {
        this.rawValue = rawValue;
    }
    public String rawValue() {
        return this.rawValue;
    }

    /**
     * Exact, case-sensitive scan, so null or "senior" both return $UNKNOWN rather than throwing.
     */
    public static ViewTypes safeValueOf(String rawValue) {
        for (ViewTypes enumValue : values()) {
            if (enumValue.rawValue.equals(rawValue)) {
                return enumValue;
            }
        }
        return $UNKNOWN;
    }
}
