/*
 * Downloads one URL into a local file with several threads, each fetching its own byte range and
 * recording progress through Dao so a later run can resume. download() first builds the segment
 * list, either by splitting a fresh file size into equal ranges or by reloading saved rows. It
 * then starts one MyThread per segment and blocks, polling every 100 ms, until all report
 * finished, after which it removes the saved rows unless it was paused. Workers share the
 * LoadInfo totals, the state flag used for pausing and a class-wide lock for file writes. They
 * also send a progress Message to the handler after each chunk.
 */
package org.cocos2dx.happygame.jorgame.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.happygame.jorgame.util.Util;

public class Downloader {
    private String urlstr;
    private String localfile;
    private int threadcount;
    private Handler mHandler;

    private List<DownloadInfo> infos;// 存放下载信息类的集合
    private int fileSize = 0;// 原始文件的长度
    private Dao dao;// 辅助类

    private int downcount = 0;// 已下载文件长度
    private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
    private static final int DOWNLOADING = 2;
    private static final int PAUSE = 3;

    /**
     * Every worker reads this after each chunk; setting PAUSE makes them stop at their next chunk
     * boundary.
     */
    public volatile int state = INIT;
    public static String FILESIZE = "filesize";
    public static String COMPELETESIZE = "compeleteSize";
    public String getUrlstr() {
        return urlstr;
    }

    private LoadInfo loadInfo;
    private String version;
    private List<MyThread> MyThreads = new ArrayList<MyThread>();
    private Context mcontext;

    public boolean isdownloading(){
        return (state == DOWNLOADING);
    }

    /**
     * The version string comes from the "apkversion" entry of Util.versionMap. Together with the
     * url, it scopes which saved progress rows belong to this download.
     */
    public Downloader(String urlstr, String localfile, int threadcount, Context mcontext, Handler handler) {
        this.urlstr = urlstr;
        this.localfile = localfile;
        this.threadcount = threadcount;
        this.mHandler = handler;
        this.mcontext = mcontext;
        version = String.valueOf(Util.versionMap.get("apkversion").getVerName());
        dao = new Dao(mcontext);
    }

    // 数据初始化
    private void getDownloaderInfors() {
        // With no saved rows, fetches the size and splits it. For example, fileSize 1000 with 3
        // threads gives range 333 and the segments 0-333, 333-666 and 666-1000, with the last
        // segment absorbing the remainder.
        if (isFirst(urlstr,version)) {
            Log.v("TAG", "isFirst");
            init();
            if (fileSize <= 0)
                return;
            int range = fileSize / threadcount;
            infos = new ArrayList<DownloadInfo>();
            int i = 0;
            for(i = 0; i < threadcount - 1;i++){
                DownloadInfo info = new DownloadInfo(i, (i*range), ((i+1)*range),0,urlstr,version);
                infos.add(info);
            }
            DownloadInfo info = new DownloadInfo(threadcount - 1, (threadcount - 1)*range,fileSize, 0, urlstr,version);
            infos.add(info);
            dao.saveInfos(infos);
            // 创建LoadInfo对象
            loadInfo = new LoadInfo(fileSize, 0, urlstr);
        } else {
            infos = dao.getInfos(urlstr,version);// 得到数据库中已有的urlstr的下载器的具体信息
            Log.i("info", " file size = " + new File(localfile).length() );
            Log.v("TAG", "not isFirst size=" + infos.size());
            long size = 0;
            long compeleteSize = 0;
            for (DownloadInfo info : infos) {
                compeleteSize += info.getCompeleteSize();
                size = Math.max(size, info.getEndPos());
            }
            // Saved rows that already cover the whole size mean a finished download whose rows
            // were never deleted. For example, completes of 333+333+334 = 1000 against a largest
            // end of 1000. The rows are dropped and the method recurses, this time taking the
            // fresh-start branch.
            if(compeleteSize >= size) {
                dao.delete(urlstr,version);
                infos.clear();
                getDownloaderInfors();
                return;
            }
            // 创建LoadInfo对象
            loadInfo = new LoadInfo(size, compeleteSize, urlstr);
            Log.d("debug", "########### filesize=" + size + "     compeleteSize=" + compeleteSize);
        }
    }

