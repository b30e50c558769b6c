// Stand-in for com.devstune.searchablemultiselectspinner (searchable multi-select spinner, not
// served): the members the app calls. show() opens a dialog with a search box and a ticked list
// of the items; "done" hands the ticked items to the SelectionCompleteListener.
package com.devstune.searchablemultiselectspinner

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView

class SearchableItem(var text: String, var code: String) {
    var isSelected: Boolean = false
    override fun toString(): String = text
}

interface SelectionCompleteListener {
    fun onCompleteSelection(selectedItems: ArrayList<SearchableItem>)
}

object SearchableMultiSelectSpinner {
    /** The dialog last shown, for its caller's tests. */
    var lastDialog: AlertDialog? = null

    fun show(context: Context, title: String, doneText: String, items: ArrayList<SearchableItem>, listener: SelectionCompleteListener) {
        val search = EditText(context).apply { hint = "Search" }
        val list = ListView(context).apply { choiceMode = ListView.CHOICE_MODE_MULTIPLE }
        var shown = items.toList()
        fun refresh() {
            list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, shown)
            shown.forEachIndexed { i, item -> list.setItemChecked(i, item.isSelected) }
        }
        list.setOnItemClickListener { _, _, position, _ -> shown[position].isSelected = list.isItemChecked(position) }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shown = items.filter { it.text.contains(s.toString(), ignoreCase = true) }
                refresh()
            }
        })
        refresh()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(search); addView(list) }
        lastDialog = AlertDialog.Builder(context).setTitle(title).setView(layout)
            .setPositiveButton(doneText) { _, _ -> listener.onCompleteSelection(ArrayList(items.filter { it.isSelected })) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
