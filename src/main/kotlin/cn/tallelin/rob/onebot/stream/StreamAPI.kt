/*
 * Builds the stream actions on top of OneBotAction.send. Uploads are split into Base64 chunks that
 * are sent one at a time, each waiting for its reply. The download test reads streamed frames
 * until the final response.
 */
@file:OptIn(ExperimentalUuidApi::class)

package cn.tallelin.rob.onebot.stream

import cn.tallelin.rob.onebot.OneBotAction
import cn.tallelin.rob.onebot.stream.data.CleanStreamTempFileAPI
import cn.tallelin.rob.onebot.stream.data.TestDownloadStreamAPI
import cn.tallelin.rob.onebot.stream.data.UploadFileStreamAPI
import java.util.Base64
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** 分片上传,返回服务端合并后的文件路径 */
public suspend fun OneBotAction.uploadFileStream(
    bytes: ByteArray,
    filename: String,
    fileRetention: Long = 30000L,
    chunkSize: Long = 65536L
): String {
    val streamId = Uuid.random().toString()
    val size = chunkSize.toInt()
    // This is ceiling division with at least one chunk: 1000 bytes at size 300 give (1000+299)/300
    // = 4 chunks, the last holding bytes 900 to 999, and empty input gives one empty chunk.
    val total = maxOf(1, (bytes.size + size - 1) / size)
    val answers = (0 until total).map { index ->
        val chunk = Base64.getEncoder().encodeToString(bytes.copyOfRange(index * size, minOf(index * size + size, bytes.size)))
        // Only the last chunk has isComplete set, and all chunks share one streamId.
        val params = UploadFileStreamAPI.Params(streamId, chunk, index, total, filename, fileRetention, index == total - 1)
        send(UploadFileStreamAPI(params = params))
    }
    // Each send returns a single frame under the default predicate, so the path is read from the
    // reply to the final chunk.
    return answers.last().last().data("file_path")
}

/** 清理流式数据临时文件 */
public suspend fun OneBotAction.cleanStreamTempFile() {
    // This waits for one reply and ignores its data.
    send(CleanStreamTempFileAPI(echo = Uuid.random()))
}

/** 测试下载流,返回各流式帧的数据 */
public suspend fun OneBotAction.testDownloadStream(): List<String> =
    send(TestDownloadStreamAPI(echo = Uuid.random())) { it.data("type") == "response" }
        .dropLast(1).map { it.data("data") }
