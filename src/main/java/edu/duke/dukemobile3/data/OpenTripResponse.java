package edu.duke.dukemobile3.data;

/**
 * Body of an OpenTripPlanner plan request (GET otp/routers/default/plan); Gson fills the fields by their
 * JSON names.
 */
public class OpenTripResponse {
    /**
     * Stays null when the response body has no "plan" key.
     */
    private Plan plan;

    public Plan getPlan() {
        return plan;
    }
}
