// Stand-in for the unserved Toasty library (es.dmoral.toasty), written from the app's calls:
// each call makes a plain android.widget.Toast with the given text and duration (no styled layout).
package es.dmoral.toasty

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast

object Toasty {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    /**
     * Here and in every overload below, withIcon and any icon, tint or text-colour argument go
     * unused and the result is a plain platform Toast, whereas Toasty itself gives error, success
     * and warning toasts a coloured background and an icon.
     */
    @JvmStatic @JvmOverloads
    fun error(context: Context?, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    @JvmStatic @JvmOverloads
    fun error(context: Context?, message: Int, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    @JvmStatic @JvmOverloads
    fun success(context: Context?, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    @JvmStatic @JvmOverloads
    fun success(context: Context?, message: Int, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    @JvmStatic @JvmOverloads
    fun warning(context: Context?, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    @JvmStatic @JvmOverloads
    fun warning(context: Context?, message: Int, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        make(context, message, duration)

    /** custom(context, text, iconRes, tintColorRes, duration, withIcon, shouldTint) */
    @JvmStatic
    fun custom(context: Context?, message: CharSequence?, iconRes: Int, tintColorRes: Int, duration: Int,
               withIcon: Boolean, shouldTint: Boolean): Toast = make(context, message, duration)

    /** custom(context, text, icon, tintColor, textColor, duration, withIcon, shouldTint) */
    @JvmStatic
    fun custom(context: Context?, message: CharSequence?, icon: Drawable?, tintColor: Int, textColor: Int, duration: Int,
               withIcon: Boolean, shouldTint: Boolean): Toast = make(context, message, duration)

    private fun make(context: Context?, message: CharSequence?, duration: Int): Toast =
        Toast.makeText(requireNotNull(context) { "Toasty needs a Context" }, message, duration)

    private fun make(context: Context?, message: Int, duration: Int): Toast =
        Toast.makeText(requireNotNull(context) { "Toasty needs a Context" }, message, duration)
}
