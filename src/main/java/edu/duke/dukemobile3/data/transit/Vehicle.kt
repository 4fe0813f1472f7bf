/*
 * Holds one transit vehicle's identifiers, capacity, tracking status, raw JSON location, heading
 * and route.
 */
package edu.duke.dukemobile3.data.transit

import org.json.JSONObject

data class Vehicle(
    val vehicle_id: String,
    val call_name: String,
    val standing_capacity: String,
    val tracking_status: String,
    val location: JSONObject,
    val heading: Double,
    val route_id: String
)
