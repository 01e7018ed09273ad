// Stand-in for the analytics tracker's event enums (the tracker is not served): the constants the app names.
package com.belvirex.tracker.events

@Suppress("EnumEntryName")
enum class CartAddType {
    cart_add
}
