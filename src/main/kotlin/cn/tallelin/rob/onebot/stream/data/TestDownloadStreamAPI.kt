package cn.tallelin.rob.onebot.stream.data

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * 测试下载流操作接口
 *
 * @param action 操作类型,默认值为 "test_download_stream"
 * @param echo 用于标识请求与响应的回显参数
 */
@Serializable
data class TestDownloadStreamAPI @OptIn(ExperimentalUuidApi::class) constructor(
    val action: String = "test_download_stream",
    val echo: Uuid
)
