// Stand-in for the app's backend (not available here): a small HTTP server on 127.0.0.1 over the
// data files in stubs/backend/data. It checks users and passwords, issues and checks tokens,
// filters channels by account, guides by time window and titles by query, stores the new adult
// password, and serves each channel and title as an HLS stream of ADTS audio frames it builds.
// HTTP is spoken over a plain socket: the JDK's HttpServer refuses the "//apks/..." path that the
// app's update check asks for.
package stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(dataDir: File = File("stubs/backend/data")) {
    private val gson = Gson()
    private val users = read(dataDir, "users.json").asJsonArray.map { it.asJsonObject }
    private val channels = read(dataDir, "channels.json").asJsonArray.map { it.asJsonObject }
    private val categories = read(dataDir, "categories.json").asJsonArray.map { it.asJsonObject }
    private val guide = read(dataDir, "guide.json").asJsonObject
    private val vod = read(dataDir, "vod.json").asJsonObject
    private val license = read(dataDir, "license.json")
    private val updateXml = File(dataDir, "update-stb.xml").readText()

    /** Adult password hashes, changed by POST account/parpass. */
    private val parpass = ConcurrentHashMap(users.associate { it["user"].asString to sha1(it["parpass"].asString) })
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val accessTokens = ConcurrentHashMap<String, Pair<String, Long>>()

    /** Paths (without query) that answer 500, as a failing backend would. */
    val failing: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** Paths (without query) answered only after the given milliseconds, as a slow backend would. */
    val slow: MutableMap<String, Long> = ConcurrentHashMap()

    // The lists below are copy-on-write: tests read them while the server adds to them.

    /** Every request: its path and the access token it carried. */
    val requests: MutableList<Pair<String, String?>> = CopyOnWriteArrayList()

    /** Access tokens in the order they were issued. */
    val issuedTokens: MutableList<String> = CopyOnWriteArrayList()

    /** E-mail addresses a confirmation was sent to. */
    val confirmations: MutableList<String> = CopyOnWriteArrayList()

    /** One request: its target (path and query) and body, and the answer given to it. */
    class HttpExchange(val target: String, val body: String) {
        var code = 500
        var type = "text/plain"
        var answer = ByteArray(0)
    }

    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    val baseUrl: String get() = "http://127.0.0.1:${server.localPort}/"

    fun start(): BackendStub = apply {
        Thread {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                Thread { socket.use { serve(it.getInputStream(), it.getOutputStream()) } }.apply { isDaemon = true }.start()
            }
        }.apply { isDaemon = true }.start()
    }

    fun stop() = server.close()

    private fun serve(input: InputStream, output: OutputStream) {
        fun line(): String = buildString {
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) break
                if (c != '\r'.code) append(c.toChar())
            }
        }
        val request = line().split(' ')
        if (request.size < 2) return
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').lowercase() to it.substringAfter(':').trim() }
        val exchange = HttpExchange(request[1], input.readNBytes(headers["content-length"]?.toInt() ?: 0).decodeToString())
        runCatching { handle(exchange) }.onFailure { send(exchange, 500, """{"detail":"erro"}""") }
        output.write("HTTP/1.1 ${exchange.code} X\r\nContent-Type: ${exchange.type}\r\nContent-Length: ${exchange.answer.size}\r\nConnection: close\r\n\r\n".toByteArray())
        output.write(exchange.answer)
        output.flush()
    }

    /** Sessions issued so far are refused from now on. */
    fun expireSessions() {
        refreshTokens.clear()
        accessTokens.clear()
    }

    private fun read(dir: File, name: String): JsonElement = JsonParser.parseString(File(dir, name).readText())

    private fun handle(exchange: HttpExchange) {
        val path = exchange.target.substringBefore('?').trimStart('/')
        val query = exchange.target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests += path to query["t"]
        if (path in failing) return send(exchange, 500, """{"detail":"Erro interno"}""")
        slow[path]?.let { Thread.sleep(it) }
        val body = exchange.body
        val user = query["t"]?.let { accessTokens[it] }?.takeIf { it.second > System.currentTimeMillis() }?.first
            ?.let { name -> users.first { it["user"].asString == name } }
        val parts = path.split('/')
        when {
            path == "auth/login" -> login(exchange, JsonParser.parseString(body).asJsonObject)
            path == "auth/renew" -> renew(exchange, JsonParser.parseString(body).asJsonObject["rtoken"]?.asString)
            path == "apks/update-stb.xml" -> send(exchange, 200, updateXml, "application/xml")
            parts[0] == "logos" || parts[0] == "posters" -> send(exchange, 200, PNG, "image/png")
            user == null -> send(exchange, 401, """{"detail":"Token inválido"}""")
            path == "channels" -> json(exchange, channelsOf(user))
            path == "categories" -> json(exchange, categories)
            parts[0] == "channel" -> channel(exchange, user, parts[1].toInt(), query["t"]!!)
            parts[0] == "guide" -> guide(exchange, parts[1], query["start"]!!.toLong(), query["end"]!!.toLong())
            path == "drm/license" -> json(exchange, license)
            path == "account" -> json(exchange, mapOf("name" to user["name"].asString, "email" to user["email"].asString, "parpass" to parpass[user["user"].asString]))
            path == "account/parpass" -> {
                parpass[user["user"].asString] = sha1(JsonParser.parseString(body).asJsonObject["password"].asString)
                json(exchange, mapOf("detail" to "ok"))
            }
            path == "account/email" -> email(exchange, JsonParser.parseString(body).asJsonObject["email"].asString)
            parts[0] == "live" -> stream(exchange, parts, null, query["t"]!!)
            path == "vod" -> json(exchange, if (user["svod"].asBoolean) titles() else emptyList())
            path == "vod/catalog" -> json(exchange, vod["categories"].asJsonArray.map { it.asJsonObject }.map { c ->
                mapOf("theme" to c["theme"]?.takeUnless { it.isJsonNull }?.asString, "title" to c["title"].asString,
                    "vods" to c["vods"].asJsonArray.map { id -> titles().first { it["id"] == id } })
            })
            path == "vod/search" -> json(exchange, titles().filter { it["title"].asString.contains(query["q"].orEmpty(), ignoreCase = true) })
            parts[0] == "vod" && parts.size == 3 && parts[2] == "next" -> {
                val next = titles().firstOrNull { it["id"].asInt > parts[1].toInt() }
                if (next == null) send(exchange, 404, """{"detail":"Último título"}""") else json(exchange, next)
            }
            parts[0] == "vod" && parts.size == 2 -> titles().firstOrNull { it["id"].asInt == parts[1].toInt() }
                ?.let { json(exchange, it) } ?: send(exchange, 404, """{"detail":"Não encontrado"}""")
            parts[0] == "vodstream" -> stream(exchange, parts, titles().first { it["id"].asInt == parts[1].toInt() }["seconds"].asInt, query["t"]!!)
            else -> send(exchange, 404, """{"detail":"Não encontrado"}""")
        }
    }

    private fun login(exchange: HttpExchange, auth: JsonObject) {
        val user = users.firstOrNull { it["user"].asString == auth["user"]?.asString && it["password"].asString == auth["password"]?.asString }
            ?: return send(exchange, 401, """{"detail":"Usuário ou senha inválidos"}""")
        val rtoken = UUID.randomUUID().toString()
        refreshTokens[rtoken] = user["user"].asString
        json(exchange, mapOf("rtoken" to rtoken, "name" to user["name"].asString, "email" to user["email"].asString, "validatedEmail" to user["validatedEmail"].asBoolean))
    }

    private fun renew(exchange: HttpExchange, rtoken: String?) {
        val name = rtoken?.let { refreshTokens[it] } ?: return send(exchange, 401, """{"detail":"Sessão expirada"}""")
        val user = users.first { it["user"].asString == name }
        val lifetime = user["lifetime"].asLong
        val token = UUID.randomUUID().toString()
        val expire = System.currentTimeMillis() + lifetime * 1000
        accessTokens[token] = name to expire
        issuedTokens += token
        json(exchange, mapOf(
            "economic" to user["economic"].asBoolean, "expire" to expire, "lifetime" to lifetime,
            "parental" to user["parental"].asString, "parpass" to parpass[name], "rating" to user["rating"].asInt,
            "svod" to user["svod"].asBoolean, "token" to token, "validatedEmail" to user["validatedEmail"].asBoolean,
        ))
    }

    private fun channelsOf(user: JsonObject): List<JsonObject> =
        channels.filter { it["id"] in user["channels"].asJsonArray }

    private fun channel(exchange: HttpExchange, user: JsonObject, id: Int, token: String) {
        val channel = channelsOf(user).firstOrNull { it["id"].asInt == id }
            ?: return send(exchange, 404, """{"detail":"Canal não encontrado"}""")
        json(exchange, mapOf("aonly" to channel["aonly"].asBoolean, "hls" to "live/$id/index.m3u8?ch=$id", "dash" to null,
            "name" to channel["name"].asString, "id" to id))
    }

    /** Programmes of [guideId] overlapping [start, end] (epoch seconds), laid end to end from midnight UTC. */
    private fun guide(exchange: HttpExchange, guideId: String, start: Long, end: Long) {
        val titles = guide["titles"].asJsonObject[guideId]?.asJsonArray?.map { it.asString }
            ?: return json(exchange, emptyList<Any>())
        val length = guide["minutesPerProgram"].asLong * 60
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val first = start - start % 86400
        val programs = generateSequence(first) { it + length }.takeWhile { it < end }.filter { it + length > start }
            .map { s -> mapOf("start" to format.format(s * 1000), "stop" to format.format((s + length) * 1000), "title" to titles[((s - first) / length % titles.size).toInt()]) }
        json(exchange, programs.toList())
    }

    private fun email(exchange: HttpExchange, address: String) {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(address)) return send(exchange, 422, """{"detail":"E-mail inválido"}""")
        confirmations += address
        json(exchange, mapOf("detail" to "ok"))
    }

    private fun titles(): List<JsonObject> = vod["titles"].asJsonArray.map { it.asJsonObject }.map { title ->
        title.deepCopy().apply { addProperty("stream", "vodstream/${title["id"].asInt}/index.m3u8?v=${title["id"].asInt}") }
    }

    /**
     * A stream of two-second segments of AAC (ADTS) audio: live ones slide with the clock, titles
     * ([seconds] long) end.
     */
    private fun stream(exchange: HttpExchange, parts: List<String>, seconds: Int?, token: String) {
        val file = parts.last()
        if (file.endsWith(".aac")) return send(exchange, 200, ADTS_SEGMENT, "audio/aac")
        val segments = if (seconds != null) (0 until seconds / 2).toList()
        else (System.currentTimeMillis() / 2000).let { now -> (now - 3..now).toList() }
        val playlist = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:${segments.first()}\n")
            segments.forEach { append("#EXTINF:2.0,\nseg$it.aac?t=$token\n") }
            if (seconds != null) append("#EXT-X-ENDLIST\n")
        }
        send(exchange, 200, playlist, "application/vnd.apple.mpegurl")
    }

    private fun json(exchange: HttpExchange, value: Any?) = send(exchange, 200, gson.toJson(value))

    private fun send(exchange: HttpExchange, code: Int, body: String, type: String = "application/json") =
        send(exchange, code, body.toByteArray(), type)

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.code = code
        exchange.type = type
        exchange.answer = body
    }

    companion object {
        fun sha1(text: String): String =
            MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Two seconds of 44.1 kHz stereo AAC-LC: 87 ADTS frames of 1024 samples, silent payload. */
        val ADTS_SEGMENT: ByteArray = run {
            val payload = 64
            val length = 7 + payload
            val header = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, (0x80 or (length shr 11)).toByte(),
                ((length shr 3) and 0xFF).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte())
            ByteArray(87 * length).also { out -> for (i in 0 until 87) header.copyInto(out, i * length) }
        }

        /** A 1x1 blue PNG for logos and posters. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgaPgPAAIDAYBdrYIYAAAAAElFTkSuQmCC")
    }
}
