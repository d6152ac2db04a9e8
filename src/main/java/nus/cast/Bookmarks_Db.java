/*
 * Stores bookmarked videos as rows of one SQLite table, with title and MP4 required and the other
 * details optional text. Callers build it with a Context and call openToRead or openToWrite before
 * insert, deleteAll or queueAll, because those use the database handle the open methods set, and
 * call close when done. The nested helper creates the table the first time the database file is
 * opened and, on a version change, drops and recreates it.
 */
package nus.cast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLITE database for Bookmarks History.
 * 
 */
public class Bookmarks_Db {
    public static final String MYDATABASE_NAME = "NUScast_DB";
    public static final String MYDATABASE_TABLE = "Bookmarks";
    /**
     * The helper passes its own DATABASE_VERSION to SQLiteOpenHelper, so changing only this value
     * does not trigger onUpgrade.
     */
    public static final int MYDATABASE_VERSION = 1;
    private static String KEY_ID = "_id";

    /**
     * Title and MP4 are not null, so an insert with either missing fails, and
     * SQLiteDatabase.insert then returns -1 instead of throwing.
     */
    private static final String Bookmarks_Table =
            "create table " + MYDATABASE_TABLE + " (" + KEY_ID
                    + " integer primary key autoincrement, " + "VideoID"
                    + " text, " + "Title" + " text not null, " + "Image"
                    + " text, " + "MP4" + " text not null, " + "Presenter"
                    + " text, " + "Venue" + " text, " + "DateTime" + " text, "
                    + "HitCount" + " text, " + "Flag" + " text" + ");";

    private SQLiteDatabase sqLiteDatabase;

    /**
     * A null where clause removes every row, and the return value is the number of rows removed.
     */
    public int deleteAll() {
        return sqLiteDatabase.delete(MYDATABASE_TABLE, null, null);
    }

    /**
     * Returns the new row's _id, or -1 when the insert fails; the order of the puts does not
     * matter.
     */
    public long insert(String videoId, String title, String image, String mp4,
            String presenter, String venue, String dateTime, String hitCount,
            String flag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("VideoID", videoId);
        contentValues.put("Title", title);
        contentValues.put("Presenter", presenter);
        contentValues.put("Venue", venue);
        contentValues.put("DateTime", dateTime);
        contentValues.put("HitCount", hitCount);
        contentValues.put("Flag", flag);
        contentValues.put("Image", image);
        contentValues.put("MP4", mp4);
        return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
    }

    /**
     * Ordering by the autoincrement _id descending lists the most recently inserted bookmark
     * first; the caller owns and must close the returned Cursor.
     */
    public Cursor queueAll() {
        return sqLiteDatabase.query(MYDATABASE_TABLE, null, null, null, null,
                null, KEY_ID + " DESC");
    }

    private Context context;
    private SQLiteHelper sqLiteHelper;

    public Bookmarks_Db(Context c) {
        context = c;
    }

    /**
     * Only valid after one of the open methods, since sqLiteHelper is null until then.
     */
    public void close() {
        sqLiteHelper.close();
    }

    public Bookmarks_Db openToRead() throws SQLException {
        sqLiteHelper =
                new SQLiteHelper(context, MYDATABASE_NAME, null);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public Bookmarks_Db openToWrite() throws SQLException {
        sqLiteHelper =
                new SQLiteHelper(context, MYDATABASE_NAME, null);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public class SQLiteHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes the next open call onUpgrade, which discards all stored bookmarks.
         */
        private static final int DATABASE_VERSION = 1;

        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Bookmarks_Table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + MYDATABASE_TABLE);
            onCreate(db);
        }
    }
}
