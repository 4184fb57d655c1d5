// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.DataObjects.Handlers;

import android.os.Handler;

/**
 * Per-request Handlers; each gets a Message whose obj is the ResponseDescriptor. Any may be null.
 */
public class RemoteResourceHandler {

    private Handler didFinish;
    private Handler didFail;
    private Handler didCancel;

    public Handler getDidFinish() {
        return didFinish;
    }

    public void setDidFinish(Handler didFinish) {
        this.didFinish = didFinish;
    }

    public Handler getDidFail() {
        return didFail;
    }

    public void setDidFail(Handler didFail) {
        this.didFail = didFail;
    }

    public Handler getDidCancel() {
        return didCancel;
    }

    public void setDidCancel(Handler didCancel) {
        this.didCancel = didCancel;
    }
}
