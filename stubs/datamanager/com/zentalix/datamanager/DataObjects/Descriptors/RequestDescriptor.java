// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.DataObjects.Descriptors;

import android.net.Uri;

import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.Manager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What to fetch and how. Tracking identifiers start high so they stay clear of the app's own
 * section identifiers and storage keys, which share the same collection and files.
 */
public class RequestDescriptor {

    private static final AtomicInteger COUNTER = new AtomicInteger(1000000);

    private final int trackingIdentifier = COUNTER.incrementAndGet();
    private int identifier = trackingIdentifier;
    private Uri uri;
    private Manager.DataType dataType = Manager.DataType.JSON;
    private Boolean allowCache;
    private Manager.RemoteRequestOption requestRemoteOption = Manager.RemoteRequestOption.UrlRequest;
    private Manager.RequestMethod requestMethod = Manager.RequestMethod.Get;
    private boolean allowGzipCompression;
    private RemoteResourceHandler extendedHandler;
    private Object extras;

    public int getTrackingIdentifier() {
        return trackingIdentifier;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Manager.DataType getDataType() {
        return dataType;
    }

    public void setDataType(Manager.DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Null until setAllowCache is called; the Manager then uses its own setting.
     */
    public Boolean getAllowCache() {
        return allowCache;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public void setRequestRemoteOption(Manager.RemoteRequestOption requestRemoteOption) {
        this.requestRemoteOption = requestRemoteOption;
    }

    public void setRequestMethod(Manager.RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public boolean getAllowGzipCompression() {
        return allowGzipCompression;
    }

    public void setAllowGzipCompression(boolean allowGzipCompression) {
        this.allowGzipCompression = allowGzipCompression;
    }

    public RemoteResourceHandler getExtendedHandler() {
        return extendedHandler;
    }

    public void setExtendedHandler(RemoteResourceHandler extendedHandler) {
        this.extendedHandler = extendedHandler;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }
}
