// Stand-in for the app's backend server, which can't be had: a loopback HTTP server that answers
// each request with the file a run keeps for its method and path, and keeps the requests it got.
package co.ralbelix.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

/**
 * Answers from [dataDir]: a request for METHOD /some/path gets dataDir/METHOD/some/path, or
 * dataDir/METHOD/some/path.json when the path has no file extension, with status 200; when that is
 * missing, dataDir/METHOD/some/path.NNN.json answers with status NNN. With none of these it answers
 * 404. The query string plays no part in the lookup.
 */
class BackendStandIn(private val dataDir: File) {

    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String
    ) {
        /**
         * The fields of a form-encoded body.
         */
        val form: Map<String, String> get() = parse(body)
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val requests: MutableList<Request> = Collections.synchronizedList(ArrayList())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        exchange.use {
            val method = it.requestMethod.uppercase()
            val path = it.requestURI.rawPath
            requests.add(Request(method, path, parse(it.requestURI.rawQuery),
                it.requestHeaders.mapValues { (_, values) -> values.joinToString(",") },
                it.requestBody.bufferedReader().readText()))
            val (status, file) = find(method, path) ?: (404 to null)
            val bytes = file?.readBytes() ?: ByteArray(0)
            it.responseHeaders.add("Content-Type", contentType(file))
            it.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) it.responseBody.write(bytes)
        }
    }

    private fun find(method: String, path: String): Pair<Int, File>? {
        val base = File(File(dataDir, method), path.trimStart('/'))
        val exact = if (base.name.contains('.')) base else File(base.path + ".json")
        if (exact.isFile) return 200 to exact
        val prefix = base.name + "."
        return base.parentFile?.listFiles()
            ?.firstOrNull { f -> f.name.startsWith(prefix) && f.name.removePrefix(prefix).removeSuffix(".json").toIntOrNull() != null }
            ?.let { f -> f.name.removePrefix(prefix).removeSuffix(".json").toInt() to f }
    }

    private fun contentType(file: File?) = when (file?.extension) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "html" -> "text/html"
        else -> "application/json"
    }

    companion object {
        private fun parse(encoded: String?): Map<String, String> = encoded.orEmpty().split('&')
            .filter { it.isNotEmpty() }
            .associate { pair ->
                val parts = pair.split('=', limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }
    }
}
