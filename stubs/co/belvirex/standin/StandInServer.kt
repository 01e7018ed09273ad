// Stand-in for the app's own backend (and, from later parts, the Storefront API): a small HTTP server on
// loopback that answers from the JSON data files in stubs/data. Tests start it in-process; so does the
// README's start command. Stopping it is how the app sees no network.
package co.belvirex.standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

object StandInServer {
    const val DEFAULT_PORT = 8089

    private var server: HttpServer? = null

    /** The apps' data by app id, read from apps.json at each start; tests may change it. */
    var apps = JsonObject()
        private set

    /** Each request since the last start, as "METHOD /path". */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private class Route(val method: String, val path: Regex, val answer: (MatchResult) -> JsonElement?)

    private val routes = listOf(
        Route("GET", Regex("/apps/([^/]+)/configuration")) { match -> app(match)?.get("configuration") },
        Route("POST", Regex("/apps/([^/]+)/notifications/([^/]+)/opened")) { match ->
            app(match)?.let { JsonObject() }
        },
        Route("GET", Regex("/apps/([^/]+)/algolia")) { match -> app(match)?.get("algolia") },
        Route("GET", Regex("/apps/([^/]+)/subscriptions/products")) { match -> app(match)?.get("subscriptionProducts") },
        Route("GET", Regex("/productBadging/consumerBadges/([^/]+)")) { match ->
            app(match)?.let { JsonObject().apply { add("badges", it.get("productBadges")) } }
        },
    )

    private fun app(match: MatchResult): JsonObject? = apps.getAsJsonObject(match.groupValues[1])

    @Synchronized
    fun start(port: Int = DEFAULT_PORT, dataDir: File = File(System.getProperty("standin.data", "stubs/data"))) {
        stop()
        apps = JsonParser.parseString(File(dataDir, "apps.json").readText()).asJsonObject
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
        requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
        val answer = routes.firstNotNullOfOrNull { route ->
            route.path.matchEntire(exchange.requestURI.path)
                ?.takeIf { exchange.requestMethod == route.method }
                ?.let { route.answer(it) }
        }
        val body = (answer?.let { Gson().toJson(it) } ?: """{"error":"not found"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: DEFAULT_PORT)
        println("Stand-in server on http://localhost:${args.firstOrNull() ?: DEFAULT_PORT}/")
    }
}
