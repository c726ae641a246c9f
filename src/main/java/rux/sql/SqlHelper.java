/*
 * Opens a separate database file holding one table whose rows each carry a numeric data id, a kind
 * string and a text payload. SQLiteOpenHelper calls onCreate when the file has no schema yet and
 * onUpgrade when DATABASE_VERSION is above the stored version.
 */
package rux.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the next open run onUpgrade, which discards every row in the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ruxi.db";

    public SqlHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static final String TABLE_RUXI_DATA = "ruxi_data";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA_ID = "data_id";
    public static final String COLUMN_KIND = "kind";
    public static final String COLUMN_DATA = "data";

    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and every other column
        // rejects null.
        String ruxiDbCreate = "create table if not exists " + TABLE_RUXI_DATA + "( "
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_DATA_ID + " integer not null, "
                + COLUMN_KIND + " text not null, "
                + COLUMN_DATA +  " text not null);";
        db.execSQL(ruxiDbCreate);
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SqlHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RUXI_DATA);
        onCreate(db);
    }
}
