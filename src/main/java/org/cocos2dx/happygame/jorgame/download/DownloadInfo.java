/*
 * One worker thread's segment of a download, as Dao stores it in a download_info row: the next
 * byte to fetch, the end of the segment and the bytes done, scoped by url and version.
 */
package org.cocos2dx.happygame.jorgame.download;

public class DownloadInfo {
    private int threadId;
    private long startPos;
    private long endPos;
    private long compeleteSize;
    private String url;
    private String version;

    public DownloadInfo(int threadId, long startPos, long endPos, long compeleteSize, String url, String version) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
        this.version = version;
    }

    public int getThreadId() {
        return threadId;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
