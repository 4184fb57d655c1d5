/*
 * Keeps the download state of one publication: a downloading flag, a file size, a progress value
 * and five Android Handlers for the start, finish, fail, cancel and progress events. It only
 * stores these values and posts nothing to the handlers itself.
 */
package me.zentalix.aldiyar.DataObjects;

import android.os.Handler;

public class RemotePublicationHandler {
    /**
     * Starts false, so a new instance reads as idle until setIsDownloading(true) is called.
     */
    boolean downloading = false;
    int fileSize;
    int progress;
    String identifier;

    /**
     * Each Handler is null until its setter is called.
     */
    Handler DidStart;
    Handler DidFinish;
    Handler DidFail;
    Handler DidCancel;
    Handler OnProgress;

    public boolean isDownloading() {
        return downloading;
    }

    public void setIsDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public Handler getDidStart() {
        return DidStart;
    }

    public void setDidStart(Handler didStart) {
        DidStart = didStart;
    }

    public Handler getDidFinish() {
        return DidFinish;
    }

    public void setDidFinish(Handler didFinish) {
        DidFinish = didFinish;
    }

    public Handler getDidFail() {
        return DidFail;
    }

    public void setDidFail(Handler didFail) {
        DidFail = didFail;
    }

    public Handler getDidCancel() {
        return DidCancel;
    }

    public void setDidCancel(Handler didCancel) {
        DidCancel = didCancel;
    }

    public Handler getOnProgress() {
        return OnProgress;
    }

    public void setOnProgress(Handler onProgress) {
        OnProgress = onProgress;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
