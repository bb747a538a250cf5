/*
 * Wraps one SQLite database file and provides read, insert, update and delete calls on seven
 * tables: playlists and their media entries, a catalogue of blending sounds, two tables of saved
 * three-sound blends, user profiles and a weather-code lookup. A caller builds a DatabaseManager
 * with a Context and calls open() before anything else, because every query goes through the db
 * field that open() fills from the inner DatabaseHelper. close() releases that connection, and a
 * later open() reconnects. The helper creates all tables the first time the file is made, using
 * CREATE TABLE strings assembled from the column-name fields. Lookups format SQL text and map each
 * cursor row into a model object, returning null, an empty string or -1 when nothing matches,
 * while inserts and updates pass their values through ContentValues.
 */
package com.calvolia.soundforest.common.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.model.PlaylistItemData;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.model.WeatherMatchData;

import java.util.ArrayList;

/**
 * Each instance owns its own helper, connection and delete lock. Two instances built on the same
 * Context therefore open the same file but do not share a lock.
 */
public class DatabaseManager {

    private String LOGTAG = Slog.getLogTag(getClass());

    /**
     * Version handed to SQLiteOpenHelper. If a file was stored with a lower number, the helper
     * calls onUpgrade before the connection is returned.
     */
    private int DATABASE_VERSION = 1;
    /**
     * The helper opens or creates this file in the app's database storage, so every
     * DatabaseManager instance works on the same data.
     */
    private String DATABASE_NAME = "SOUNDFOREST.sqlite";

    private Context context;

    /**
     * Set by open() and cleared by close(). Every query and write method dereferences it, so it
     * must be non-null whenever they run.
     */
    private SQLiteDatabase db;
    /**
     * Created lazily by open() and kept after close(), so reopening reuses the same helper object.
     */
    private DatabaseHelper dbHelper;

    /**
     * Prefix for every schema string. IF NOT EXISTS lets a statement run against a table that
     * already exists without raising an error.
     */
    private String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    /**
     * With no WHERE clause appended, as in deleteReferenceDatabase, this removes every row but
     * keeps the table definition.
     */
    private String DELETE_TABLE = "DELETE FROM ";
    /**
     * Monitor taken by the delete methods. Because it is an instance field, it orders only deletes
     * made through the same DatabaseManager; inserts, updates and reads never take it.
     */
    private Object DELETE = new Object();

    /** for internal playlist, playlist's foler */
    public static String TBL_PLAYLIST = "playlist";
    /** for internal playlist, playlist's items */
    public static String TBL_PLAYLIST_ITEMS = "playlist_item";
    /**
     * Catalogue table keyed by a uid supplied in the data rather than by an autoincrement key, so
     * uid-based updates and deletes affect every row that carries that uid.
     */
    public static String TBL_BLENDING_ITEMS = "blending_item";
    public static String TBL_MY_BLENDING_ITEMS = "my_blending_item";
    public static String TBL_PROFILE_ITEMS = "profile_items";
    public static String TBL_WEATHER_ITEMS = "weather_items";
    /**
     * Has exactly the same columns as my_blending_item, and rows from both tables are read into
     * MyBlendingItemData the same way.
     */
    public static String TBL_BLUE_BLENDING_ITEMS = "calvolia_blending_item";

    /**
     * Autoincrement key of the playlist table and also the column in playlist_item that ties each
     * entry to its playlist. deletePlayList and getPlayListItemsById rely on the two tables
     * sharing this name.
     */
    public static String KEY_PLAYLIST_ID = "playlist_id";
    public static String KEY_PLAYLIST_NAME = "name";
    public static String KEY_PLAYLIST_COUNT = "count";
    /**
     * updatePlayList treats an albumId of 0 as leaving this column unchanged.
     */
    public static String KEY_PLAYLIST_ALBUM_ID = "album_id";

    /** for internal playlist, playlist's items */
    public static String KEY_PLAYLIST_ITEM_ID = "playlist_item_id";
    /**
     * Holds the MediaStore audio _ID of the track. getPlayListItemsById uses it to look up title,
     * artist, album and duration in external media.
     */
    public static String KEY_PLAYLIST_ITEMS_MEDIA_ID = "media_id";

    /**
     * Shared key column of both saved-blend tables. It is declared integer primary key
     * autoincrement, so new rows get increasing ids that the blue-blend reader sorts on.
     */
    private static String KEY_MY_BLENDING_ID = "_id";
    private static String KEY_MY_BLENDING_NAME = "name";
    private static String KEY_MY_BLENDING_ITEM_01 = "item_01";
    private static String KEY_MY_BLENDING_ITEM_02 = "item_02";
    private static String KEY_MY_BLENDING_ITEM_03 = "item_03";
    private static String KEY_MY_BLENDING_ITEM_VOL_01 = "item_vol_01";
    private static String KEY_MY_BLENDING_ITEM_VOL_02 = "item_vol_02";
    private static String KEY_MY_BLENDING_ITEM_VOL_03 = "item_vol_03";
    private static String KEY_MY_BLENDING_RESERVE_STR_1 = "reserv_str_1";
    private static String KEY_MY_BLENDING_RESERVE_INT_1 = "reserv_int_1";


    // PROFILE table
    private static String KEY_PROFILE_ID = "_id";
    private static String KEY_PROFILE_NAME = "name";
    private static String KEY_PROFILE_DESC = "description";
    private static String KEY_PROFILE_FREQUENCY = "frequency";
    private static String KEY_PROFILE_ADJUST = "adjust";
    private static String KEY_PROFILE_VOLUME = "volume";
    private static String KEY_PROFILE_USETIME_PLAYER = "usetime_player";
    private static String KEY_PROFILE_USETIME_THERAPY = "usetime_therapy";

    /**
     * The weather schema also ends with these two names, so profile_items and weather_items both
     * carry reserv_str_1 and reserv_int_1 columns.
     */
    private static String KEY_PROFILE_RESERVE_STR_1 = "reserv_str_1";
    private static String KEY_PROFILE_RESERVE_INT_1 = "reserv_int_1";

    /**
     * The suffixes are appended after a column name. For example, KEY_MY_BLENDING_ID +
     * _ID_ATTRIBUTE + KEY_MY_BLENDING_NAME + STRING_ATTRIBUTE_COMMA yields "_id integer primary
     * key autoincrement, name text , ". The last column of each table takes a suffix without a
     * comma, so that the closing ");" forms valid SQL.
     */
    private static String _ID_ATTRIBUTE = " integer primary key autoincrement, ";
    private static String STRING_ATTRIBUTE_COMMA = " text , ";
    private static String STRING_ATTRIBUTE = " text ";
    private static String INTEGER_ATTRIBUTE_COMMA = " integer , ";
    private static String INTEGER_ATTRIBUTE = " integer ";

