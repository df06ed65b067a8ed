/*
 * Exercises the media_notification channel against a loopback HTTP server that serves the art. The
 * /art.png handler blocks on artReleased, so a test can see the notification posted first with the
 * default art and then let the download through by counting down. Every other path answers 404 and
 * is counted in requests. The posted notification is read from Robolectric's NotificationManager
 * shadow under id 1, and its art is judged by one pixel of the large icon. stop releases the latch
 * before it stops the server.
 */
package app.notify;

import static host.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.session.MediaSession;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import host.Dart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Expected top-left pixel of the art that is posted before any download ends.
     */
    private static final int DEFAULT_ART = 0xFF3F51B5;
    private static final int SERVED_ART = 0xFFFF0000;
    /**
     * Stays at one until a test or stop counts it down; the art handler waits on it, so the served
     * image can arrive only after the test has checked the default art.
     */
    private final CountDownLatch artReleased = new CountDownLatch(1);
    /**
     * Counts requests on every path except /art.png, because the server hands each request to its
     * longest matching context.
     */
    private final AtomicInteger requests = new AtomicInteger();
    @Rule
    public final Dart dart = new Dart();
    /**
     * Initialisers run in declaration order, so dart already exists when the helper is looked up;
     * this is the instance HostActivity added.
     */
    private final NotificationHelper helper = dart.plugin(NotificationHelper.class);
    private HttpServer server;

    @Before
    public void start() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SERVED_ART);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 red PNG, encoded once and served on every /art.png request.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free port; url reads the chosen one back from the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/art.png", exchange -> {
            try {
                artReleased.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The declared length is the PNG size, so the client reads exactly those bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Counting down first frees a handler that is still waiting, so no thread stays blocked
        // after the server stops.
        artReleased.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Dart.Reply call(String method, Object arguments) {
        return dart.call("media_notification", method, arguments);
    }

    /**
     * The helper posts under id 1; the shadow gives the notification last posted there.
     */
    private Notification shown() {
        NotificationManager manager = (NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** The colour of the art: the default art's blue, or the served art's red. */
    private static int art(Notification notification) {
        return notification.getLargeIcon().getBitmap().getPixel(0, 0);
    }

    /**
     * The artist is expected both as the text line and under "android.artist". All six values are
     * compared in one list, so a failure shows them all.
     */
    private static void assertTrack(Notification notification, String title, String artist, boolean playing, long position, long duration) {
        assertEquals(Arrays.asList(title, artist, artist, playing, position, duration), Arrays.asList(
                notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT),
                notification.extras.getString("android.artist"), notification.extras.getBoolean("android.isPlaying"),
                notification.extras.getLong("android.position"), notification.extras.getLong("android.duration")));
    }

    @Test
    public void showNotificationPostsTheDefaultArtThenTheLoadedArt() {
        call("showNotification", args("title", "Night", "artist", "Ann", "artUrl", url("/art.png"), "isPlaying", true, "position", 1000, "duration", 180000));
        assertTrack(shown(), "Night", "Ann", true, 1000, 180000);
        // The handler is still blocked at this point, so only the default art can be shown.
        assertEquals(DEFAULT_ART, art(shown()));
        artReleased.countDown();
        // Polls the looper until the downloaded art replaces the default; the repost must keep
        // every track field.
        dart.until(() -> art(shown()) == SERVED_ART);
        assertTrack(shown(), "Night", "Ann", true, 1000, 180000);
        // The helper's current notification must be the very object last posted.
        assertSame(shown(), helper.getCurrentNotification());
    }

    @Test
    public void aFailingArtUrlLeavesTheNotificationAsItWas() throws Exception {
        call("showNotification", args("title", "Night", "artist", "Ann", "artUrl", url("/missing.png"), "isPlaying", false));
        Notification before = shown();
        // Waits for the 404 to be served, then real time for the loader to finish, then looper
        // time to run anything it posted. The shown notification must still be the same object.
        dart.until(() -> requests.get() > 0);
        Thread.sleep(200);
        dart.waitMs(10);
        assertSame(before, shown());
        assertEquals(DEFAULT_ART, art(shown()));
    }

    @Test
    public void updateArtworkAndProgressRefreshTheShownNotification() {
        call("showNotification", args("title", "Night", "artist", "Ann", "isPlaying", true, "position", 0, "duration", 180000));
        // Released before updateArtwork, so this download answers at once.
        artReleased.countDown();
        call("updateArtwork", args("artUrl", url("/art.png")));
        dart.until(() -> art(shown()) == SERVED_ART);
        // The static last notification must also be the one on screen.
        assertSame(shown(), NotificationHelper.Companion.getLastNotification());
        assertTrack(shown(), "Night", "Ann", true, 0, 180000);
        call("updateProgress", args("position", 5000, "duration", 200000));
        // A progress update changes only position and duration; title, artist, playing state and
        // the served art stay.
        assertTrack(shown(), "Night", "Ann", true, 5000, 200000);
        assertEquals(SERVED_ART, art(shown()));
    }

    @Test
    public void mediaSessionControlsReachDart() {
        call("showNotification", args("title", "Night", "artist", "Ann", "isPlaying", true, "position", 0, "duration", 180000));
        // Drains showNotification's own calls, so only the controls' calls remain.
        dart.sent();
        // The binder through which the system delivers the controls to the session.
        MediaSession.CallbackStub system = ReflectionHelpers.getField(helper.mediaSession.getMediaSession(), "mCbStub");
        // Each control is called the way the system UI would deliver it.
        system.onPlay("com.android.systemui", 1, 1000);
        system.onPause("com.android.systemui", 1, 1000);
        system.onNext("com.android.systemui", 1, 1000);
        system.onPrevious("com.android.systemui", 1, 1000);
        system.onSeekTo("com.android.systemui", 1, 1000, 42000);
        // Lets the looper run the session callbacks that these calls posted.
        dart.waitMs(10);
        // A MethodCall prints its method and arguments; " null" is cut for calls without
        // arguments. The seek carries the duration given to showNotification and also reposts the
        // notification at 42000.
        assertEquals(Arrays.asList("onPlay", "onPause", "onNext", "onPrevious", "onProgressChanged {position=42000, duration=180000}"),
                Arrays.asList(dart.sent().stream().map(sent -> sent.call.toString().replace(" null", "")).toArray()));
        assertTrack(shown(), "Night", "Ann", true, 42000, 180000);
    }
}
