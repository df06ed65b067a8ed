/*
 * Reads every audio entry from the device's external media store, keeps those at or above a byte
 * size, and hands the list to Dart. MediaStorePlugin launches LoadDeviceMusicContinuation, whose
 * invoke runs queryDeviceMusic; the function queries, filters row by row, then switches to Main to
 * answer through DeviceMusicContinuation.
 */
package app.audio

import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Null projection reads all columns, and no selection is given, so every audio row is read, in
 * `sortOrder`. Size filtering happens below. The result is delivered on Main, where
 * MethodChannel.Result must be answered.
 */
internal suspend fun queryDeviceMusic(plugin: MediaStorePlugin, sortOrder: String?, minSize: Int, result: Result) {
        // Each song is a map of strings, so the id and size are turned into text before being
        // added.
        val songList = mutableListOf<Map<String, String>>()
        // 最后一个参数为排序方式
        val cursor = plugin.context.contentResolver.query(
            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            sortOrder
        )

        // A null cursor leaves the list empty, and the empty list is still answered; use closes
        // the cursor after the loop, even when an exception is thrown.
        cursor?.use {
            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndexOrThrow("_id"))
                val title = it.getString(it.getColumnIndexOrThrow("title"))
                val artist = it.getString(it.getColumnIndexOrThrow("artist"))
                val album = it.getString(it.getColumnIndexOrThrow("album"))
                val path = it.getString(it.getColumnIndexOrThrow("_data"))
                // A null duration is sent as "0".
                val duration = it.getString(it.getColumnIndexOrThrow("duration")) ?: "0"
                // Example: with minSize 100000, a 99999-byte file is dropped and a 100000-byte
                // file is kept.
                val size = it.getLong(it.getColumnIndexOrThrow("_size"))
                // minSize is compared in bytes; a file exactly at the limit is kept.
                if (size >= minSize) {
                    songList.add(
                        mapOf(
                            "id" to id.toString(),
                            "title" to title,
                            "artist" to artist,
                            "album" to album,
                            "path" to path,
                            "duration" to duration,
                            "size" to size.toString()
                        )
                    )
                }
            }
        }

        withContext(Dispatchers.Main) {
            // ArrayList copies the collected songs into a fresh list before it is handed over.
            DeviceMusicContinuation(result, ArrayList(songList), null).invokeSuspend(Unit)
        }
    }

/**
 * The coroutine block that MediaStorePlugin launches: it runs queryDeviceMusic. The trailing
 * completion of the Java call is not needed here, as the launch supplies its own.
 */
class LoadDeviceMusicContinuation(
    private val plugin: MediaStorePlugin,
    private val sortOrder: String?,
    private val minSize: Int,
    private val result: Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; the query runs in whatever context the launch gives.
     */
    override suspend fun invoke(scope: CoroutineScope) = queryDeviceMusic(plugin, sortOrder, minSize, result)
}
