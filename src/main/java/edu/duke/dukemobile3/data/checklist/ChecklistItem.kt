package edu.duke.dukemobile3.data.checklist

import edu.duke.dukemobile3.StudentChecklistQuery

// This class not only includes fields for the original checklist, it also is
// composed of optional fields for the steps of the checklist
data class ChecklistItem (
    val title: String,
    // May not always contain data
    val statusImage: String?,
    val message: String?,
    // May not always contain data
    val status: String?,
    // May not always contain data
    val actionurl: String?,
    // May not always contain data
    val actionlabel: String?,
    // May or may not always contain data
    val key: String?,
    val status_changed: Boolean?
) {
    // lists for sub elements of checklist
    var checklistKey: List<StudentChecklistQuery.Key> = ArrayList()
    /**
     * These lists sit outside the constructor, so data-class equals, hashCode, toString and copy
     * ignore them, and a copy starts with empty lists.
     */
    var additionalResources: List<StudentChecklistQuery.AdditionalResource> = ArrayList()
}
