package rux.bom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import rux.misc.Util;
import rux.sql.ImageDbHelper;
import rux.widget.ImageHelper;
import rux.ws.WSHelper;

/**
 * Promotion images kept both in an SQLite table and in an in-memory map keyed by the id as a
 * string.
 */
public class StoredImage {
    /**
     * initDBConnection must run before any database method, or these calls throw on a null helper.
     */
    private static ImageDbHelper mDbHelper;
    /**
     * Map entries are never evicted, so it grows with every saved image.
     */
    static Map<String, Bitmap> images = new TreeMap<String, Bitmap>();

    public static void initDBConnection(Context context){
        mDbHelper = new ImageDbHelper(context);
    }

    public static void closeDBConnection(){
        mDbHelper.close();
    }

    /**
     * True when at least one row has this image id; the cursor is closed on both paths.
     */
    public static boolean isExistsInDb(long imageId){

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String selection = "image_id = ?";
        String[] selections = {String.valueOf(imageId)};
        String[] projection = {
                "image_id"

        };
        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;
        Cursor cursor = db.query(
                "image",  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                selections,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );
        if(cursor.getCount() > 0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }
    }
    /**
     * Returns the blob of the first matching row, or null when none matches.
     */
    public static byte[] getImageData(long imageId){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String selection = "image_id = ?";
        String[] selections = {String.valueOf(imageId)};
        String[] projection = {
                "image_id",
                "image_data"
        };
        // How you want the results sorted in the resulting Cursor
        String sortOrder = null;
        Cursor cursor = db.query(
                "image",  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                selections,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );
        if(cursor.getCount() > 0){
            // Closing and returning inside the loop means only the first row is ever read.
            while(cursor.moveToNext()){
                byte[] imageData = cursor.getBlob(
                        cursor.getColumnIndexOrThrow("image_data"));
                cursor.close();
                return imageData;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Downloads the image, caches a rounded copy with radius ten and inserts the raw bytes with a
     * creation timestamp.
     */
    public static void saveToDb(long imageId){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Bitmap imageBmp = WSHelper.getPromotionImage(imageId);
        Log.d("Insert","Inserting...");
        values.put("image_id", imageId);
        values.put("image_data", Util.convertBitmapToByteArray(imageBmp));
        values.put("created_date", Calendar.getInstance().getTime().toString());

        //Add to image cache
        addImage(imageId, ImageHelper.getRoundedCornerBitmap(imageBmp, 10));

        long newRowId;
        newRowId = db.insert(
                "image",
                null,
                values);
        // Insert returns -1 on failure; failure is only logged and the memory cache keeps the
        // image.
        if(newRowId != -1){
            Log.d("Inserted", "Row Id" + String.valueOf(newRowId));
        }else{
            Log.d("Insert Failed", "Insert Failed");
        }
    }

    /**
     * Deletes every image whose id is not listed; one placeholder per id, for example three ids
     * give "image_id NOT IN (?,?,?)".
     */
    public static void deleteFromDbNotInList(long[] ids){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "image_id NOT IN (" ;

        for( int i=0;i<ids.length;i++){
            if(i==0){
                selection = selection + "?";
            }else{
                selection = selection + ",?";
            }
        }
        // With an empty array the clause becomes "NOT IN ()", which SQLite treats as matching
        // every row.
        selection = selection + ")";
        // Specify arguments in placeholder order.
        String[] selectionArgs = new String[ids.length];

        for( int i=0;i<ids.length;i++) {
            selectionArgs[i]= String.valueOf(ids[i]);
        }

        db.delete("image", selection, selectionArgs);
    }

    /**
     * Keys are the decimal id text, matching the lookup in getImage.
     */
    public static void addImage(long imageId, Bitmap bmp){
        images.put(String.valueOf(imageId),bmp);
    }

    public static Bitmap getImage(long id){
        return images.get(String.valueOf(id));
    }
}
