package edu.duke.dukemobile3.data.checklist

interface ChecklistDao {
    /**
     * Lookup by title returns a list, so callers must handle no match or several.
     */
    fun getChecklistItem(title: String): List<ChecklistItem>

    fun getChecklistItems(): List<ChecklistItem>

    fun insert(checklistItem: ChecklistItem)

    fun deleteAll()
}
