package edu.duke.dukemobile3.data;

/**
 * Where a leg starts.
 */
public class From {
    /**
     * Filled by Gson from the JSON key "name". There is no setter.
     */
    private String name;

    public String getName() {
        return name;
    }
}
