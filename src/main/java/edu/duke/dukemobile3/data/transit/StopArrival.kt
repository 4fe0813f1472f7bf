/*
 * Holds one vehicle's arrival times as strings, along with its route's name, id, color and type.
 */
package edu.duke.dukemobile3.data.transit

class StopArrival(
    val routeName: String,
    val routeId: String,
    val routeColor: String,
    val vehicleId: String,
    val type: String,
    val arrivalAtTimes: ArrayList<String>,
)
