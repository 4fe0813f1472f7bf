/*
 * Pairs a section name and its position with the BuildingInfoQuery.Record1 rows listed under it.
 */
package edu.duke.dukemobile3.data

import edu.duke.dukemobile3.BuildingInfoQuery

class LocationSection(
    val position: Int,
    val section: String,
    val rows: List<BuildingInfoQuery.Record1>
)
