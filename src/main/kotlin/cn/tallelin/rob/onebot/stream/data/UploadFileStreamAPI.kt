package cn.tallelin.rob.onebot.stream.data

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/** 流式上传文件的一个分片 */
@Serializable
@OptIn(ExperimentalUuidApi::class)
public data class UploadFileStreamAPI(
    val action: String = "upload_file_stream",
    val params: Params,
    val echo: Uuid = Uuid.random()
) {
    /** chunkData 为 Base64 编码的分片 */
    @Serializable
    public data class Params(
        val streamId: String,
        val chunkData: String,
        val chunkIndex: Int,
        val totalChunks: Int,
        val filename: String,
        val fileRetention: Long,
        val isComplete: Boolean
    )
}
