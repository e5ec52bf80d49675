/*
 * Stand-in for androidx.core.content.res.ResourcesCompat (androidx.core is not served on Maven
 * Central): the platform's Resources.getFont and getDrawable.
 */
package androidx.core.content.res

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable

object ResourcesCompat {
    fun getFont(context: Context, id: Int): Typeface? = context.resources.getFont(id)

    fun getDrawable(res: Resources, id: Int, theme: Resources.Theme?): Drawable? =
        res.getDrawable(id, theme)
}
