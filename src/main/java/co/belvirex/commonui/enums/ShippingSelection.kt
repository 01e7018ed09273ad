/*
 * The two delivery choices a shopper can pick between.
 */
package co.belvirex.commonui.enums

enum class ShippingSelection {
    SHIP_TO_ME,
    SHIP_TO_STORE
}
