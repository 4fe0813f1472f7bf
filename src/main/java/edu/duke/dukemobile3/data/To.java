package edu.duke.dukemobile3.data;

/**
 * Where a leg ends.
 */
public class To {
    private String name;

    public String getName() {
        return name;
    }
}
