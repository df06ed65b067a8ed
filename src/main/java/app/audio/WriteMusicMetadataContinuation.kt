/*
 * Writes the title, artist, album and, for MP3 files, cover art into an audio file's tag, saves
 * it, and asks the media scanner to reindex the file. MusicTagPlugin launches
 * WriteMusicMetadataContinuation, whose invoke calls writeMusicMetadata. Every failure except a
 * cover failure ends in the error continuation on Main, and a full save ends in
 * TrueResultContinuation on Main.
 */
package app.audio

import android.media.MediaScannerConnection
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.images.ArtworkFactory
import java.io.File
import kotlin.coroutines.Continuation

/**
 * A null title, artist or album leaves that field unchanged. An empty cover path, or one that
 * points to no file, is ignored.
 */
internal suspend fun writeMusicMetadata(call: MethodCall, plugin: MusicTagPlugin, result: Result) {
        try {

            // Only audioPath is required; the other four arguments may be absent, which counts the
            // same as null here.
            val audioPath = call.argument<String>("audioPath") ?: throw IllegalArgumentException("audioPath is required")
            val title = call.argument<String?>("title")
            val artist = call.argument<String?>("artist")
            val album = call.argument<String?>("album")
            val coverPath = call.argument<String?>("coverPath")

            val audioFile = File(audioPath)
            if (!audioFile.exists()) {
                throw IllegalArgumentException("Audio file not found: $audioPath")
            }

            // 读取音频文件
            val audioFileIO = AudioFileIO.read(audioFile)
            // Creates a default tag if the file has none, so the setField calls below have a
            // target.
            val tag = audioFileIO.tagOrCreateAndSetDefault
            // The header's format name decides below whether the cover may be written.
            val format = audioFileIO.audioHeader.format
            // 设置标题
            title?.let {
                tag.setField(FieldKey.TITLE, it)
            }

            // 设置艺术家
            artist?.let {
                tag.setField(FieldKey.ARTIST, it)
            }

            // 设置专辑
            album?.let {
                tag.setField(FieldKey.ALBUM, it)
            }

            // 处理封面图片
            coverPath?.takeIf { it.isNotEmpty() }?.let { coverPathStr ->
                val coverFile = File(coverPathStr)
                if (coverFile.exists()) {
                    // 仅在 MP3 文件时尝试设置封面
                    if (format?.equals("mp3", ignoreCase = true) == true) {
                        try {
                            val artwork = ArtworkFactory.createArtworkFromFile(coverFile)
                            // Existing artwork is deleted first, so the new image replaces it
                            // instead of adding a second one.
                            tag.deleteArtworkField()
                            tag.setField(artwork)
                        } catch (e: Throwable) {
                            // A cover failure is only logged; the other fields are still saved.
                            Log.e("MusicTagPlugin", "写入封面失败: ${e.message}")
                        }
                    }
                }
            }

            // 保存更改（写入失败时记录日志并回报错误，避免崩溃）
            try {
                // A commit failure is logged and answered as an error below, with its message;
                // the scan does not run.
                audioFileIO.commit()
            } catch (e: Throwable) {
                Log.e("MusicTagPlugin", "写标签失败（可能是 FLAC 封面）: ${e.message}")
                // Rewrapping turns an Error into an Exception, so the outer catch, which only
                // catches Exception, still answers it.
                throw Exception(e.message, e)
            }

            // 通知媒体库扫描更新的文件
            MediaScannerConnection.scanFile(
                plugin.context,
                arrayOf(audioFile.absolutePath),
                null,
                null
            )

            // Success is answered only after commit and the scan request, so true means the tag
            // was saved.
            withContext(Dispatchers.Main) {
                TrueResultContinuation(result, null).invokeSuspend(Unit)
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Any Exception before the answer, including a bad path or a failed read, ends
                // here.
                WriteMusicTagErrorContinuation(result, e, null).invokeSuspend(Unit)
            }
        }
    }

/**
 * The coroutine block that MusicTagPlugin launches for "writeMusicMetadata": it runs
 * writeMusicMetadata. The launch supplies the completion.
 */
class WriteMusicMetadataContinuation(
    private val call: MethodCall,
    private val plugin: MusicTagPlugin,
    private val result: Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; writeMusicMetadata runs in the launch's context.
     */
    override suspend fun invoke(scope: CoroutineScope) = writeMusicMetadata(call, plugin, result)
}
