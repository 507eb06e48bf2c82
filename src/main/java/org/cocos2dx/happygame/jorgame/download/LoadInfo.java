/*
 * The totals of one download that every worker of a Downloader shares: the file size and the
 * bytes done so far, which go out in each progress message.
 */
package org.cocos2dx.happygame.jorgame.download;

public class LoadInfo {
    private long fileSize;
    private long complete;
    private String urlstring;

    public LoadInfo(long fileSize, long complete, String urlstring) {
        this.fileSize = fileSize;
        this.complete = complete;
        this.urlstring = urlstring;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public String getUrlstring() {
        return urlstring;
    }
}
