/*
 * Sends OneBot action frames over a forward WebSocket and matches each reply to its request by the
 * echo field. The constructor connects and blocks until the handshake ends. send serializes an
 * action, registers a channel under its echo in a shared concurrent map, and then writes the
 * frame. The client's socket thread routes each incoming frame to the channel for its echo. send
 * collects the replies until its predicate accepts one, then unregisters the echo.
 */
package cn.tallelin.rob.onebot

import cn.tallelin.rob.SendAction
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/** 经 OneBot 实现的正向 WebSocket 发送操作 */
@OptIn(ExperimentalSerializationApi::class)
public class OneBotAction(uri: URI) : SendAction {
    /**
     * encodeDefaults writes the default action name and the random echo, and SnakeCase turns a
     * property such as streamId into stream_id.
     */
    private val json = Json { encodeDefaults = true; namingStrategy = JsonNamingStrategy.SnakeCase }

    /**
     * Keys are the JSON text of the echo element, quotes included, built the same way here and in
     * send.
     */
    private val answers = ConcurrentHashMap<String, Channel<JsonObject>>()

    private val client = object : WebSocketClient(uri) {
        override fun onOpen(handshake: ServerHandshake) {}
        override fun onMessage(message: String) {
            val frame = Json.parseToJsonElement(message).jsonObject
            // A frame whose echo has no waiting channel is dropped; trySend on an unlimited
            // channel never blocks the socket thread.
            answers[frame["echo"].toString()]?.trySend(frame)
        }
        override fun onClose(code: Int, reason: String, remote: Boolean) {}
        override fun onError(ex: Exception) {}
    }

    init {
        // As a daemon, the socket thread does not keep the JVM alive.
        client.isDaemon = true
        client.connectBlocking()
    }

    /** 发送操作帧,收集同一 echo 的应答帧直到 [last] 为真;失败时抛出其 message */
    internal suspend fun send(api: Any, last: (JsonObject) -> Boolean = { true }): List<JsonObject> {
        val frame = json.encodeToJsonElement(serializer(api.javaClass), api).jsonObject
        val channel = Channel<JsonObject>(Channel.UNLIMITED)
        val echo = frame["echo"].toString()
        // The channel is registered before the frame is sent, so a reply that arrives at once is
        // not lost.
        answers[echo] = channel
        try {
            client.send(frame.toString())
            val frames = mutableListOf<JsonObject>()
            do {
                val answer = channel.receive()
                // A reply with status "failed" throws IllegalStateException carrying the server's
                // message, and the finally block still unregisters the echo.
                check(answer["status"]?.jsonPrimitive?.content != "failed") { answer.getValue("message").jsonPrimitive.content }
                frames += answer
            } while (!last(answer))
            return frames
        } finally {
            answers.remove(echo)
        }
    }

    /**
     * Reads data.key as plain text and throws NoSuchElementException when data or the key is
     * absent.
     */
    internal fun JsonObject.data(key: String) = getValue("data").jsonObject.getValue(key).jsonPrimitive.content
}
