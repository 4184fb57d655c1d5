// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.Parser.JsonConverter;
import com.zentalix.datamanager.Parser.RSSConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Fetches a descriptor's Uri off the main thread, decodes the body by its DataType and reports
 * the result on the main thread to the listener and to the request's extended handler.
 */
public class Manager {

    public enum RemoteRequestOption { UrlRequest, DirectRequest }

    public enum RequestMethod { Get }

    public enum DataType { JSON, RSS }

    public interface ManagerListener {
        void DidReceiveData(ResponseDescriptor response);
        void DidFail(ResponseDescriptor response);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private final Context context;
    private ManagerListener listener;
    private RemoteRequestOption requestRemoteOption = RemoteRequestOption.UrlRequest;
    private RequestMethod requestMethod = RequestMethod.Get;
    private boolean allowCache = true;

    public Manager(Context context) {
        this.context = context;
    }

    public void setManagerListener(ManagerListener listener) {
        this.listener = listener;
    }

    public void setRequestRemoteOption(RemoteRequestOption option) {
        this.requestRemoteOption = option;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public void setRequestMethod(RequestMethod method) {
        this.requestMethod = method;
    }

    /**
     * Only GET exists, and both remote options fetch the Uri directly. A descriptor that never had
     * setAllowCache called uses the manager's setting.
     */
    public void requestData(final RequestDescriptor descriptor, final int timeoutSeconds) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseDictionary dictionary = null;
                try {
                    String body = fetch(descriptor, timeoutSeconds * 1000);
                    dictionary = descriptor.getDataType() == DataType.RSS ? RSSConverter.Parse(body) : JsonConverter.Parse(body);
                } catch (IOException | RuntimeException e) {
                    dictionary = null;
                }
                final ResponseDescriptor response = new ResponseDescriptor();
                response.setRequestDescriptor(descriptor);
                response.setResponseDictionary(dictionary);
                final boolean ok = dictionary != null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response, ok);
                    }
                });
            }
        });
    }

    private String fetch(RequestDescriptor descriptor, int timeoutMillis) throws IOException {
        if (descriptor.getUri() == null)
            throw new IOException("no uri");
        HttpURLConnection connection = (HttpURLConnection) new URL(descriptor.getUri().toString()).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            Boolean cache = descriptor.getAllowCache();
            connection.setUseCaches(cache != null ? cache : allowCache);
            if (descriptor.getAllowGzipCompression())
                connection.setRequestProperty("Accept-Encoding", "gzip");
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new IOException("HTTP " + status);
            InputStream in = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                in = new GZIPInputStream(in);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(ResponseDescriptor response, boolean ok) {
        if (listener != null) {
            if (ok)
                listener.DidReceiveData(response);
            else
                listener.DidFail(response);
        }
        RemoteResourceHandler handler = response.getRequestDescriptor().getExtendedHandler();
        if (handler != null) {
            Handler target = ok ? handler.getDidFinish() : handler.getDidFail();
            if (target != null) {
                Message msg = target.obtainMessage();
                msg.obj = response;
                target.sendMessage(msg);
            }
        }
    }
}
