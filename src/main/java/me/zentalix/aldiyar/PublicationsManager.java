/*
 * Fetches the publications feed and downloads single PDFs into a Publications folder under
 * Configuration.Physical_Path. The constructor creates that folder and configures the inherited
 * Manager for cached GET URL requests. RequestResourcePublications sends an RSS request with the
 * caller's handler attached, and parse turns the reply rows into Publication objects.
 * startDownload checks the link and prepares the target file on the calling thread. It then
 * streams the body on a new thread, reporting start, progress, finish or failure as messages on
 * the given RemotePublicationHandler.
 */
package me.zentalix.aldiyar;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.Manager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.Publication;
import me.zentalix.aldiyar.DataObjects.RemotePublicationHandler;

public class PublicationsManager extends Manager
{
    String _URL=Configuration.ServerAddress("http://www.newspaper.example/feedaccess/YOUR_FEED_ACCESS_KEY/check/pdf");
    /**
     * Folder for downloaded issues; startDownload writes to localPath + "/" + name, the same path
     * string the activity looks up.
     */
    final String localPath = Configuration.Physical_Path + "Publications";
    Context mContext;
    public HashMap<Object,Object> publicationCollection;
    public PublicationsManager(Context context) {
        super(context);
        mContext=context;
        publicationCollection=new HashMap<>();
        // mkdirs runs only when the folder is missing, so later downloads can create files in it
        // directly.
        File file=new File(localPath);
        if(!file.exists())
            file.mkdirs();
     setManagerListener(new ManagerListener() {
         @Override
         public void DidReceiveData(ResponseDescriptor response) {
             parse(response);
         }

         @Override
         public void DidFail(ResponseDescriptor response) {

         }
     });
        config();
    }

    void config()
    {
        setRequestRemoteOption(RemoteRequestOption.UrlRequest);
        setAllowCache(true);
        setRequestMethod(RequestMethod.Get);
    }

    /**
     * Turns each row of the response dictionary into a Publication, reading the Guid, Date, Url,
     * Title and Image keys; a null dictionary gives an empty list. Guid must be a decimal string,
     * since Integer.valueOf throws NumberFormatException otherwise, and a value that is not a
     * String fails the cast with ClassCastException.
     */
    public static ArrayList<Publication> parse(ResponseDescriptor response)
    {
        ArrayList<Publication> publications=new ArrayList<Publication>();
        if(response.getResponseDictionary()==null)
            return publications;
        for(HashMap<Object,Object> item:response.getResponseDictionary())
        {
            Publication publication=new Publication();
            publication.setId(Integer.valueOf((String) item.get("Guid")));
            publication.setDate((String) item.get("Date"));
            publication.setPdfLink((String) item.get("Url"));
            publication.setName((String) item.get("Title"));
            publication.setImageThumb((String) item.get("Image"));
            publications.add(publication);
        }

        return publications;
    }

    /**
     * Builds a GET request for the RSS feed at _URL with caching allowed and the caller's handler
     * attached, then hands it to the inherited requestData.
     */
    public void RequestResourcePublications(RemoteResourceHandler handler)
    {
        RequestDescriptor descriptor=new RequestDescriptor();
        descriptor.setUri(Uri.parse(_URL));
        descriptor.setDataType(DataType.RSS);
        descriptor.setAllowCache(true);
        descriptor.setRequestRemoteOption(RemoteRequestOption.UrlRequest);
        descriptor.setExtendedHandler(handler);
        descriptor.setRequestMethod(RequestMethod.Get);
        requestData(descriptor, 10);
    }

    /**
     * Keeps only the last path segment and its final name part, so a link ending in
     * /pdf/issue-12.pdf gives issue-12.pdf; an absent, empty, "." or ".." name gives null.
     */
    private static String fileNameOf(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null)
            return null;
        String name = new File(segment).getName();
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            return null;
        return name;
    }

    /**
     * Marks the handler as downloading before any check. The early failures below send DidFail
     * with arg1 set to 1, while a failure in the background thread sends an empty message, leaving
     * arg1 at 0.
     */
    public void startDownload(final Publication publication,final RemotePublicationHandler handler){
        handler.setIsDownloading(true);
        Message msg=new Message();
        final Uri uri;
        try{
             uri = Uri.parse(publication.getPdfLink());
        }catch (Exception ex){
            msg.arg1=1;
            handler.getDidFail().sendMessage(msg);
            return;
        }

        // An empty link is rejected here, before any file is touched.
        if (uri==null || uri.toString().equals("")){
            msg.arg1=1;
            handler.getDidFail().sendMessage(msg);
            return;
        }

        final String fileName = fileNameOf(uri);
        if (fileName == null) {
            msg.arg1=1;
            handler.getDidFail().sendMessage(msg);
            return;
        }

        final String path = localPath + "/" + fileName;
        // The file at this location is created empty, and any existing copy is deleted first.
        File file = new File(Globals.GetApplicationPhysicalPath(mContext),"/Publications/" + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                msg.arg1=1;
                handler.getDidFail().sendMessage(msg);
                return;
            }
        } else {
            try {
                file.delete();
                file.createNewFile();
            } catch (IOException e) {
                msg.arg1=1;
                handler.getDidFail().sendMessage(msg);
                return;
            }
        }
        // Network and file work runs on this new thread; results reach callers only through the
        // handler's messages.
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {

                    String link=publication.getPdfLink();
                    URL url = new URL(link);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The content length is sent as arg1 of DidStart for the caller to use as the
                    // total; URLConnection reports -1 when the server gives no length.
                    int fileLength = connection.getContentLength();
                    Message msg=new Message();
                    msg.arg1=fileLength;
                    if (handler!=null)
                        handler.getDidStart().sendMessage(msg);
                    // The body is read through url.openStream(), which opens a connection separate
                    // from the one used for the length.
                    inputStream = new BufferedInputStream(url.openStream());
                    outputStream = new FileOutputStream(path);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Each chunk of up to 1024 bytes sends the running total as arg1 before it is
                    // written; with full reads, a 2500-byte file sends 1024, then 2048, then 2500.
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        Message onProgressMessage=new Message();
                        onProgressMessage.arg1=(int)total;
                        if (handler!=null)
                            handler.getOnProgress().sendMessage(onProgressMessage);
                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    if (handler!=null)
                        handler.getDidFinish().sendEmptyMessage(0);

                } catch (Exception e) {
                    // On any failure both streams are closed, ignoring close errors, before the
                    // file is removed and DidFail is sent.
                    try {
                        if (outputStream != null)
                            outputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException ignored) {
                    }
                    // A failed download leaves no file, so the issue does not count as downloaded.
                    new File(path).delete();
                    if (handler!=null)
                        handler.getDidFail().sendEmptyMessage(0);
                }
            }
        });
        downloadThread.start();
    }
}
