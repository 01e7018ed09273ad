/*
 * Resolves formatted string resources through the application context, for code that has no
 * Context of its own.
 */
package co.belvirex.app.utils.repositories.resourcerepository

import androidx.annotation.StringRes
import co.belvirex.app.BelvirexBaseApplication

interface ResourceRepositoryInterface {
    fun getString(@StringRes res: Int, vararg args: Any): String
}

object ResourceRepository : ResourceRepositoryInterface {
    /**
     * The args fill the resource's format placeholders in order.
     */
    override fun getString(@StringRes res: Int, vararg args: Any): String = BelvirexBaseApplication.instance.getString(res, *args)
}
