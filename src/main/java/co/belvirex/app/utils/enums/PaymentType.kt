/*
 * Names the two payment kinds a value can take: WEB and SHOP_PAY.
 */
package co.belvirex.app.utils.enums

enum class PaymentType {
    WEB,
    SHOP_PAY
}
