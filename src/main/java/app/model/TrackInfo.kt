/*
 * Holds one mutable notification slot for a track, empty until set.
 */
package app.model

import android.app.Notification

/**
 * The track whose media notification is shown.
 */
class TrackInfo {
    var notification: Notification? = null
}
