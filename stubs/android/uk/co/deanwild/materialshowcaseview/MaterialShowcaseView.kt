// Stand-in for the unserved showcase-view library (uk.co.deanwild.materialshowcaseview),
// written from the app's calls: the type MainActivity keeps the current showcase in.
package uk.co.deanwild.materialshowcaseview

import android.content.Context
import android.widget.FrameLayout

class MaterialShowcaseView(context: Context) : FrameLayout(context)
