package cn.tallelin.rob.onebot.stream

import cn.tallelin.rob.onebot.OneBotAction
import java.io.File

/**
 * 读取整个文件内容后以流式分片方式上传
 */
public suspend fun OneBotAction.uploadFileStream(
    file: File,
    filename: String,
    fileRetention: Long = 30000L,
    chunkSize: Long = 65536L
): String = uploadFileStream(file.readBytes(), filename, fileRetention, chunkSize)
