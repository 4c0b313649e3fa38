package cn.tallelin.rob.onebot.stream.data

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * ##清理流式数据临时文件
 **/
@Serializable
@OptIn(ExperimentalUuidApi::class)
public data class CleanStreamTempFileAPI(
    val action: String = "clean_stream_temp_file",
    val echo: Uuid
)
