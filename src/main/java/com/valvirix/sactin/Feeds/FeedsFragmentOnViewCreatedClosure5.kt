/*
 * A singleton click listener that ignores every click it receives.
 */
package com.valvirix.sactin.Feeds

import android.view.View

internal object FeedsFragmentOnViewCreatedClosure5 : View.OnClickListener {
    // Intentionally does nothing.
    override fun onClick(view: View) {
    }
}
