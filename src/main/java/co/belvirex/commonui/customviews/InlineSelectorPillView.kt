package co.belvirex.commonui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A horizontal row of selectable option pills.
 */
class InlineSelectorPillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs)
