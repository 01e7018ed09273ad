/*
 * A null check that can be called on any nullable value.
 */
package co.belvirex.utilities.extensions.kotlin

fun Any?.isNotNull(): Boolean = this != null
