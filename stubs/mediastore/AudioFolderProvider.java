// Stand-in for Android's media provider (MediaStore), which Robolectric does not have: it answers
// queries on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI with one row per audio file in one
// folder, its tags and length read with jaudiotagger, its size and path from the file, and the
// rows ordered by the sortOrder given (an SQL ORDER BY list of these columns).
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class AudioFolderProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "title", "artist", "album", "_data", "duration", "_size", "title_key"};
    private static final List<String> NUMERIC = Arrays.asList("_id", "duration", "_size");
    private final File folder;

    public AudioFolderProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File[] files = folder.listFiles();
        List<Object[]> rows = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            // Only the folder's top level is read, while MediaStore also indexes files in
            // subfolders.
            for (File file : files) {
                try {
                    AudioFile audio = AudioFileIO.read(file);
                    Tag tag = audio.getTag();
                    String name = file.getName().replaceFirst("\\.[^.]*$", "");
                    String title = tagOr(tag, FieldKey.TITLE, name);
                    long duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
                    // title_key here is the lowercased title, while Android derives it with its
                    // own key function.
                    rows.add(new Object[] {(long) rows.size() + 1, title, tagOr(tag, FieldKey.ARTIST, "<unknown>"),
                            tagOr(tag, FieldKey.ALBUM, folder.getName()), file.getAbsolutePath(), duration, file.length(),
                            title.toLowerCase(Locale.ROOT)});
                } catch (Exception notAudio) {
                    // Not an audio file: the media library leaves it out.
                }
            }
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            rows.sort(orderBy(sortOrder));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String tagOr(Tag tag, FieldKey key, String absent) {
        String value = tag == null ? "" : tag.getFirst(key);
        return value.isEmpty() ? absent : value;
    }

    /** An ORDER BY list such as "artist, _size DESC"; an unknown column fails as in SQL. */
    private static Comparator<Object[]> orderBy(String sortOrder) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String term : sortOrder.split(",")) {
            String[] words = term.trim().split("\\s+");
            int column = Arrays.asList(COLUMNS).indexOf(words[0]);
            if (column < 0) {
                throw new IllegalArgumentException("no such column: " + words[0]);
            }
            Comparator<Object[]> byColumn = NUMERIC.contains(words[0])
                    ? Comparator.comparingLong(row -> (Long) row[column])
                    : Comparator.comparing(row -> (String) row[column]);
            // Any word after the column other than DESC is ignored, so a COLLATE clause has no
            // effect here, unlike in SQL.
            boolean descending = words.length > 1 && words[1].equalsIgnoreCase("DESC");
            order = order.thenComparing(descending ? byColumn.reversed() : byColumn);
        }
        return order;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
