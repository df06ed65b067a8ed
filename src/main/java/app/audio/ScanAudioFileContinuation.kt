/*
 * Asks Android's media scanner to index one audio file at the Dart side's request. MusicTagPlugin
 * launches ScanAudioFileContinuation, whose invoke calls scanAudioFile with the call, the plugin
 * for its context and the result; the answer goes back on Main through NullResultContinuation or
 * the error continuation.
 */
package app.audio

import android.media.MediaScannerConnection
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.Continuation

/**
 * Checks that the file exists, then asks the media scanner to index it. scanFile is asynchronous
 * with no callback, so success is returned before the scan finishes.
 */
internal suspend fun scanAudioFile(call: MethodCall, plugin: MusicTagPlugin, result: Result) {
        try {
            val audioPath = call.argument<String>("audioPath") ?: throw IllegalArgumentException("audioPath is required")
            // The path is taken as given and made absolute only when it is passed to the scanner.
            val audioFile = File(audioPath)

            // Existence is checked before the scan, so a wrong path fails instead of a scan
            // request being sent.
            if (!audioFile.exists()) {
                throw IllegalArgumentException("Audio file not found: $audioPath")
            }

            // 通知媒体库扫描文件
            MediaScannerConnection.scanFile(
                plugin.context,
                arrayOf(audioFile.absolutePath),
                null,
                null
            )

            withContext(Dispatchers.Main) {
                NullResultContinuation(result, null).invokeSuspend(Unit)
            }

        } catch (e: Exception) {
            // A missing argument or file is reported on Main.
            withContext(Dispatchers.Main) {
                ScanAudioFileErrorContinuation(result, e, null).invokeSuspend(Unit)
            }
        }
    }

/**
 * The coroutine block that MusicTagPlugin launches for "scanAudioFile": it runs
 * scanAudioFile. The launch supplies the completion.
 */
class ScanAudioFileContinuation(
    private val call: MethodCall,
    private val plugin: MusicTagPlugin,
    private val result: Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; scanAudioFile runs in the launch's own context.
     */
    override suspend fun invoke(scope: CoroutineScope) = scanAudioFile(call, plugin, result)
}
