/*
 * Tests handler dispatch, the stream actions against a local stub server, Markdown flavours and
 * table text.
 */
package cn.tallelin.rob.onebot.stream

import cn.tallelin.rob.BaseBotInstance
import cn.tallelin.rob.SendAction
import cn.tallelin.rob.event.BaseDispatchEvent
import cn.tallelin.rob.event.onEvent
import cn.tallelin.rob.event.subscribe
import cn.tallelin.rob.onebot.OneBotAction
import cn.tallelin.rob.onebot.stream.data.UploadFileStreamAPI
import cn.tallelin.rob.sformat.md.Flavor
import cn.tallelin.rob.sformat.md.toHtml
import cn.tallelin.rob.sformat.table.dsl.row
import cn.tallelin.rob.sformat.table.dsl.table
import java.io.File
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.uuid.ExperimentalUuidApi
import kotlinx.coroutines.runBlocking

class RobTest {
    open class Message : BaseDispatchEvent<SendAction>()
    class PrivateMessage : Message()
    class Notice : BaseDispatchEvent<SendAction>()

    @Test
    fun dispatch() = runBlocking {
        val bot = object : BaseBotInstance() {}
        val calls = mutableListOf<Int>()
        bot.onEvent<Message> { calls += 1 }
        bot.subscribe<Notice> { calls += 3 }
        bot.subscribe<Message> { calls += 2 }
        object : BaseBotInstance() {}.onEvent<Message> { calls += 0 }
        /**
         * Message reaches handlers 1 and 2 in registration order. PrivateMessage reaches none,
         * because lookup uses the exact class. Notice reaches 3. The other bot's handler 0 is
         * never called.
         */
        listOf(Message(), PrivateMessage(), Notice()).forEach { bot.receive(it) }
        assertEquals(listOf(1, 2, 3), calls)
    }

    @Test
    @OptIn(ExperimentalUuidApi::class)
    fun streamActions() = runBlocking {
        val server = OneBotServerStub().apply { start() }
        val action = OneBotAction(URI("ws://127.0.0.1:${server.port}"))
        val bytes = ByteArray(1000) { it.toByte() }
        // With chunkSize 300, the 1000 bytes go up in 4 chunks and come back intact from the
        // returned path.
        val path = action.uploadFileStream(File.createTempFile("rob", null).apply { writeBytes(bytes) }, "a", chunkSize = 300)
        assertEquals(bytes.toList(), File(path).readBytes().toList())
        // The stub streams ten parts and then a response frame, which is dropped.
        assertEquals(List(10) { "part $it" }, action.testDownloadStream())
        action.cleanStreamTempFile()
        assertEquals(false, File(path).exists())
        // A lone chunk marked complete with totalChunks 2 leaves the stub holding 1 of 2 chunks,
        // so it answers "failed" and send throws with that message.
        val params = UploadFileStreamAPI.Params("s", "", 0, 2, "c", 1L, true)
        assertEquals("1 of 2 chunks", runCatching { action.send(UploadFileStreamAPI(params = params)) }.exceptionOrNull()?.message)
        server.stop()
    }

    @Test
    fun flavours() {
        val markdown = "~~x~~\n\n| a |\n|---|\n| 1 |"
        // The default flavour renders the strikethrough and the table, while CMF leaves both as
        // paragraph text.
        assertContains(markdown.toHtml(), "user-del\">x</span></p><table>")
        assertContains(markdown.toHtml(Flavor.CMF), "<p>~~x~~</p><p>| a |")
    }

    @Test
    fun tableRule() {
        // Each column is padded to its widest cell, and the rule is as wide as the widest row, 12
        // characters here.
        assertEquals("ab   | c    \n------------\nabcd | efghi\n", table { row("ab", "c"); row("abcd", "efghi") }.toString())
    }
}
