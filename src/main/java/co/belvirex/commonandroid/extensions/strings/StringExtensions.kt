package co.belvirex.commonandroid.extensions.strings

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * A colour such as "#RRGGBB" or "#AARRGGBB" (or a colour name Android knows); null when it can't be
 * parsed (an empty or malformed text included).
 */
@ColorInt
fun String.getAsColor(): Int? = try {
    Color.parseColor(this)
} catch (exception: RuntimeException) {
    null
}
