// Stand-in for the mediation settings server: serves stubs/settings/<id>.json on 127.0.0.1, with
// the caller's address as userIP, 404 for an unknown id, and points cas.config.url at itself.
package com.cleversolutions.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Starts at most one loopback server, on a port the system picks; cas.config.url is set only after
 * start() runs, so call it before that property is read.
 */
object SettingsServer {
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/settings") { exchange ->
                val id = exchange.requestURI.rawQuery.split("&").map { it.split("=", limit = 2) }
                    .first { it[0] == "id" }[1].let { URLDecoder.decode(it, "UTF-8") }
                val file = File("stubs/settings/$id.json")
                val body = if (file.isFile) {
                    JSONObject(file.readText())
                        .put("userIP", exchange.remoteAddress.address.hostAddress).toString().toByteArray()
                } else {
                    null
                }
                exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
            System.setProperty("cas.config.url", "http://127.0.0.1:${address.port}/settings")
        }
    }
}
