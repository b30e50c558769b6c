// Stand-in for the searchable multi-select spinner library (com.devstune.searchablemultiselectspinner),
// which no registry here serves: a multi-choice list dialog with only the members the app calls.
package com.devstune.searchablemultiselectspinner

import android.app.AlertDialog
import android.content.Context

class SearchableItem(var text: String, var code: String) {
    var isSelected: Boolean = false
}

interface SelectionCompleteListener {
    fun onCompleteSelection(selectedItems: ArrayList<SearchableItem>)
}

object SearchableMultiSelectSpinner {
    /** The list last shown. */
    var lastDialog: AlertDialog? = null

    @JvmStatic
    fun show(context: Context?, title: String, doneText: String, items: List<SearchableItem>, listener: SelectionCompleteListener) {
        val checked = BooleanArray(items.size) { items[it].isSelected }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMultiChoiceItems(items.map { it.text }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(doneText) { _, _ ->
                val selected = ArrayList<SearchableItem>()
                items.forEachIndexed { i, item -> item.isSelected = checked[i]; if (checked[i]) selected.add(item) }
                listener.onCompleteSelection(selected)
            }
            .show().also { lastDialog = it }
    }
}
