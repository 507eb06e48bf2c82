/*
 * Reads and writes the download_info rows that let an interrupted download resume. Each row
 * belongs to one worker thread and holds its next byte offset, its end offset and the bytes it has
 * done, scoped by url and version. Every method locks on the Dao instance. The writers also spin
 * until SQLite reports no lock held before running their statement, so worker threads updating
 * progress at the same time are serialized through one object.
 */
package org.cocos2dx.happygame.jorgame.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Dao {
    private DBHelper dbHelper;

    public Dao(Context ctx) {
        dbHelper = DBHelper.getInstance(ctx);
    }

    /**
     * Returns true when no row matches the url and version, meaning the download has no saved
     * progress. count(*) always yields exactly one row, so moveToFirst needs no check.
     */
    public synchronized boolean isHasInfors(String urlstr, String version) {
        int count = 0;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*)  from download_info where url=? and version=?",new String[] { urlstr ,version});
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    public void saveInfos(List<DownloadInfo> infos) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Polls every 10 ms until neither another thread nor this one holds the database lock.
            // An InterruptedException is printed and polling continues.
            while (database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Inserts one row per segment without a transaction, so a failure midway keeps the
            // rows already inserted.
            for (DownloadInfo info : infos) {
                String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,url,version) values (?,?,?,?,?,?)";
                Object[] bindArgs = { info.getThreadId(), info.getStartPos(),info.getEndPos(), info.getCompeleteSize(),info.getUrl(),info.getVersion() };
                database.execSQL(sql, bindArgs);
            }
            Log.i("info", "******* save download message into db ****************");
        }
    }

    /**
     * Matches on url and thread_id only, so that thread's rows under every version of the url are
     * removed.
     */
    public void delInfos(int threadId, String url) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            while (database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            String sql = "delete from  download_info where url=? and thread_id=?";
            Object[] bindArgs = { url,threadId };
            database.execSQL(sql, bindArgs);
        }
    }

    /**
     * Returns an empty list when nothing matches. The column order in the select is what the
     * positional cursor reads below depend on.
     */
    public List<DownloadInfo> getInfos(String urlstr, String version) {
        synchronized (this) {
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select thread_id, start_pos, end_pos,compelete_size,url,version from download_info where url=? and version=?",new String[] { urlstr,version});
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getLong(3),cursor.getString(4), cursor.getString(5));
                Log.i("info", "======thread_id=" + cursor.getInt(0) + ",start_pos=" + cursor.getInt(1) + ",end_pos = " + cursor.getInt(2) + ",compelete_size = " + cursor.getInt(3));
                list.add(info);
            }
            cursor.close();
            return list;
        }
    }

    /**
     * Overwrites start_pos and compelete_size of the row matching thread, url and version. It is
     * called after every chunk a worker writes, so the row tracks the last byte flushed.
     */
    public void updataInfos(int threadId, long pos, long compeleteSize,String urlstr, String version) {        // update data then save into database
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            while (database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("debug", "save info ======== threadId=" + threadId + ", start_pos=" + pos + "， compeleteSize=" + compeleteSize);
            String sql = "update download_info set start_pos=?,compelete_size=? where thread_id=? and url=? and version=?";
            Object[] bindArgs = {pos, compeleteSize, threadId,urlstr,version };
            database.execSQL(sql, bindArgs);
            Log.d("debug", "save info success");
        }
    }

    public void closeDb() {
        dbHelper.close();
    }

    /**
     * Removes every segment row for the url and version, then closes the database handle. The
     * shared helper opens it again on the next get*Database call.
     */
    public void delete(String url, String version) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            while (database.isDbLockedByOtherThreads() || database.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            database.delete("download_info", "url=? and version=?", new String[] { url,version});
            database.close();
        }
    }

}
