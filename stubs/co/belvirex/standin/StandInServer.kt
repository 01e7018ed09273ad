// Stand-in for the app's own backend and the Shopify Storefront API: a small HTTP server on loopback that
// answers from the JSON data files in stubs/data (apps.json, shop.json), computing each answer from them.
// Tests start it in-process; so does the README's start command. Stopping it is how the app sees no network.
package co.belvirex.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.math.RoundingMode
import java.util.Collections

/** A request as a route sees it. */
class Call(val match: MatchResult, val query: Map<String, List<String>>, val body: JsonObject?, val token: String?) {
    fun param(name: String): String? = query[name]?.firstOrNull()
    operator fun get(group: Int): String = match.groupValues[group]
}

/** Answers the request with [status] and this message. */
class Refusal(val status: Int, message: String) : Exception(message)

object StandInServer {
    const val DEFAULT_PORT = 8089

    private var server: HttpServer? = null

    /** The apps' data by app id, read from apps.json at each start; tests may change it. */
    var apps = JsonObject()
        private set

    /** Each request since the last start, as "METHOD /path". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private class Route(val method: String, val path: Regex, val answer: (Call) -> JsonElement?)

    private val routes = listOf(
        Route("GET", Regex("/apps/([^/]+)/configuration")) { app(it)?.get("configuration") },
        Route("POST", Regex("/apps/([^/]+)/notifications/([^/]+)/opened")) { app(it)?.let { JsonObject() } },
        Route("GET", Regex("/apps/([^/]+)/algolia")) { app(it)?.get("algolia") },
        Route("GET", Regex("/apps/([^/]+)/subscriptions/products")) { app(it)?.get("subscriptionProducts") },
        Route("GET", Regex("/productBadging/consumerBadges/([^/]+)")) { call ->
            app(call)?.let { JsonObject().apply { add("badges", it.get("productBadges")) } }
        },
        Route("GET", Regex("/apps/([^/]+)/giftEngine/offer")) { call ->
            app(call)?.getAsJsonObject("giftOffer")?.let { offer ->
                JsonObject().apply {
                    add("minimumSpend", offer["minimumSpend"])
                    add("products", JsonArray().apply { offer.getAsJsonArray("productIds").forEach { add(Shop.storefrontProduct(Shop.product(it.asString)!!)) } })
                }
            }
        },
        Route("GET", Regex("/apps/([^/]+)/orderProtection")) { app(it)?.get("orderProtection") },
        Route("POST", Regex("/apps/([^/]+)/orderProtection/quote")) { call ->
            // the premium is the cart's price by the rate of the app's data
            val rate = app(call)?.getAsJsonObject("orderProtection")?.get("rate")?.asBigDecimal ?: return@Route null
            val cart = call.body?.getAsJsonObject("queryParameters")?.getAsJsonObject("param")?.getAsJsonObject("cart")
                ?: throw Refusal(400, "no cart")
            JsonObject().apply {
                add("premium", JsonObject().apply {
                    addProperty("amount", (cart["price"].asBigDecimal * rate).setScale(2, RoundingMode.HALF_UP).toPlainString())
                    add("currency", cart["currency"])
                })
            }
        },
    ) + (Shop.routes + Checkouts.routes).map { (method, path, answer) -> Route(method, Regex(path), answer) }

    private fun app(call: Call): JsonObject? = apps.getAsJsonObject(call[1])

    @Synchronized
    fun start(port: Int = DEFAULT_PORT, dataDir: File = File(System.getProperty("standin.data", "stubs/data"))) {
        stop()
        apps = JsonParser.parseString(File(dataDir, "apps.json").readText()).asJsonObject
        Shop.load(JsonParser.parseString(File(dataDir, "shop.json").readText()).asJsonObject)
        Checkouts.clear()
        requests.clear()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add("${exchange.requestMethod} ${uri.path}")
        val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }.map {
            it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
        }.groupBy({ it[0] }, { it[1] })
        val body = exchange.requestBody.reader().readText().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val (status, answer) = try {
            val found = routes.firstNotNullOfOrNull { route ->
                route.path.matchEntire(uri.path)?.takeIf { exchange.requestMethod == route.method }?.let { route.answer(Call(it, query, body, token)) }
            }
            if (found == null) 404 to error("not found") else 200 to found
        } catch (refusal: Refusal) {
            refusal.status to error(refusal.message)
        } catch (exception: RuntimeException) {
            500 to error(exception.toString())
        }
        val bytes = Gson().toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun error(message: String?) = JsonObject().apply { addProperty("error", message) }
}
