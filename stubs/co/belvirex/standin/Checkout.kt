// Stand-in Storefront checkouts (part of the stand-in server): a checkout built from the cart's lines,
// with the discount codes and gift cards of shop.json, its email and addresses, and the checkout queue
// the shop puts buyers in while busy. Kept in memory.
package co.belvirex.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.ConcurrentHashMap

object Checkouts {
    private val checkouts = ConcurrentHashMap<String, JsonObject>()
    private val queue = ConcurrentHashMap<String, Pair<Int, JsonObject>>()
    private val data get() = Shop.data

    fun clear() {
        checkouts.clear()
        queue.clear()
    }

    private fun rule(list: String, key: String, value: String?) =
        data.getAsJsonArray(list).map { it.asJsonObject }.firstOrNull { it[key].asString.equals(value, ignoreCase = true) }

    private fun JsonObject.money(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asBigDecimal

    /** The request's lines, refused as "Variant is invalid" when a variant is not in the shop. */
    private fun lines(request: JsonObject): JsonArray = request.getAsJsonArray("lines").apply {
        forEach { variant(it.asJsonObject) ?: throw Refusal(422, "Variant is invalid") }
    }

    private fun variant(line: JsonObject) = Shop.variant(Shop.rawId(line["variantId"].asString))

    private fun create(request: JsonObject): JsonObject {
        val id = "c${checkouts.size + 1}"
        checkouts[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("currencyCode", Shop.currency(request["currency"]?.asString))
            add("lines", lines(request))
            add("giftCards", JsonArray())
        }
        return answer(id)
    }

    private fun checkout(call: Call) = checkouts[call[1]] ?: throw Refusal(404, "no checkout ${call[1]}")

    private fun discountOf(code: String?, subtotal: BigDecimal): BigDecimal? {
        val rule = rule("discountCodes", "code", code) ?: return null
        if (subtotal < (rule.money("minimumSubtotal") ?: BigDecimal.ZERO)) return null
        return rule.money("amount") ?: (subtotal * rule["percentage"].asBigDecimal / BigDecimal(100))
    }

    /** The checkout with its prices, in its currency, worked out from its lines, discount and gift cards. */
    private fun answer(id: String): JsonObject {
        val stored = checkouts.getValue(id)
        val currency = stored["currencyCode"].asString
        var subtotal = BigDecimal.ZERO
        val lines = JsonArray()
        stored.getAsJsonArray("lines").forEach {
            val line = it.asJsonObject
            val price = Shop.price(variant(line)!!.first["price"].asBigDecimal, currency)
            subtotal += price * line["quantity"].asBigDecimal
            lines.add(line.deepCopy().apply { addProperty("price", price.toPlainString()) })
        }
        val discount = stored["discountCode"]?.asString?.let { code -> discountOf(code, subtotal)?.let { code to it.setScale(2, RoundingMode.HALF_UP) } }
        var total = subtotal - (discount?.second ?: BigDecimal.ZERO)
        val giftCards = JsonArray()
        stored.getAsJsonArray("giftCards").forEach { number ->
            val balance = Shop.price(rule("giftCards", "number", number.asString)!!.money("balance")!!, currency)
            val used = balance.min(total)
            total -= used
            giftCards.add(JsonObject().apply { addProperty("lastCharacters", number.asString.takeLast(4)); addProperty("amountUsed", used.toPlainString()) })
        }
        return stored.deepCopy().apply {
            add("lines", lines)
            addProperty("subtotal", subtotal.setScale(2).toPlainString())
            add("discount", discount?.let { (code, amount) -> JsonObject().apply { addProperty("code", code); addProperty("amount", amount.toPlainString()) } })
            add("giftCards", giftCards)
            addProperty("total", total.setScale(2).toPlainString())
            addProperty("webUrl", "https://checkout.belvirex.test/${stored["id"].asString}")
        }
    }

    private fun update(call: Call, change: JsonObject.(JsonObject) -> Unit): JsonObject {
        checkout(call).change(call.body ?: throw Refusal(400, "no body"))
        return answer(call[1])
    }

    val routes: List<Triple<String, String, (Call) -> JsonElement?>> = listOf(
        Triple("POST", "/storefront/checkouts") { call ->
            val request = call.body ?: throw Refusal(400, "no lines")
            lines(request)
            val busy = data.getAsJsonObject("checkoutQueue")
            if (busy["busy"].asBoolean) {
                JsonObject().apply {
                    val token = "q${queue.size + 1}"
                    queue[token] = busy["polls"].asInt to request
                    addProperty("queueToken", token)
                }
            } else JsonObject().apply { add("checkout", create(request)) }
        },
        Triple("GET", "/storefront/checkouts/queue/([^/]+)") { call ->
            val (polls, request) = queue[call[1]] ?: throw Refusal(404, "no queue token ${call[1]}")
            queue[call[1]] = polls - 1 to request
            JsonObject().apply {
                val outcome = if (polls > 1) "pending" else data.getAsJsonObject("checkoutQueue")["outcome"].asString
                addProperty("status", outcome)
                if (outcome == "ready") add("checkout", create(request))
            }
        },
        Triple("GET", "/storefront/checkouts/([^/]+)") { call -> checkout(call).let { answer(call[1]) } },
        Triple("PUT", "/storefront/checkouts/([^/]+)/lines") { call ->
            val before = answer(call[1])
            update(call) { add("lines", lines(it)) }.apply {
                // a discount the new lines no longer reach is dropped, with a warning
                if (!before["discount"].isJsonNull && get("discount").isJsonNull) {
                    addProperty("warning", "Reduction code ${checkout(call).remove("discountCode").asString} is not applicable to this cart")
                }
            }
        },
        Triple("POST", "/storefront/checkouts/([^/]+)/discount") { call ->
            update(call) { body ->
                val code = body["code"].asString
                // A bad code leaves here as HTTP 422 with an error field; the Storefront API
                // instead reports such checkout problems as user errors inside a normal GraphQL
                // response.
                rule("discountCodes", "code", code) ?: throw Refusal(422, "Discount code $code is not valid")
                if (discountOf(code, answer(call[1])["subtotal"].asBigDecimal) == null) {
                    throw Refusal(422, "Discount code $code needs a larger subtotal")
                }
                addProperty("discountCode", code)
            }
        },
        Triple("POST", "/storefront/checkouts/([^/]+)/giftCards") { call ->
            update(call) { body ->
                val card = rule("giftCards", "number", body["number"].asString)
                if (card == null || card["pin"].asString != body["pin"]?.asString) throw Refusal(422, "Gift card number or PIN is not valid")
                if (card.money("balance")!!.signum() == 0) throw Refusal(422, "This gift card has no balance left")
                // a card already on the checkout is not counted again
                getAsJsonArray("giftCards").run { if (!contains(card["number"])) add(card["number"]) }
            }
        },
        Triple("POST", "/storefront/checkouts/([^/]+)/(email|shippingAddress|billingAddress)") { call ->
            update(call) { body ->
                if (call[2] == "email" && body["email"]?.asString?.matches(Regex("[^@ ]+@[^@ ]+\\.[^@ ]+")) != true) throw Refusal(422, "Email is invalid")
                add(call[2], if (call[2] == "email") body["email"] else body)
            }
        },
    )
}