    // BLENDING table
    private String KEY_BLENDING_UID = "uid";
    private String KEY_BLENDING_FILE_NAME = "file_name";
    private String KEY_BLENDING_DURATION = "duration";
    private String KEY_BLENDING_GENRE = "genre";
    private String KEY_BLENDING_TITLE_KR = "title_kr";
    private String KEY_BLENDING_TITLE_EN = "title_en";
    private String KEY_BLENDING_WEATHER = "weather";
    /**
     * The stored column is named bio_phy. The recommendation query aliases its masked value with
     * the same name, so a cursor from that query returns the masked number under this key.
     */
    private String KEY_BLENDING_BIO_INT = "bio_phy";
    private String KEY_BLENDING_BIO_EMO = "bio_emo";
    private String KEY_BLENDING_SEASON = "season";
    private String KEY_BLENDING_PREF_VOL = "pref_volume";
    /**
     * insertBlendingItem stores this as the text Y or N. getRecommendTherapyList leaves out rows
     * holding Y.
     */
    private String KEY_BLENDING_IS_EXCEPT = "is_except";
    /**
     * Stored as Y or N. Both getAllBlendingItems and the recommendation query return only rows
     * holding Y.
     */
    private String KEY_BLENDING_IS_FREE = "is_free";
    private String KEY_BLENDING_RESERVE_STR_1 = "reserv_str_1";
    private String KEY_BLENDING_RESERVE_INT_1 = "reserv_int_1";

    //WEATHER table
    private static String KEY_WEATHER_CODE = "weather_code";
    private static String KEY_WEATHER_ICON = "weather_icon";
    private static String KEY_WEATHER_ANI = "weather_ani";
    /**
     * getWallpaprByWwoWeatherCode returns this column's value.
     */
    private static String KEY_WEATHER_BG = "weather_bg";
    /**
     * Stored next to the display codes in the weather table and read back only through
     * getWeatherInfoByWeatherCode.
     */
    private static String KEY_BLENDING_CODE = "blending_code";

    /*SQL For blending table*/
    private String SQL_BLENDING = CREATE_TABLE
            + TBL_BLENDING_ITEMS
            + "("
            + KEY_BLENDING_UID + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_FILE_NAME + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_DURATION + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_GENRE + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_TITLE_KR + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_TITLE_EN + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_WEATHER + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_BIO_INT + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_BIO_EMO + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_SEASON + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_PREF_VOL + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_IS_EXCEPT + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_IS_FREE + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_RESERVE_STR_1 + STRING_ATTRIBUTE_COMMA
            + KEY_BLENDING_RESERVE_INT_1 + INTEGER_ATTRIBUTE + ");";

    //My blending tablke
    private String SQL_MY_BLENDING = CREATE_TABLE
            + TBL_MY_BLENDING_ITEMS
            + "("
            + KEY_MY_BLENDING_ID + _ID_ATTRIBUTE
            + KEY_MY_BLENDING_NAME + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_01 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_02 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_03 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_01 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_02 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_03 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_RESERVE_STR_1 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_RESERVE_INT_1 + INTEGER_ATTRIBUTE + ");";

    //Blue blending table
    private String SQL_BLUE_BLENDING = CREATE_TABLE
            + TBL_BLUE_BLENDING_ITEMS
            + "("
            + KEY_MY_BLENDING_ID + _ID_ATTRIBUTE
            + KEY_MY_BLENDING_NAME + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_01 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_02 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_03 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_01 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_02 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_ITEM_VOL_03 + INTEGER_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_RESERVE_STR_1 + STRING_ATTRIBUTE_COMMA
            + KEY_MY_BLENDING_RESERVE_INT_1 + INTEGER_ATTRIBUTE + ");";


    // Profile table
    private String SQL_PROFILE = CREATE_TABLE
    + TBL_PROFILE_ITEMS
            + "("
            + KEY_PROFILE_ID + _ID_ATTRIBUTE
            + KEY_PROFILE_NAME + STRING_ATTRIBUTE_COMMA
            + KEY_PROFILE_DESC + STRING_ATTRIBUTE_COMMA
            + KEY_PROFILE_FREQUENCY + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_ADJUST + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_VOLUME + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_USETIME_PLAYER + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_USETIME_THERAPY + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_RESERVE_STR_1 + STRING_ATTRIBUTE_COMMA
            +  KEY_PROFILE_RESERVE_INT_1 + INTEGER_ATTRIBUTE + ");";

    // weather table
    private String SQL_WEATHER = CREATE_TABLE
            + TBL_WEATHER_ITEMS
            + "("
            + KEY_WEATHER_CODE + INTEGER_ATTRIBUTE_COMMA
            + KEY_WEATHER_ICON + INTEGER_ATTRIBUTE_COMMA
            + KEY_WEATHER_ANI + INTEGER_ATTRIBUTE_COMMA
            + KEY_WEATHER_BG + INTEGER_ATTRIBUTE_COMMA
            + KEY_BLENDING_CODE + INTEGER_ATTRIBUTE_COMMA
            + KEY_PROFILE_RESERVE_STR_1 + STRING_ATTRIBUTE_COMMA
            +  KEY_PROFILE_RESERVE_INT_1 + INTEGER_ATTRIBUTE + ");";


    /**
     * Only stores the Context. No connection exists until open() runs, so any other method called
     * before that fails with a NullPointerException on db.
     */
    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Calling this a second time while connected reuses both the helper and the connection.
     * getWritableDatabase creates the file and runs DatabaseHelper.onCreate when no database
     * exists yet. It throws an SQLiteException when the file cannot be opened for writing.
     * Returning this lets a caller write new DatabaseManager(context).open() as one expression.
     */
    public DatabaseManager open() throws SQLException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * dbHelper is null until open() has run. The closed connection is dropped, so a later open()
     * gets a new one.
     */
    public void close() {
         // Closing the helper also closes the connection it handed out, which is why db is dropped
         // right after.
         dbHelper.close();
         db = null;
    }

    /**
     * Counts rows by loading a cursor over SELECT * and reading its size, so an empty table gives
     * 0. The table name is spliced into the SQL as raw text, so it must be one of the TBL_ names;
     * an unknown name makes rawQuery throw an SQLiteException.
     */
    public int getCount(String table) {
        String sql = String.format("SELECT * FROM %s;", table);
        Cursor cusor = db.rawQuery(sql, null);
        cusor.moveToFirst();
        int count = cusor.getCount();
        cusor.close();
        return count;
    }

    /*********************** TBL_PLAYLIST *************************/

