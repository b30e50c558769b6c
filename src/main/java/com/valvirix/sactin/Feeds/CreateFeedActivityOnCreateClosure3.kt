/*
 * A singleton click listener that ignores every click it receives.
 */
package com.valvirix.sactin.Feeds

import android.view.View

internal object CreateFeedActivityOnCreateClosure3 : View.OnClickListener {
    // Intentionally does nothing.
    override fun onClick(view: View) {
    }
}
