package co.belvirex.app.utils.pokos.viewobjects

/**
 * One option of a product (such as Color) with its values and the one chosen.
 */
data class QuickOpenProductOptionViewItem(val name: String, val values: List<String>, val selectedValue: String?)