    /**
     * Learns the size from the Content-Length of a GET, then recreates an empty local file.
     * getContentLength returns -1 when the length is unknown. Any exception is only printed, which
     * leaves fileSize at its previous value. Without a size, no segments are made.
     */
    private void init() {
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conection = (HttpURLConnection)url.openConnection();
            conection.setConnectTimeout(5 * 1000);
            conection.setRequestMethod("GET");
            this.fileSize = conection.getContentLength();
            File file = new File(localfile);
            if(file.exists()) {
                Log.i("info", "===============delete file if exists===============");
                file.delete();
            }
            file.createNewFile();
            conection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFirst(String url,String version) {
        return dao.isHasInfors(url,version);
    }

    public void download() {
        this.getDownloaderInfors();
        if (infos != null) {
            // A second call while a download is running returns here without waiting.
            if (state == DOWNLOADING)
                return;
            state = DOWNLOADING;
            for (DownloadInfo info : infos) {
                MyThread mt = new MyThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl());
                MyThreads.add(mt);
                mt.start();
            }
        }
        // Blocks the calling thread. If no worker was ever started, isFinish is true at once and
        // the wait ends immediately. A paused download keeps its rows for the next call.
        while (!isFinish()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (state != PAUSE)
            dao.delete(urlstr,version);
        dao.closeDb();
    }

    /**
     * ANDs every worker's isfinish flag. The result is true when all workers have completed their
     * ranges, paused or given up, or when there are no workers.
     */
    public boolean isFinish() {
        boolean isfinish = true;
        for(MyThread myThread : MyThreads) {
            if(isfinish && myThread.isfinish()) {
                isfinish = true;
            }  else  {
                isfinish = false;
            }
        }
        return isfinish;
    }

    /**
     * Static and synchronized, so writes from all workers of every Downloader are serialized on
     * the class lock. Each worker still seeks its own RandomAccessFile before writing.
     */
    public static synchronized  void writeDato2File(RandomAccessFile raf_f, byte[] buf, int data_len) throws IOException{
        raf_f.write(buf, 0, data_len);
    }

    public void delete(String url, String version) {
        dao.delete(url,version);
    }

    public void pause() {
        state = PAUSE;
    }

    public void reset() {
        state = INIT;
    }

    /**
     * Fetches one segment, starting at startPos and stopping once it reaches endPos. It keeps
     * startPos and compeleteSize in step with both the file and the database row.
     */
    public class MyThread extends Thread {
        private int threadId;
        private long startPos;
        private long endPos;
        private String urlstr;
        private String version;
        private long compeleteSize;
        private volatile boolean isfinish = false;

        public MyThread(int threadId, long startPos, long endPos,long compeleteSize, String urlstr) {
            super();
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.compeleteSize = compeleteSize;
            this.urlstr = urlstr;
            this.version = String.valueOf(Util.versionMap.get("apkversion").getVerName());
        }

        @Override
        public void run() {

            boolean retry = true;
            while (retry) {
                RandomAccessFile raf = null;
                HttpURLConnection http = null;
                InputStream inStream = null;
                long attemptStart = startPos;
                try{
                    URL url = new URL(urlstr);
                    http = (HttpURLConnection)url.openConnection();
                    http.setConnectTimeout(5 * 1000);
                    http.setRequestMethod("GET");
                    http.setRequestProperty("User-Agent", "NetFox");
                    // The requested range is open-ended, so the loop condition on endPos is what
                    // stops this segment.
                    http.setRequestProperty("Range", "bytes=" + this.startPos + "-");// 设置获取实体数据的范围
                    Log.d("debug", "bytes=" + this.startPos + "-" + endPos);
                    Log.d("debug", "localfile is " + localfile);
                    // Opened in rws mode, so each write reaches the storage device before it
                    // returns.
                    raf = new RandomAccessFile(localfile, "rws");
                    Log.i("info", "file name = " + localfile);
                    Log.i("info", "file length : " + raf.length());
                    Log.d("debug", "77777777777");
                    raf.seek(startPos);// 设置每个线程的开始位置
                    Log.i("info", "seek file head length = " + startPos);
                    inStream = http.getInputStream();
                    Log.d("debug", "8888888888");
                    byte[] buffer = new byte[1024 * 1024];
                    int offset = 0;
                    while ((offset = inStream.read(buffer)) > 0
                            && this.startPos < endPos) {
                        offset = (int) Math.min(offset, endPos - startPos);
                        writeDato2File(raf, buffer, offset); // 写数据
                        Log.d("debug", "writeDato2File data length = " + offset);
                        Log.d("debug", "file size = " + raf.length());
                        // Because startPos advances before it is saved, a retry or a later resume
                        // requests from the first unwritten byte.
                        startPos += offset;
                        compeleteSize += offset;
                        dao.updataInfos(threadId, startPos, compeleteSize,urlstr,version);
                        Log.i("info", " startpos = " + startPos);
                        Log.d("debug", "file size : " + new File(localfile).length());
                        long complete;
                        synchronized (loadInfo) {
                            complete = loadInfo.getComplete() + offset;
                            loadInfo.setComplete(complete);
                        }
                        // 进行消息传递
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = loadInfo.getUrlstring();
                        Bundle bundle = new Bundle();
                        bundle.putLong(FILESIZE, loadInfo.getFileSize());
                        bundle.putLong(COMPELETESIZE, complete);
                        message.setData(bundle);
                        mHandler.sendMessage(message);

                        // On pause the worker stops and counts as finished; its row keeps the
                        // position to resume from.
                        if(state == PAUSE) { // 检查用户点击按钮的状态，如果状态为pause暂停退出
                            inStream.close();
                            raf.close();
                            http.disconnect();
                            isfinish = true;
                            return;
                        }
                    }
                    isfinish = true;// 线程运行完毕，标记为true
                    retry = false;
                }catch(Exception e) {
                    e.printStackTrace();
                    // 出错后稍等再重试
                    try {
                        // A failure after some bytes waits 200 ms and loops. Since startPos was
                        // advanced per chunk, the retry resumes where the failed attempt stopped.
                        // A failure that got no byte, as from an unreachable server or an error
                        // status, ends the worker.
                        if (startPos == attemptStart)
                            retry = false;
                        Thread.sleep(200);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }finally {
                    try {
                        Log.d("debug", "暂停下载或下载完成！");
                        // raf is still null only when the attempt failed before the local file was
                        // opened, for example when it cannot be opened. The dialog is shown on the
                        // main thread and the worker ends. This block runs after every attempt,
                        // including successful ones, but raf is non-null in those cases, and then
                        // the file, stream and connection are closed.
                        if (raf == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Util.createAlertDialog(mcontext, "温馨提示", "下载失败，请在设置中开启本应用读取本地存储权限，或者重新启动并同意开启权限", true, "确定").create().show();
                                }
                            });
                            retry = false;
                        } else {
                            raf.close();
                        }
                        if (inStream != null)
                            inStream.close();
                        if (http != null)
                            http.disconnect();
                    }catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            isfinish = true;
        }

        public boolean isfinish() {
            return this.isfinish;
        }
    }

}
