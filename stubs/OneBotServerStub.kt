// Stand-in for a OneBot implementation's WebSocket server, for the tests: it does the stream actions' real work.
package cn.tallelin.rob.onebot.stream

import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class OneBotServerStub : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val folder = Files.createTempDirectory("onebot").toFile()
    private val streams = mutableMapOf<String, MutableMap<Int, ByteArray>>()

    // Pings flush answers that a library write race leaves queued.
    init { connectionLostTimeout = 5 }

    /**
     * Unlike the library's start, which returns once the server thread is launched, this waits
     * until the ephemeral port is bound, so tests can connect at once.
     */
    override fun start() = super.start().also { while (port < 1) Thread.sleep(10) }
    override fun onStart() {}
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {}
    override fun onError(conn: WebSocket?, ex: Exception) {}

    @Synchronized
    override fun onMessage(conn: WebSocket, message: String) {
        val frame = Json.parseToJsonElement(message).jsonObject
        val params = frame["params"]?.jsonObject.orEmpty().mapValues { it.value.jsonPrimitive.content }
        fun answer(vararg data: Pair<String, String>, failure: String? = null) {
            val status = if (failure == null) "ok" else "failed"
            conn.send("""{"status":"$status","data":${Json.encodeToString(data.toMap())},"message":"${failure.orEmpty()}","echo":${frame["echo"]}}""")
        }
        when (frame["action"]?.jsonPrimitive?.content) {
            "upload_file_stream" -> {
                val chunks = streams.getOrPut(params["stream_id"]!!) { sortedMapOf() }
                chunks[params["chunk_index"]!!.toInt()] = Base64.getDecoder().decode(params["chunk_data"])
                val total = params["total_chunks"]!!.toInt()
                when {
                    params["is_complete"] != "true" -> answer("type" to "stream")
                    chunks.size != total -> answer(failure = "${chunks.size} of $total chunks")
                    else -> File(folder, params["filename"]!!).run {
                        writeBytes(chunks.values.reduce(ByteArray::plus))
                        answer("type" to "response", "file_path" to path)
                    }
                }
            }
            "test_download_stream" -> {
                repeat(10) { answer("type" to "stream", "data" to "part $it") }
                answer("type" to "response")
            }
            "clean_stream_temp_file" -> {
                folder.listFiles()!!.forEach(File::delete)
                answer()
            }
            else -> answer(failure = "unknown")
        }
    }
}
