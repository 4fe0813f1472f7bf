package edu.duke.dukemobile3.data.checklist

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import edu.duke.dukemobile3.StudentChecklistQuery

// This class not only includes fields for the original checklist, it also is
// composed of optional fields for the steps of the checklist
@Entity
data class ChecklistItem (
    @PrimaryKey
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
    @Ignore
    var checklistKey: List<StudentChecklistQuery.Key> = ArrayList()
    /**
     * These lists sit outside the constructor, so data-class equals, hashCode, toString and copy
     * ignore them, and a copy starts with empty lists.
     */
    @Ignore
    var additionalResources: List<StudentChecklistQuery.AdditionalResource> = ArrayList()
}
