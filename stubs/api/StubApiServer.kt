// Stand-in for the app's API server, which can't be had here: a small HTTP server on 127.0.0.1 (a
// free port) that answers the app's endpoints from catalog.json beside it, computing each answer.
package stubs.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubApiServer(catalogFile: File = File("stubs/api/catalog.json")) {
    private val catalog = JsonParser.parseString(catalogFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The API base URL; the server list (servers.json) names it too. */
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                500 to "{}"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): Pair<Int, String> {
        val query = params(exchange.requestURI.rawQuery) + params(exchange.requestBody.reader().readText())
        val path = exchange.requestURI.path
        val videos = catalog["videos"].asJsonArray.map { it.asJsonObject }
        return when {
            path == "/servers.json" -> 200 to Gson().toJson(listOf(baseUrl))
            path == "/vod/types" -> 200 to catalog["types"].toString()
            path == "/vod/ranking" -> 200 to videos.filter { it["type_id"].asString == query["type_id"] }
                .sortedByDescending { it["hits"].asJsonObject[query["period"]].asInt }.toString()
            path == "/vod/detail" -> videos.find { it["vod_id"].asString == query["vod_id"] }
                ?.let { 200 to it.toString().replace("{base}", baseUrl) } ?: (404 to "{}")
            path == "/vod/m_jie_xi" -> resolve(query["from"], query["url"])
            path.startsWith("/jx/") -> resolve(path.removePrefix("/jx/"), query["url"])
            else -> 404 to "{}"
        }
    }

    /** A parser line resolves the episode URLs it knows: code 200 with the URL, else code 404. */
    private fun resolve(line: String?, url: String?): Pair<Int, String> {
        val known = catalog["play"].asJsonObject[line]?.asJsonObject?.get(url)?.asString
        val answer = JsonObject().apply {
            addProperty("code", if (known != null) 200 else 404)
            addProperty("url", known ?: "")
        }
        return 200 to answer.toString()
    }

    private fun params(text: String?) = text.orEmpty().split("&").filter { "=" in it }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }
}
