/*
 * Downloads a URL into a directory as a Kotlin flow whose work runs on the IO dispatcher. The
 * saved file is named by the MD5 string of the URL plus the text after the URL's last dot, and a
 * file already at that path is returned without any request. The flow emits a progress result for
 * each chunk read, then the file, or an error result when an exception is thrown. ResultCollector
 * routes each emission to onProcess, onSuccess or onError in the caller's coroutine context.
 */
package com.zendetor.network.infrastructure.net.download

import androidx.annotation.Keep
import com.blankj.utilcode.util.EncryptUtils
import com.zendetor.network.HttpResult
import com.zendetor.network.HttpResult.HttpError
import com.zendetor.network.HttpResult.HttpProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Keep
object KCHttpV2 {

    /**
     * Internal and mutable, so code in this module can swap the client; each download uses
     * whichever client is set when it runs.
     */
    internal var okHttpClient = OkHttpClient()

    private class ResultCollector(
        private val onSuccess: suspend (File) -> Unit,
        private val onProcess: suspend (Long, Long, Float) -> Unit,
        private val onError: suspend (Throwable) -> Unit,
    ) : FlowCollector<HttpResult<File>> {

        private suspend fun handleResult(value: HttpResult<File>) {
            // The error and progress types are matched first, so the fallback branch casts any
            // other non-null value to File; a null value invokes no callback.
            when (value.value) {
                is HttpError -> {
                    onError.invoke(value.value.error)
                }

                is HttpProgress -> {
                    onProcess.invoke(
                        value.value.downloaded,
                        value.value.total,
                        value.value.progress
                    )
                }

                else -> {

                    value.value?.let {
                        onSuccess.invoke(it as File)
                    }
                }
            }
        }

        override suspend fun emit(value: HttpResult<File>) {
            handleResult(value)
        }
    }

    @JvmOverloads
    suspend fun download(
        url: String,
        outputDir: String,
        onError: suspend (Throwable) -> Unit = { _ -> },
        onProcess: suspend (downloaded: Long, total: Long, progress: Float) -> Unit = { _, _, _ -> },
        onSuccess: suspend (File) -> Unit = { _ -> },
    ) {
        // flowOn moves only the builder onto Dispatchers.IO, while collect runs the callbacks in
        // the caller's context; download suspends until the flow ends.
        flow<HttpResult<File>> {
            // 打开链接、创建缓冲输入流、创建文件
            try {
                val dotIndex = url.lastIndexOf(".")
                var suffix = ""
                if (dotIndex != -1) {
                    //获取.之后的名字
                    suffix = url.substring(dotIndex + 1)
                }

                val fileName = EncryptUtils.encryptMD5ToString(url)
                val result = File(outputDir, fileName + "." + suffix)
                // A hit emits only the final file, with no progress events.
                if (result.exists()) {
                    emit(HttpResult(value = result))
                } else {
                    val request = Request.Builder().url(url).build()

                    val call = okHttpClient.newCall(request)
                    val httpResponse = call.execute()
                    // An error status is no file: it ends at onError and nothing is saved.
                    if (!httpResponse.isSuccessful) {
                        httpResponse.close()
                        throw IOException("HTTP ${httpResponse.code}")
                    }

                    // A null body throws here, and the catch below turns it into an error result.
                    val responseBody = httpResponse.body!!
                    // contentLength() returns -1 when the length is unknown, and the progress
                    // value then comes out negative.
                    val total = responseBody.contentLength()
                    val inputStream = responseBody.byteStream()
                    // Bytes go to a temporary name first, because the existence check above treats
                    // any file at the final path as a finished download.
                    val tmp = File(outputDir, "$fileName.tmp")

                    if (tmp.exists()) {
                        tmp.delete()
                    }
                    val fileOutputStream = FileOutputStream(tmp)

                    val bufferSize = 1024 * 8
                    val bytes = ByteArray(bufferSize)
                    val bufferedInputStream = BufferedInputStream(inputStream, bufferSize)
                    var downloaded: Long = 0

                    while (true) {
                        val read = bufferedInputStream.read(bytes, 0, bufferSize)

                        if (read == -1) {
                            break
                        }
                        fileOutputStream.write(bytes, 0, read)
                        fileOutputStream.flush()
                        downloaded += read
                        // With a total of 32768 bytes, the first 8192-byte chunk reports progress
                        // 0.25.
                        emit(
                            HttpResult(
                                value = HttpProgress(
                                    downloaded = downloaded,
                                    total = total,
                                    progress = downloaded.toFloat() / total.toFloat()
                                )
                            )
                        )
                    }
                    bufferedInputStream.close()
                    fileOutputStream.close()
                    inputStream.close()

                    // The file appears under the final name only after every byte has been read
                    // and the streams are closed.
                    tmp.renameTo(result)
                    emit(HttpResult(value = result))
                }
            } catch (e: Exception) {
                // Every Exception ends here as an error result for onError, including the
                // IOException thrown for a non-successful status.
                emit(HttpResult(value = HttpError(error = e)))
            }
        }.flowOn(Dispatchers.IO)
            .collect(ResultCollector(onSuccess, onProcess, onError))
    }
}
