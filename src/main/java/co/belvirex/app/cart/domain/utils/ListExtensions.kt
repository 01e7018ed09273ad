package co.belvirex.app.cart.domain.utils

import kotlin.math.abs

/** The element nearest to [value] (the first of equally near ones); null for an empty list. */
fun List<Float>.findClosest(value: Float): Float? = minByOrNull { abs(it - value) }
