/*
 * Creates and versions the SQLite database that stores per-thread download progress, one row per
 * thread segment keyed by url and version. A single shared helper is handed out, so every Dao uses
 * the same underlying database.
 */
package org.cocos2dx.happygame.jorgame.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String CREATE_SQL = "create table IF NOT EXISTS download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos number, end_pos number, compelete_size number,url char,version char)";
    public static final int db_version = 2;
    private static DBHelper helper = null;

    private DBHelper(Context context) {
        super(context, "legend_download.db", null, db_version);
    }

    /**
     * Double-checked lazy creation: the first caller's Context is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    public static DBHelper getInstance(Context context){
        if(helper == null){
            synchronized (DBHelper.class) {
                if(helper == null){
                    helper = new DBHelper(context);
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("debug", "+++++++++ db oldVersion = " + oldVersion + "   db newVersion = " + newVersion);
        // Upgrading drops the table, so any saved resume progress is lost and downloads restart
        // from zero.
        if (oldVersion < newVersion) {
            db.execSQL("drop table if exists download_info");
            onCreate(db);
        }
    }

}
