/*
 * Holds the SQL names and the create and drop statements for the image table, which ImageDbHelper
 * runs when it builds or rebuilds its database.
 */
package rux.sql;

import android.provider.BaseColumns;

public final class ImageContract {
    private ImageContract() {}
    /**
     * Implementing BaseColumns supplies the _ID column name, which the create statement uses as
     * the integer primary key.
     */
    public static class ImageEntry implements BaseColumns {
        public static final String TABLE_NAME = "image";
        public static final String COLUMN_NAME_IMAGE_ID = "image_id";
        public static final String COLUMN_NAME_TAG = "tag";
        public static final String COLUMN_NAME_IMAGE_DATA = "image_data";
        public static final String COLUMN_NAME_CREATED_DATE = "created_date";
    }

    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ImageEntry.TABLE_NAME + " (" +
            ImageEntry._ID + " INTEGER PRIMARY KEY, " +
            ImageEntry.COLUMN_NAME_IMAGE_ID + " INT(11), " +
            ImageEntry.COLUMN_NAME_TAG + " VARCHAR(32), " +
            ImageEntry.COLUMN_NAME_IMAGE_DATA + " MEDIUMBLOB, " +
            ImageEntry.COLUMN_NAME_CREATED_DATE + " DATETIME)";

    /**
     * Runs before the table is recreated on a version change; IF EXISTS lets it succeed when the
     * table is absent.
     */
    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ImageEntry.TABLE_NAME;
}
