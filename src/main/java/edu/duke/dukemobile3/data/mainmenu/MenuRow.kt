package edu.duke.dukemobile3.data.mainmenu

/**
 * All fields are mutable, so editing one changes equals and hashCode.
 */
data class MenuRow(
    var position: Int,
    var title: String,
    var icon:String,
    var actTarget:String,
    var type:String,
    var alertCount:String
)
