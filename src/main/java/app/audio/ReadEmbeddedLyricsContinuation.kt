/*
 * Reads the lyrics field from an audio file's embedded tag for the Dart side. MusicTagPlugin
 * launches ReadEmbeddedLyricsContinuation, whose invoke calls readEmbeddedLyrics; the file is read
 * through jaudiotagger, and the outcome is answered on Main through the success or the error
 * continuation.
 */
package app.audio

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import java.io.File
import kotlin.coroutines.Continuation

/**
 * A missing path, a missing file or a read failure is reported through the error continuation. A
 * file with no tag or no lyrics yields an empty string.
 */
internal suspend fun readEmbeddedLyrics(call: MethodCall, result: Result) {
        try {
            // A missing audioPath throws inside the try, so it reaches the caller as an error like
            // any read failure.
            val audioPath = call.argument<String>("audioPath") ?: throw IllegalArgumentException("audioPath is required")
            val audioFile = File(audioPath)

            if (!audioFile.exists()) {
                throw IllegalArgumentException("Audio file not found: $audioPath")
            }


            // AudioFileIO.read parses the file's header and tag; an unreadable or unsupported file
            // throws here.
            val audioFileIO = AudioFileIO.read(audioFile)
            val tag = audioFileIO.tag
            val lyricsText = if (tag != null) {
                // The elvis guards a null from getFirst, so a successful answer is a string, never
                // null.
                tag.getFirst(FieldKey.LYRICS) ?: ""
            } else {
                ""
            }
            // The result must be answered on the main thread.
            withContext(Dispatchers.Main) {
                ReadLyricsSuccessContinuation(result, lyricsText, null).invokeSuspend(Unit)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                ReadLyricsErrorContinuation(result, e, null).invokeSuspend(Unit)
            }
        }
    }

/**
 * The coroutine block that MusicTagPlugin launches for "readEmbeddedLyrics": it runs
 * readEmbeddedLyrics. The launch supplies the completion.
 */
class ReadEmbeddedLyricsContinuation(
    private val call: MethodCall,
    private val result: Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = readEmbeddedLyrics(call, result)
}