    public ArrayList<PlaylistItemData> getPlayLists() {
        // Returns every playlist in the order SQLite scans them. Unlike most list readers below,
        // an empty table yields an empty list rather than null.
        ArrayList<PlaylistItemData> folders = new ArrayList<PlaylistItemData>();
        String query = String.format("SELECT * FROM %s;", TBL_PLAYLIST);
        Cursor c = db.rawQuery(query, null);
        PlaylistItemData folder = null;
        if (null != c && 0 < c.getCount()) {
            if (c.moveToFirst()) {
                // Walks the cursor from the first row until isAfterLast, reading columns by name.
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the result.
                while (!c.isAfterLast()) {
                    folder = new PlaylistItemData();
                    folder.setPlaylistId(c.getLong(c.getColumnIndexOrThrow(KEY_PLAYLIST_ID)));
                    folder.setPlaylistName(c.getString(c.getColumnIndexOrThrow(KEY_PLAYLIST_NAME)));
                    folder.setItemCount(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_COUNT)));
                    folder.setAlbumId(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ALBUM_ID)));
                    folders.add(folder);
                    c.moveToNext();
                }
            }
        }
        if (null != c)
            c.close();
        return folders;
    }

    public PlaylistItemData getPlaylistById(long id) {
        PlaylistItemData folder = new PlaylistItemData();
        // The long id is formatted into a quoted literal such as '7'. Because playlist_id has
        // integer affinity, SQLite converts that text to the number 7 before comparing, so the
        // lookup still matches the numeric key. The same holds for every id lookup below.
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PLAYLIST, KEY_PLAYLIST_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            folder.setPlaylistId(c.getLong(c.getColumnIndexOrThrow(KEY_PLAYLIST_ID)));
            folder.setPlaylistName(c.getString(c.getColumnIndexOrThrow(KEY_PLAYLIST_NAME)));
            folder.setItemCount(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_COUNT)));
            folder.setAlbumId(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ALBUM_ID)));
        } else {
            // A missing id gives null, not an empty PlaylistItemData.
            folder = null;
        }
        if (null != c)
            c.close();
        return folder;
    }

    /**
     * Checks for an exact, case-sensitive match under SQLite's default BINARY collation, and
     * returns true when at least one row holds the name.
     */
    public boolean isDuplicatedPlaylistName(String name) {
        if(!TextUtils.isEmpty(name)){
            // Doubling single quotes keeps the name inside the SQL string literal; for example,
            // Rock 'n' Roll becomes Rock ''n'' Roll. A null name skips this step, and
            // String.format writes the four letters null into the literal.
            name = name.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PLAYLIST, KEY_PLAYLIST_NAME, name);
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int count = c.getCount();
        c.close();
        return 0 == count ? false : true;
    }

    /**
     * Returns the empty string rather than null when no playlist has this id.
     */
    public String getPlaylistNameById(long id) {
        String name = "";
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PLAYLIST, KEY_PLAYLIST_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            name = c.getString(c.getColumnIndexOrThrow(KEY_PLAYLIST_NAME));
        }

        if (null != c)
            c.close();
        return name;
    }

    /**
     * playlist_id is left out so that SQLite assigns the next autoincrement value. A caller can
     * look up the new id afterwards with getPlayListIdByName.
     */
    public void insertPlayList(String name, int count, long albumId) {
        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_NAME, name);
        values.put(KEY_PLAYLIST_COUNT, count);
        values.put(KEY_PLAYLIST_ALBUM_ID, albumId);
        db.insert(TBL_PLAYLIST, null, values);
    }

    /**
     * An empty or null name, or an albumId of 0, leaves that column as stored, while count is
     * always overwritten. For example, updatePlayList(3, "", 5, 0) only sets count to 5 on
     * playlist 3.
     */
    public void updatePlayList(long id, String name, int count, long albumId) {
        ContentValues newValues = new ContentValues();
        if(!TextUtils.isEmpty(name))
            newValues.put(KEY_PLAYLIST_NAME, name);
        newValues.put(KEY_PLAYLIST_COUNT, count);
        if(0 != albumId)
            newValues.put(KEY_PLAYLIST_ALBUM_ID, albumId);
        // The clause comes out like playlist_id=3. The new values are bound through ContentValues,
        // so a name containing quotes needs no doubling here.
        db.update(TBL_PLAYLIST, newValues, KEY_PLAYLIST_ID + "=" + id, null);
    }

    /**
     * With an empty or null name the values stay empty, and SQLiteDatabase.update throws
     * IllegalArgumentException for empty values. This method therefore only works with a non-empty
     * name.
     */
    public void updatePlayListName(long id, String name) {
        ContentValues newValues = new ContentValues();

        if(!TextUtils.isEmpty(name))
            newValues.put(KEY_PLAYLIST_NAME, name);

        db.update(TBL_PLAYLIST, newValues, KEY_PLAYLIST_ID + "=" + id, null);
    }

    /**
     * Removes the playlist row first and then every playlist_item row that carries its id. The two
     * statements are separate and not wrapped in a transaction, so an SQLException from the second
     * leaves the playlist row already deleted.
     */
    public void deletePlayList(long id) {
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_PLAYLIST, KEY_PLAYLIST_ID, id);
            db.execSQL(sql);
        }

        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_PLAYLIST_ITEMS, KEY_PLAYLIST_ID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Returns the id of the first row with this exact name, or -1 when none matches.
     * getPlayListItemsById treats that -1 as meaning no playlist.
     */
    public int getPlayListIdByName(String name) {
        int id = -1;
        if(!TextUtils.isEmpty(name)){
            name = name.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PLAYLIST, KEY_PLAYLIST_NAME, name);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            id  = c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ID));
        }
        if (null != c)
            c.close();
        return id;
    }

    /*********************** TBL_PLAYLIST_ITEMS *************************/

    public void insertPlayListItem(CommonMusicItemData data) {
        // playlist_item_id is omitted so that SQLite numbers the entry. The unique index covers
        // only that column, so the same media id can be added to one playlist more than once.
        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_ID, Long.valueOf(data.getPlaylistId()));
        values.put(KEY_PLAYLIST_ITEMS_MEDIA_ID, Long.valueOf(data.getMediaId()));
        db.insert(TBL_PLAYLIST_ITEMS, null, values);
    }

    /**
     * Rewrites both the owning playlist id and the media id of the entry whose playlist_item_id
     * equals data.getId(). Passing a different playlist id therefore moves the entry to another
     * playlist.
     */
    public void updatePlayListItem(CommonMusicItemData data) {
        ContentValues values = new ContentValues();
        values.put(KEY_PLAYLIST_ID, Long.valueOf(data.getPlaylistId()));
        values.put(KEY_PLAYLIST_ITEMS_MEDIA_ID, Long.valueOf(data.getMediaId()));
        db.update(TBL_PLAYLIST_ITEMS, values, KEY_PLAYLIST_ITEM_ID + "=" + data.getId(), null);
    }

    /**
     * Deletes by the entry's own playlist_item_id rather than by media id, so other entries that
     * point to the same track are kept.
     */
    public void deletePlayListItem(long id){
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_PLAYLIST_ITEMS, KEY_PLAYLIST_ITEM_ID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Each id takes and releases the lock in turn through deletePlayListItem. An empty array
     * deletes nothing.
     */
    public void deletePlayListItems(long[] table_ids){
        for (long id : table_ids) {
            deletePlayListItem(id);
        }
    }

    /**
     * Combines stored playlist entries with the device MediaStore. For each entry row it runs a
     * separate MediaStore query on that media id and fills one CommonMusicItemData from both
     * cursors. The context parameter shadows the field and is the one whose content resolver is
     * used. An entry whose track is not found in external media is skipped without notice, so the
     * list can be shorter than the number of entries.
     */
    public ArrayList<CommonMusicItemData> getPlayListItemsById(Context context, long id) {
        ArrayList<CommonMusicItemData> items = new ArrayList<CommonMusicItemData>();

        // -1 is the not-found value from getPlayListIdByName. It returns an empty list, whereas a
        // real id with no entries returns null.
        if (-1 == id) {
            return items;
        }

        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PLAYLIST_ITEMS, KEY_PLAYLIST_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                long mediaId =  c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ITEMS_MEDIA_ID));
                CommonMusicItemData item = new CommonMusicItemData();
                Cursor cursor = null;
                final String[] ccols = new String[] { MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION };
                // Builds a selection such as _id=42 from the numeric media id, with no selection
                // arguments.
                String clause = MediaStore.Audio.Media._ID + "=" + mediaId;

                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, clause,
                        null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The entry id and playlist id come from the playlist_item cursor c, while
                        // duration, album, title and artist come from the MediaStore cursor.
                        item.setId(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ITEM_ID)));
                        item.setPlaylistId(c.getInt(c.getColumnIndexOrThrow(KEY_PLAYLIST_ID)));
                        item.setMediaId(mediaId);
                        item.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                        item.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                        item.setSongTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                        item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                        items.add(item);
                    }
                }

                // Each MediaStore cursor is closed within its own iteration, so at most one is
                // open alongside c at any time.
                if (null != cursor)
                    cursor.close();
                c.moveToNext();
            }
        }else {
            items = null;
        }
        if (null != c)
            c.close();
        return items;
    }

    /******************* Blending *****************/

    public void insertMyBlendingItem(MyBlendingItemData data){
        // Writes the name, three sound entries and three volumes. SQLite assigns _id, and
        // data.getId() is not used.
        ContentValues values = new ContentValues();

        values.put(KEY_MY_BLENDING_NAME, data.getName());
        values.put(KEY_MY_BLENDING_ITEM_01, data.getItem01());
        values.put(KEY_MY_BLENDING_ITEM_02, data.getItem02());
        values.put(KEY_MY_BLENDING_ITEM_03, data.getItem03());
        values.put(KEY_MY_BLENDING_ITEM_VOL_01, data.getVolume01());
        values.put(KEY_MY_BLENDING_ITEM_VOL_02, data.getVolume02());
        values.put(KEY_MY_BLENDING_ITEM_VOL_03, data.getVolume03());

        db.insert(TBL_MY_BLENDING_ITEMS, null, values);
    }

    /**
     * Deletes the saved blend whose autoincrement _id matches. An id with no row changes nothing
     * and raises no error.
     */
    public void deleteMyBlendingItem(int id){
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_MY_BLENDING_ITEMS, KEY_MY_BLENDING_ID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Holds the lock for the whole batch. deleteMyBlendingItem takes the same monitor again, which
     * Java allows because monitors are reentrant. No deadlock results, and no other delete through
     * this instance can interleave with the batch.
     */
    public void deleteAllMyBlendingItems(int[] tblIds) {
        synchronized (DELETE) {
            for (int id : tblIds) {
                deleteMyBlendingItem(id);
            }
        }
    }

    /**
     * Also writes _id with the same value used in the WHERE clause, so the key does not change. A
     * data id that matches no row updates nothing.
     */
    public void updateMyBlendingItem(MyBlendingItemData data){

        ContentValues values = new ContentValues();

        values.put(KEY_MY_BLENDING_ID, data.getId());
        values.put(KEY_MY_BLENDING_NAME, data.getName());
        values.put(KEY_MY_BLENDING_ITEM_01, data.getItem01());
        values.put(KEY_MY_BLENDING_ITEM_02, data.getItem02());
        values.put(KEY_MY_BLENDING_ITEM_03, data.getItem03());

        values.put(KEY_MY_BLENDING_ITEM_VOL_01, data.getVolume01());
        values.put(KEY_MY_BLENDING_ITEM_VOL_02, data.getVolume02());
        values.put(KEY_MY_BLENDING_ITEM_VOL_03, data.getVolume03());

        db.update(TBL_MY_BLENDING_ITEMS, values, KEY_MY_BLENDING_ID + "=" + data.getId(), null);
    }

    /**
     * The query has no ORDER BY, so rows come back in SQLite's scan order. An empty table returns
     * null rather than an empty list.
     */
    public ArrayList<MyBlendingItemData> getAllMyBlendingItems(){
        ArrayList<MyBlendingItemData> items = new ArrayList<MyBlendingItemData>();
        String query = String.format("SELECT * FROM %s;", TBL_MY_BLENDING_ITEMS);
        Cursor c = db.rawQuery(query, null);
        MyBlendingItemData item;
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                item = new MyBlendingItemData();
                item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
                items.add(item);
                c.moveToNext();
            }
        }else {
            items = null;
        }
        if (null != c)
            c.close();

        return items;
    }

    /**
     * Returns the saved blend with this _id, or null when there is none.
     */
    public MyBlendingItemData getMyBendingItemById(int  id) {

        MyBlendingItemData item = new MyBlendingItemData();
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_MY_BLENDING_ITEMS, KEY_MY_BLENDING_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Matches the name exactly after quote doubling. When several blends share a name, only the
     * first row returned is used.
     */
    public MyBlendingItemData getMyBendingItemByName(String name) {

        MyBlendingItemData item = new MyBlendingItemData();
        if(!TextUtils.isEmpty(name)){
            name = name.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_MY_BLENDING_ITEMS, KEY_MY_BLENDING_NAME, name);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                    c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Returns the empty string when no saved blend has this id.
     */
    public String getMyBendingItemNameById(int  id) {

        String name = "";
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_MY_BLENDING_ITEMS, KEY_MY_BLENDING_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            name = c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME));
        }
        if (null != c)
            c.close();
        return name;
    }



    /******************* Blue blending *****************/
    public void insertBlueBlendingItem(MyBlendingItemData data){
        // Uses the same column mapping as insertMyBlendingItem but writes into the
        // calvolia_blending_item table, with _id again assigned by SQLite.
        ContentValues values = new ContentValues();

        values.put(KEY_MY_BLENDING_NAME, data.getName());
        values.put(KEY_MY_BLENDING_ITEM_01, data.getItem01());
        values.put(KEY_MY_BLENDING_ITEM_02, data.getItem02());
        values.put(KEY_MY_BLENDING_ITEM_03, data.getItem03());
        values.put(KEY_MY_BLENDING_ITEM_VOL_01, data.getVolume01());
        values.put(KEY_MY_BLENDING_ITEM_VOL_02, data.getVolume02());
        values.put(KEY_MY_BLENDING_ITEM_VOL_03, data.getVolume03());

        db.insert(TBL_BLUE_BLENDING_ITEMS, null, values);
    }

    /**
     * Unlike updateMyBlendingItem, _id appears only in the WHERE clause and not among the written
     * values.
     */
    public void updateBlueBlendingItem(MyBlendingItemData data){

        ContentValues values = new ContentValues();

        values.put(KEY_MY_BLENDING_NAME, data.getName());
        values.put(KEY_MY_BLENDING_ITEM_01, data.getItem01());
        values.put(KEY_MY_BLENDING_ITEM_02, data.getItem02());
        values.put(KEY_MY_BLENDING_ITEM_03, data.getItem03());

        values.put(KEY_MY_BLENDING_ITEM_VOL_01, data.getVolume01());
        values.put(KEY_MY_BLENDING_ITEM_VOL_02, data.getVolume02());
        values.put(KEY_MY_BLENDING_ITEM_VOL_03, data.getVolume03());

        db.update(TBL_BLUE_BLENDING_ITEMS, values, KEY_MY_BLENDING_ID + "=" + data.getId(), null);
    }

    /**
     * Deletes the calvolia blend whose _id matches, under the shared delete lock.
     */
    public void deleteBlueBlendingItem(int id){
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_BLUE_BLENDING_ITEMS, KEY_MY_BLENDING_ID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Orders by _id ascending, which for an autoincrement key follows insertion order. An empty
     * table returns null.
     */
    public ArrayList<MyBlendingItemData> getBlueBlendingItems(){
        ArrayList<MyBlendingItemData> myBlueBlendingItems = new ArrayList<MyBlendingItemData>();
        String query = String.format("SELECT * FROM %s order by %s ASC;", TBL_BLUE_BLENDING_ITEMS, KEY_MY_BLENDING_ID);
        Cursor c = db.rawQuery(query, null);
        MyBlendingItemData item;
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                item = new MyBlendingItemData();
                item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
                myBlueBlendingItems.add(item);
                c.moveToNext();
            }
        }else {
            myBlueBlendingItems = null;
        }
        if (null != c)
            c.close();
        return myBlueBlendingItems;
    }

    /**
     * Exact-name lookup in the calvolia table, with quote doubling. Returns the first matching
     * row, or null.
     */
    public MyBlendingItemData getBlueBendingItemByName(String name) {

        MyBlendingItemData item = new MyBlendingItemData();

        if(!TextUtils.isEmpty(name)){
            name = name.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_BLUE_BLENDING_ITEMS, KEY_MY_BLENDING_NAME, name);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }




    /**
     * Returns the calvolia blend whose _id equals dbId, or null.
     */
    public MyBlendingItemData getBlueBlendingItemById(int  dbId) {
        MyBlendingItemData item = new MyBlendingItemData();
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_BLUE_BLENDING_ITEMS, KEY_MY_BLENDING_ID, dbId);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_01)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_02)),
                        c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_03)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_01)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_02)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_MY_BLENDING_ITEM_VOL_03)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Returns the empty string when no calvolia blend has this id.
     */
    public String getBlueBendingItemNameById(int  id) {

        String name = "";
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_BLUE_BLENDING_ITEMS, KEY_MY_BLENDING_ID, id);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            name = c.getString(c.getColumnIndexOrThrow(KEY_MY_BLENDING_NAME));
        }
        if (null != c)
            c.close();
        return name;
    }


    /******************** BLENDINGS *****************/
    public void insertBlendingItem(BlendingItemData data){
        // The uid comes from the data, not from SQLite, and nothing in the schema keeps it unique.
        // Inserting the same uid twice creates two rows, and later uid-based updates and deletes
        // affect both. The two boolean flags become the text Y or N, which are the values the
        // readers filter on.
        ContentValues values = new ContentValues();

        values.put(KEY_BLENDING_UID, data.getItemUid());
        values.put(KEY_BLENDING_FILE_NAME, data.getFileName());
        values.put(KEY_BLENDING_DURATION, data.getDuration());
        values.put(KEY_BLENDING_GENRE, data.getGenre());
        values.put(KEY_BLENDING_TITLE_KR, data.getTitleKr());
        values.put(KEY_BLENDING_TITLE_EN, data.getTitleEn());
        values.put(KEY_BLENDING_WEATHER, data.getWetherWeight());
        values.put(KEY_BLENDING_BIO_EMO, data.getBioEmoWeight());
        values.put(KEY_BLENDING_BIO_INT, data.getBioIntWeight());
        values.put(KEY_BLENDING_SEASON, data.getSeasonWeight());
        values.put(KEY_BLENDING_PREF_VOL, data.getPrefVolume());
        values.put(KEY_BLENDING_IS_EXCEPT, data.getIsExcept() ? "Y" : "N");
        values.put(KEY_BLENDING_IS_FREE, data.getIsFree() ? "Y" : "N");


        db.insert(TBL_BLENDING_ITEMS, null, values);
    }

    /**
     * Removes every catalogue row that carries this uid.
     */
    public void deleteBlendingItem(int id){
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_BLENDING_ITEMS, KEY_BLENDING_UID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Like deleteAllMyBlendingItems, it holds the monitor across the loop, and the nested
     * acquisition inside deleteBlendingItem is allowed because the monitor is reentrant.
     */
    public void deleteAllBlendingItems(int[] table_ids) {
        synchronized (DELETE) {
            for (int id : table_ids) {
                deleteBlendingItem(id);
            }
        }
    }

    /**
     * Rewrites the descriptive and weight columns of every row with data's uid but does not touch
     * is_except and is_free. Flags set at insert time therefore stay as they were.
     */
    public void updateBlendingItem(BlendingItemData data){

        ContentValues values = new ContentValues();

        values.put(KEY_BLENDING_UID, data.getItemUid());
        values.put(KEY_BLENDING_FILE_NAME, data.getFileName());
        values.put(KEY_BLENDING_DURATION, data.getDuration());
        values.put(KEY_BLENDING_GENRE, data.getGenre());
        values.put(KEY_BLENDING_TITLE_KR, data.getTitleKr());
        values.put(KEY_BLENDING_TITLE_EN, data.getTitleEn());
        values.put(KEY_BLENDING_WEATHER, data.getWetherWeight());
        values.put(KEY_BLENDING_BIO_EMO, data.getBioEmoWeight());
        values.put(KEY_BLENDING_BIO_INT, data.getBioIntWeight());
        values.put(KEY_BLENDING_SEASON, data.getSeasonWeight());
        values.put(KEY_BLENDING_PREF_VOL, data.getPrefVolume());

        db.update(TBL_BLENDING_ITEMS, values, KEY_BLENDING_UID + "=" + data.getItemUid(), null);
    }

    /**
     * Lists only rows with Y in is_free, sorted by genre text descending and then by English title
     * ascending. For example, with genres B and A, every B item comes first in title order,
     * followed by the A items. When no free row exists, the result is null.
     */
    public ArrayList<BlendingItemData> getAllBlendingItems(){
        ArrayList<BlendingItemData> blendingItems = new ArrayList<BlendingItemData>();
        String query = String.format("SELECT * FROM %s WHERE %s='Y' order by %s DESC, %s ASC;", TBL_BLENDING_ITEMS, KEY_BLENDING_IS_FREE, KEY_BLENDING_GENRE, KEY_BLENDING_TITLE_EN);
        Cursor c = db.rawQuery(query, null);
        BlendingItemData item;
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                item = new BlendingItemData();
                item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_UID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_FILE_NAME)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_DURATION)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_GENRE)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_KR)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_EN)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_WEATHER)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_EMO)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_INT)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_SEASON)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_PREF_VOL)));
                blendingItems.add(item);
                c.moveToNext();
            }
        }else {
            blendingItems = null;
        }
        if (null != c)
            c.close();

        return blendingItems;
    }

    /**
     * Matches the exact file name after quote doubling and returns the first matching catalogue
     * row, or null.
     */
    public BlendingItemData getBlendingItemByFileName(String fileName) {
        BlendingItemData item = new BlendingItemData();
        if(!TextUtils.isEmpty(fileName)){
            fileName = fileName.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_BLENDING_ITEMS, KEY_BLENDING_FILE_NAME, fileName);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_UID)),
                    c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_FILE_NAME)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_DURATION)),
                    c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_GENRE)),
                    c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_KR)),
                    c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_EN)),

                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_WEATHER)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_EMO)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_INT)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_SEASON)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_PREF_VOL)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Returns the file_name column of the first row with this uid, or an empty string when none
     * exists.
     */
    public String getBlendingItemRawIdByUid(int uid) {
        String fileName = "";
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_BLENDING_ITEMS, KEY_BLENDING_UID, uid);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            fileName = c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_FILE_NAME));
        }
        if (null != c)
            c.close();
        return fileName;
    }

    /**
     * Builds a single SQL statement from three SELECT arms joined by UNION ALL, filled in the
     * order HEALING, NATURAL, DAILY. Each arm keeps only rows whose is_except is not Y and whose
     * is_free is Y. It then ANDs each stored weight with its argument: weather with c_weather,
     * bio_phy with c_bio_int, bio_emo with c_bio_emo and season with c_season. The result holds at
     * most three items, one for each group that had a match, and is null when no group matches.
     */
    public ArrayList<BlendingItemData> getRecommendTherapyList(int c_weather, int c_season, int c_bio_emo, int c_bio_int) {
        ArrayList<BlendingItemData> blendingItems = new ArrayList<BlendingItemData>();
        // Picks one random matching item each from healing music, nature sounds and daily sounds
        String query = String.format("SELECT * FROM (SELECT * FROM " +
                "(SELECT %s, %s, %s, %s, %s, %s, " + "%s&%s AS weather , %s&%s AS bio_phy, %s&%s AS bio_emo, %s&%s AS season, "
                + "%s, %s, %s FROM %s WHERE %s<>'Y' AND %s='Y') apply_today " +
                "WHERE weather > 0 AND bio_phy > 0 AND bio_emo > 0 AND season > 0 AND %s LIKE '%s' ORDER BY RANDOM() LIMIT 1 ) " + "UNION ALL " +
                "SELECT * FROM (SELECT * FROM " +
                "(SELECT %s, %s, %s, %s, %s, %s, " + "%s&%s AS weather , %s&%s AS bio_phy, %s&%s AS bio_emo, %s&%s AS season, "
                + "%s, %s, %s FROM %s WHERE %s<>'Y' AND %s='Y') apply_today " +
                "WHERE weather > 0 AND bio_phy > 0 AND bio_emo > 0 AND season > 0 AND %s='%s' ORDER BY RANDOM() LIMIT 1 ) " + "UNION ALL " +

                "SELECT * FROM (SELECT * FROM " +
                "(SELECT %s, %s, %s, %s, %s, %s, " + "%s&%s AS weather , %s&%s AS bio_phy, %s&%s AS bio_emo, %s&%s AS season, "
                + "%s, %s, %s FROM %s WHERE %s<>'Y' AND %s='Y') apply_today " +
                "WHERE weather > 0 AND bio_phy > 0 AND bio_emo > 0 AND season > 0 AND %s='%s' ORDER BY RANDOM() LIMIT 1 );",

                //HEALING
                KEY_BLENDING_UID, KEY_BLENDING_FILE_NAME, KEY_BLENDING_DURATION, KEY_BLENDING_GENRE, KEY_BLENDING_TITLE_KR, KEY_BLENDING_TITLE_EN, KEY_BLENDING_WEATHER, String.valueOf(c_weather), KEY_BLENDING_BIO_INT, String.valueOf(c_bio_int), KEY_BLENDING_BIO_EMO, String.valueOf(c_bio_emo), KEY_BLENDING_SEASON, String.valueOf(c_season), KEY_BLENDING_PREF_VOL, KEY_BLENDING_IS_EXCEPT, KEY_BLENDING_IS_FREE, TBL_BLENDING_ITEMS, KEY_BLENDING_IS_EXCEPT,KEY_BLENDING_IS_FREE,KEY_BLENDING_GENRE, BlendingManager.STRING_HEELING,
               //NATURAL
                KEY_BLENDING_UID, KEY_BLENDING_FILE_NAME, KEY_BLENDING_DURATION, KEY_BLENDING_GENRE, KEY_BLENDING_TITLE_KR, KEY_BLENDING_TITLE_EN, KEY_BLENDING_WEATHER, String.valueOf(c_weather), KEY_BLENDING_BIO_INT, String.valueOf(c_bio_int), KEY_BLENDING_BIO_EMO, String.valueOf(c_bio_emo), KEY_BLENDING_SEASON, String.valueOf(c_season), KEY_BLENDING_PREF_VOL, KEY_BLENDING_IS_EXCEPT, KEY_BLENDING_IS_FREE, TBL_BLENDING_ITEMS, KEY_BLENDING_IS_EXCEPT,KEY_BLENDING_IS_FREE, KEY_BLENDING_GENRE, BlendingManager.STRING_NATURE,
                //DAILY
                KEY_BLENDING_UID, KEY_BLENDING_FILE_NAME, KEY_BLENDING_DURATION, KEY_BLENDING_GENRE, KEY_BLENDING_TITLE_KR, KEY_BLENDING_TITLE_EN, KEY_BLENDING_WEATHER, String.valueOf(c_weather), KEY_BLENDING_BIO_INT, String.valueOf(c_bio_int), KEY_BLENDING_BIO_EMO, String.valueOf(c_bio_emo), KEY_BLENDING_SEASON, String.valueOf(c_season), KEY_BLENDING_PREF_VOL, KEY_BLENDING_IS_EXCEPT, KEY_BLENDING_IS_FREE, TBL_BLENDING_ITEMS, KEY_BLENDING_IS_EXCEPT,KEY_BLENDING_IS_FREE, KEY_BLENDING_GENRE, BlendingManager.STRING_DAILY_LIFE
                );

        // Worked match: a row with weather 6 (binary 110) and c_weather 2 (binary 010) gives 6&2 =
        // 2 and passes weather > 0, while c_weather 1 gives 6&1 = 0 and drops the row. Each arm is
        // wrapped in its own SELECT * FROM (...) because SQLite permits ORDER BY and LIMIT only at
        // the end of a compound query. The wrapper gives each arm its own ORDER BY RANDOM() LIMIT
        // 1. The first arm compares genre with LIKE, so % and _ in its genre string act as
        // wildcards.
        Cursor c = db.rawQuery(query, null);
        BlendingItemData item;
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                item = new BlendingItemData();
                // The aliases weather, bio_phy, bio_emo and season have the same names as the
                // stored columns. The weights placed into each item are therefore the masked
                // results, such as 2 in the example above, not the stored 6.
                item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_UID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_FILE_NAME)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_DURATION)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_GENRE)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_KR)),
                        c.getString(c.getColumnIndexOrThrow(KEY_BLENDING_TITLE_EN)),

                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_WEATHER)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_EMO)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_BIO_INT)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_SEASON)),
                        c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_PREF_VOL)));
                blendingItems.add(item);
                c.moveToNext();
            }
        }else {
            blendingItems = null;
        }
        if (null != c)
            c.close();

        return blendingItems;
    }

    /** PROFILE BELOW **/
    public void insertProfile(ProfileItemData data) {
        // SQLite assigns _id. SQLiteDatabase.insert reports failure through its return value
        // instead of throwing, so the frequency is logged whether or not a row was added.
        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_NAME, data.getName()); // String
        values.put(KEY_PROFILE_DESC, data.getDescription()); // String
        values.put(KEY_PROFILE_FREQUENCY, data.getFrequency()); // int
        values.put(KEY_PROFILE_ADJUST, data.getAdjust()); // int
        values.put(KEY_PROFILE_VOLUME, data.getVolume()); // int
        values.put(KEY_PROFILE_USETIME_PLAYER, data.getUseTimePlayer()); // long
        values.put(KEY_PROFILE_USETIME_THERAPY, data.getUseTimeTherapy()); // long
        db.insert(TBL_PROFILE_ITEMS, null, values);
        Slog.i("insertProfile: getFrequency-" + data.getFrequency());
    }

    /**
     * Deletes the profile whose autoincrement _id matches, under the shared delete lock.
     */
    public void deleteProfile(int id){
        synchronized (DELETE) {
            String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_PROFILE_ITEMS, KEY_PROFILE_ID, id);
            db.execSQL(sql);
        }
    }

    /**
     * Runs the delete statements inline with the lock held for the whole batch. An empty array
     * runs nothing.
     */
    public void deleteProfiles(int[] table_ids){
        synchronized (DELETE) {
            for (int id : table_ids) {
                String sql = String.format("DELETE FROM %s WHERE %s = '%s';", TBL_PROFILE_ITEMS, KEY_PROFILE_ID, id);
                db.execSQL(sql);
            }
        }
    }

    /**
     * Overwrites every written profile column of the row whose _id equals data.getId(). The
     * reserve columns keep their values.
     */
    public void updateProfile(ProfileItemData data) {
        ContentValues values = new ContentValues();

        values.put(KEY_PROFILE_NAME, data.getName()); // String
        values.put(KEY_PROFILE_DESC, data.getDescription()); // String
        values.put(KEY_PROFILE_FREQUENCY, data.getFrequency()); // int
        values.put(KEY_PROFILE_ADJUST, data.getAdjust()); // int
        values.put(KEY_PROFILE_VOLUME, data.getVolume()); // int
        values.put(KEY_PROFILE_USETIME_PLAYER, data.getUseTimePlayer()); // long
        values.put(KEY_PROFILE_USETIME_THERAPY, data.getUseTimeTherapy()); // long

        db.update(TBL_PROFILE_ITEMS, values, KEY_PROFILE_ID + "=" + data.getId(), null);
    }

    /**
     * Sorts by autoincrement _id descending, so the most recently inserted profile comes first.
     * With no profiles the result is null.
     */
    public ArrayList<ProfileItemData> getAllProfile(){
        ArrayList<ProfileItemData> profiles = new ArrayList<ProfileItemData>();
        String query = String.format("SELECT * FROM %s ORDER BY %s DESC;", TBL_PROFILE_ITEMS, KEY_PROFILE_ID);
        Cursor c = db.rawQuery(query, null);
        ProfileItemData item;
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                item = new ProfileItemData();
                item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_ID)),
                        c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_NAME)),
                                c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_DESC)),
                                c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_FREQUENCY)),
                                c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_ADJUST)),
                                c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_VOLUME)),
                                c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_USETIME_PLAYER)),
                                c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_USETIME_THERAPY)));
                profiles.add(item);
                c.moveToNext();
            }
        }else {
            profiles = null;
        }
        if (null != c)
            c.close();

        return profiles;
    }

    /**
     * Returns the profile with this _id, or null when there is none.
     */
    public ProfileItemData getProfileById(int id) {
        ProfileItemData item = new ProfileItemData();
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PROFILE_ITEMS, KEY_PROFILE_ID, id);
        Cursor c = db.rawQuery(query, null);

        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_ID)),
                    c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_NAME)),
                    c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_DESC)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_FREQUENCY)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_ADJUST)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_VOLUME)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_USETIME_PLAYER)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_USETIME_THERAPY)));
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Returns the _id of the first profile with this exact name after quote doubling, or -1 when
     * none matches.
     */
    public int getProfileIdByName(String name) {
        int id = -1;
        if(!TextUtils.isEmpty(name)){
            name = name.replaceAll("'", "''");
        }
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_PROFILE_ITEMS, KEY_PROFILE_NAME, name);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            id = c.getInt(c.getColumnIndexOrThrow(KEY_PROFILE_ID));
        }
        if (null != c)
            c.close();
        return id;
    }

    /**
     * Counts rows the same way as getCount(TBL_PROFILE_ITEMS), giving 0 for an empty table.
     */
    public int getProfileCount() {
        int count = 0;
        String query = String.format("SELECT * FROM %s;", TBL_PROFILE_ITEMS);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            count = c.getCount();
        }
        if (null != c)
            c.close();
        return count;
    }


    /** WEATHER INFO BELOW **/
    public void insertWeatherInfo(WeatherMatchData data) {
        // weather_code has no key or uniqueness rule, so inserting the same code again adds
        // another row, and the readers use the first row returned.
        ContentValues values = new ContentValues();
        values.put(KEY_WEATHER_CODE, data.getWeatherCode());
        values.put(KEY_WEATHER_ICON, data.getWeatherIcon());
        values.put(KEY_WEATHER_ANI, data.getWeatherAni());
        values.put(KEY_WEATHER_BG, data.getWeatherBg());
        values.put(KEY_BLENDING_CODE, data.getBlendingCode());

        db.insert(TBL_WEATHER_ITEMS, null, values);
    }

    /**
     * Returns the weather row for this code, with all five mapped columns, or null when the code
     * is absent.
     */
    public WeatherMatchData getWeatherInfoByWeatherCode(int wCode) {
        WeatherMatchData item = new WeatherMatchData();
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_WEATHER_ITEMS, KEY_WEATHER_CODE, wCode);
        Cursor c = db.rawQuery(query, null);

        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            item.setData(c.getInt(c.getColumnIndexOrThrow(KEY_WEATHER_CODE)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_WEATHER_ICON)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_WEATHER_ANI)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_WEATHER_BG)),
                    c.getInt(c.getColumnIndexOrThrow(KEY_BLENDING_CODE))
            );
        }else {
            item = null;
        }
        if (null != c)
            c.close();
        return item;
    }

    /**
     * Returns the weather_bg value of the first row for this code, or -1 when the code has no row.
     */
    public int getWallpaprByWwoWeatherCode(int wwoWeatherCode) {
        int wallpaperId = -1;
        String query = String.format("SELECT * FROM %s WHERE %s = '%s';", TBL_WEATHER_ITEMS, KEY_WEATHER_CODE, wwoWeatherCode);
        Cursor c = db.rawQuery(query, null);
        if (null != c && 0 < c.getCount() && c.moveToFirst()) {
            wallpaperId = c.getInt(c.getColumnIndexOrThrow(KEY_WEATHER_BG));
        }
        if (null != c)
            c.close();
        return wallpaperId;
    }

    /**
     * Always empties the weather table. It also empties the blending catalogue and the calvolia
     * blends when initialDB is true. Playlists, my_blending_item and profiles are never touched
     * here. Each step has its own try block, so an SQLException in one step is logged and the next
     * step still runs.
     */
    public void deleteReferenceDatabase(boolean initialDB){
        String sql = DELETE_TABLE + TBL_WEATHER_ITEMS;
        try {
            db.execSQL(sql);
        }catch (SQLException e) {
            Slog.e("DB Manager", "exception:"+e);
        }
        if (initialDB) {
            sql = DELETE_TABLE + TBL_BLENDING_ITEMS;
            try {
                db.execSQL(sql);
                //refresh table
                db.execSQL(SQL_BLENDING);
            } catch (SQLException e) {
                Slog.e("DB Manager", "exception:" + e);
            }

            sql = DELETE_TABLE + TBL_BLUE_BLENDING_ITEMS;
            try {
                db.execSQL(sql);
                //refresh table
                db.execSQL(SQL_BLUE_BLENDING);
            } catch (SQLException e) {
                Slog.e("DB Manager", "exception:" + e);
            }
        }
    }

    /**
     * A non-static inner class, so its constructor and onCreate read the outer instance's file
     * name, version and schema strings.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database has no schema yet, inside a
         * transaction it manages. It creates the two playlist tables inline and the other five
         * from the outer schema strings.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            String SQL_PlayListFolder = CREATE_TABLE
                    + TBL_PLAYLIST
                    + "("
                    + KEY_PLAYLIST_ID + _ID_ATTRIBUTE
                    + KEY_PLAYLIST_NAME + STRING_ATTRIBUTE_COMMA
                    + KEY_PLAYLIST_COUNT + INTEGER_ATTRIBUTE_COMMA
                    + KEY_PLAYLIST_ALBUM_ID + INTEGER_ATTRIBUTE
                    + ");";
            db.execSQL(SQL_PlayListFolder);
            String SQL_PlayListItems = CREATE_TABLE
                    + TBL_PLAYLIST_ITEMS
                    + "("
                    + KEY_PLAYLIST_ITEM_ID + _ID_ATTRIBUTE
                    + KEY_PLAYLIST_ID + INTEGER_ATTRIBUTE_COMMA
                    + KEY_PLAYLIST_ITEMS_MEDIA_ID + INTEGER_ATTRIBUTE
                    + ");";
            db.execSQL(SQL_PlayListItems);
            // Adds a unique index named uINDEX on playlist_item_id, which is also the table's
            // primary key.
            String CREATE_UNIQUE = "create unique index uINDEX" + " on " + TBL_PLAYLIST_ITEMS
                    + " (" + KEY_PLAYLIST_ITEM_ID + ");";
            db.execSQL(CREATE_UNIQUE);

            // Runs the schema strings built in the outer field initializers. For example,
            // SQL_MY_BLENDING expands to CREATE TABLE IF NOT EXISTS my_blending_item(_id integer
            // primary key autoincrement, name text , item_01 text , and so on up to reserv_int_1
            // integer );
            db.execSQL(SQL_BLENDING);
            db.execSQL(SQL_MY_BLENDING);
            db.execSQL(SQL_BLUE_BLENDING);
            db.execSQL(SQL_PROFILE);
            db.execSQL(SQL_WEATHER);

        }

        /**
         * When DATABASE_VERSION is raised above the stored version, SQLiteOpenHelper calls this
         * method and then records the new version. Since the body is empty, an existing file keeps
         * the tables it already has.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
