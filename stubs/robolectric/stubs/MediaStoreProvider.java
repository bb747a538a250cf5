package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media store (Robolectric has no media provider): answers queries on
 * authority "media" about the MP3 and WAV files under the folder a run names (setFolder, or the
 * system property media.dir). The columns come from the files themselves: title, artist and album
 * from an MP3's ID3v1 tag (else the file name and "<unknown>"), the duration from the audio, the
 * path, size and type from the file. Selections, arguments and sort orders are applied as SQL.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String UNKNOWN = "<unknown>";
    private static File folder = new File(System.getProperty("media.dir", "stubs/media"));

    public static void setFolder(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike Android's media store, every query rebuilds an in-memory table from the folder
        // and ignores the uri, so an album or image uri also gets these audio rows.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            // Only these ten columns exist, far fewer than Android's audio table has, so a
            // projection, selection or sort naming another column, such as date_added, makes
            // SQLite throw.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                    + " album_id INTEGER, duration INTEGER, _size INTEGER, mime_type TEXT, is_music INTEGER)");
            List<String> albums = new ArrayList<String>();
            List<File> files = new ArrayList<File>();
            collect(folder, files);
            for (int i = 0; i < files.size(); i++) {
                ContentValues row = describe(files.get(i));
                String album = row.getAsString("album");
                if (!albums.contains(album)) {
                    albums.add(album);
                }
                // Ids follow this query's sorted file order, so adding or removing a file
                // renumbers the rest, whereas Android keeps a scanned file's id.
                row.put("_id", i + 1);
                row.put("album_id", albums.indexOf(album) + 1);
                db.insert("audio", null, row);
            }
            Cursor result = db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor copy = new MatrixCursor(result.getColumnNames());
            while (result.moveToNext()) {
                Object[] values = new Object[result.getColumnCount()];
                for (int c = 0; c < values.length; c++) {
                    values[c] = result.getType(c) == Cursor.FIELD_TYPE_INTEGER ? (Object) result.getLong(c) : result.getString(c);
                }
                copy.addRow(values);
            }
            result.close();
            return copy;
        } finally {
            db.close();
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            String name = entry.getName().toLowerCase();
            if (entry.isDirectory()) {
                collect(entry, files);
            } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
                files.add(entry);
            }
        }
    }

    private static ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        boolean mp3 = name.toLowerCase().endsWith(".mp3");
        row.put("_data", file.getAbsolutePath());
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("artist", UNKNOWN);
        row.put("album", UNKNOWN);
        row.put("_size", file.length());
        row.put("mime_type", mp3 ? "audio/mpeg" : "audio/x-wav");
        row.put("is_music", 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (mp3) {
                byte[] tag = new byte[128];
                if (in.length() > 128) {
                    in.seek(in.length() - 128);
                    in.readFully(tag);
                }
                if (new String(tag, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
                    putText(row, "title", tag, 3);
                    putText(row, "artist", tag, 33);
                    putText(row, "album", tag, 63);
                }
                Bitstream stream = new Bitstream(new FileInputStream(file));
                Header header = stream.readFrame();
                row.put("duration", header == null ? 0 : (long) header.total_ms((int) file.length()));
                stream.close();
            } else {
                byte[] head = new byte[44];
                in.readFully(head);
                long byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (long) (head[31] & 0xff) << 24;
                row.put("duration", byteRate == 0 ? 0 : (file.length() - 44) * 1000 / byteRate);
            }
        } catch (Exception e) {
            row.put("duration", 0);
        }
        return row;
    }

    private static void putText(ContentValues row, String column, byte[] tag, int offset) {
        String text = new String(tag, offset, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
        if (!text.isEmpty()) {
            row.put(column, text);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Android's media store answers with a MIME type here, but this stub gives null for every
        // uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }
}
