/*
 * Fetches article lists from the news API and keeps them, together with favorites and recently
 * read articles, in the shared collection map. Each request method builds a RequestDescriptor and
 * hands it to the Manager base class. Answers come back through the listener set in the
 * constructor, which parses them into collection and then signals the UI through UIInvocation.
 * Favorites and recently read lists are stored as RSS-like XML through StorageController. Before
 * each change they are read back, then edited in memory and written out whole. While UIInvocation
 * is null, results still land in collection but no one is told.
 */
package me.zentalix.aldiyar;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.Manager;
import com.zentalix.datamanager.Parser.RSSConverter;
import com.zentalix.datamanager.StorageController;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.DataObjects.ServerDataResponse;
import me.zentalix.aldiyar.Tools.Parser;

public class DataManager extends Manager{
	
	/**
	 * GetSubSection overwrites this with the tracking identifier of its request. The listener does
	 * not parse responses whose identifier matches it.
	 */
	int subSectionFlag = 134567;
	
	String BASE_URL = Configuration.ServerAddress("https://www.news-api.example/");
	String _URL = BASE_URL+"cmsapi/articles.php?key=YOUR_API_KEY&action=list";
	String _SUBSECTION_URL = Configuration.ServerAddress("https://www.news-api.example/cmsapi/categories.php?key=YOUR_API_KEY&action=list&parentId=");
	String FIRSTPAGE_URL = Configuration.ServerAddress("https://news-api.example/cmsapi/articles.php?key=YOUR_FIRSTPAGE_API_KEY&action=list&type=manchette,sponsors&signature=Page:4");
	Context mContext;
	
	/**
	 * Every message sent here has what 0. On failure or a parse error obj is null; on success obj
	 * carries the request's extras.
	 */
	public Handler UIInvocation;
	
	/**
	 * Keys are identifiers as Strings (String.valueOf): a section's list is stored under its
	 * section identifier, favorites under theirs and recently read under "20000".
	 */
	public HashMap<Object,Object> collection;
	
	public DataManager(Context ctx){
		super(ctx);
		this.mContext = ctx;
		
		collection = new HashMap<Object,Object>();
		
	    this.setManagerListener(new ManagerListener() {
			
			// Answers matching subSectionFlag are dropped by this listener; all others are parsed
			// into collection.
			@Override
			public void DidReceiveData(ResponseDescriptor response) {
				//this is to check if response or subsection
				if(response.getRequestDescriptor().getIdentifier() == subSectionFlag){
					
				}
				else
				    parseReceivedData(response);
			}
			
			@Override
			public void DidFail(ResponseDescriptor responseDescriptor) {
				if(UIInvocation!=null){
    				UIInvocation.sendEmptyMessage(0);
    			}
				
			}
		});
	    
	    // Manager-wide defaults are set after the listener; each request below also sets its own
	    // options on its descriptor.
	    config();
	}
	
	void config(){
		this.setRequestRemoteOption(RemoteRequestOption.UrlRequest);
    	this.setAllowCache(true);
    	this.setRequestMethod(RequestMethod.Get);
	}
	
	/**
	 * Parses the answer with Parser.parseArticles and stores the list under the request identifier
	 * as a String. Example: "5" already holds [a, b] and page 2 returns [c]; extras is 2, so obj
	 * becomes [a, b, c] and replaces the entry. If page 1 then returns [x], the entry becomes [x]
	 * alone.
	 */
	void parseReceivedData(ResponseDescriptor response){
		ServerDataResponse responseData = Parser.parseArticles(response.getResponseDictionary(),mContext);
		if(responseData.isError()){
			Message msg = new Message();
			if(UIInvocation!=null){
				UIInvocation.sendMessage(msg);
			}
		}
		else{
			// An existing list is replaced only by a non-empty one. An empty page leaves the
			// earlier articles in place, and a later page follows them, as the screen shows it.
			ArrayList<Object> obj = (ArrayList<Object>) responseData.getResponseObject();
			Message msg = new Message();
			msg.obj = response.getRequestDescriptor().getExtras();
			// Only the paged GetSection sets extras to an Integer. For any other extras the
			// instanceof test fails, and no merge happens.
			String key = String.valueOf(response.getRequestDescriptor().getIdentifier());
			if(msg.obj instanceof Integer && (Integer)msg.obj>1 && collection.get(key)!=null)
				obj.addAll(0, (ArrayList<Object>) collection.get(key));
			if(collection.get(key)!=null){
				if(obj.size()>0)
				    collection.remove(key);
			}
			if(obj.size()>0)
			    collection.put(key, obj);
			if(UIInvocation!=null)
				UIInvocation.sendMessage(msg);
		}
	}
	
	/**
	 * Requests a section without a page number, with caching allowed. The answer reaches
	 * collection under identifier, which is returned so the caller can match it.
	 */
	public int GetSection(int identifier){
		RequestDescriptor rd = new RequestDescriptor();
        rd.setUri(Uri.parse(_URL+"&signature=Category:"+identifier));
        rd.setIdentifier(identifier);
        rd.setDataType(DataType.JSON);
    	rd.setAllowCache(true);
    	rd.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
    	rd.setRequestMethod(RequestMethod.Get);
    	rd.setAllowGzipCompression(true);
       
        requestData(rd,10);
        return rd.getIdentifier();
	}
	
	/**
	 * Requests one page of a section with caching off, and passes the page as extras so
	 * parseReceivedData can append later pages. Example: identifier 7, page 2 gives _URL plus
	 * "&signature=Category:7&page=2". The front-page identifier uses FIRSTPAGE_URL plus "&page=2"
	 * instead.
	 */
	public int GetSection(int identifier,int page,RemoteResourceHandler _handler){
		RequestDescriptor rd = new RequestDescriptor();
		if(identifier == Globals.GetSectionIdentifier(Globals.Section.SECTIONFIRSTPAGE))
            rd.setUri(Uri.parse(FIRSTPAGE_URL+"&page="+page));
		else
            rd.setUri(Uri.parse(_URL+"&signature=Category:"+identifier+"&page="+page));
        rd.setIdentifier(identifier);
        rd.setDataType(DataType.JSON);
    	rd.setAllowCache(false);
    	rd.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
    	rd.setRequestMethod(RequestMethod.Get);
    	rd.setExtendedHandler(_handler);
    	rd.setAllowGzipCompression(true);
    	rd.setExtras(page);
        requestData(rd,10);
        return rd.getIdentifier();
	}
	
	/**
	 * Requests up to 100 child categories of identifier. It sets no identifier on the descriptor.
	 * After requestData it records the descriptor's tracking identifier in subSectionFlag for the
	 * listener's check.
	 */
	public void GetSubSection(int identifier,RemoteResourceHandler _handler){
		RequestDescriptor rd = new RequestDescriptor();
        rd.setUri(Uri.parse(_SUBSECTION_URL+identifier+"&limit=100"));
        rd.setDataType(DataType.JSON);
    	rd.setAllowCache(false);
    	rd.setRequestRemoteOption(RemoteRequestOption.DirectRequest);
    	rd.setRequestMethod(RequestMethod.Get);
    	rd.setExtendedHandler(_handler);
    	rd.setAllowGzipCompression(true);
        requestData(rd,10);
        subSectionFlag = rd.getTrackingIdentifier();
	}
	
	/**
	 * Recently read articles share key 20000 in both storage and collection.
	 */
	public void GetLatestRead(boolean refresh){
		GetStoredFeeds(20000, refresh);
	}
	
	/**
	 * Reads the list stored under key into collection.
	 */
	void GetStoredFeeds(int key, boolean refresh){
		byte[] bt = StorageController.ReadContent(mContext,key);
		if(bt!=null){
			// Bytes are decoded with the platform default charset, the same one getBytes uses when
			// the lists are saved.
			ResponseDictionary parsedLatestRead = RSSConverter.Parse(new String(bt));
			// If RSSConverter returns null, collection is left unchanged.
			if(parsedLatestRead!=null){
				ResponseDescriptor rs = new ResponseDescriptor();
				rs.setRequestDescriptor(new RequestDescriptor());
				// The stored items are the articles of one answer's "data".
				HashMap<Object,Object> answer = new HashMap<Object,Object>();
				answer.put("data", parsedLatestRead);
				rs.setResponseDictionary(new ResponseDictionary());
				rs.getResponseDictionary().add(answer);
				// This overwrites the in-memory entry with the stored list on each call, so
				// changes made only in collection are lost.
				collection.put(String.valueOf(key), Parser.parseArticles(rs.getResponseDictionary(),mContext).getResponseObject());
			}
		}
		else{
			// With nothing stored, collection keeps what it held. Only when refresh is set does
			// the UI get an empty what-0 message.
			if(refresh)
				if(UIInvocation!=null)
				    UIInvocation.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Newest first.
	 */
	public ArrayList<Object> GetLatestRead(){
		return GetStoredFeeds(20000);
	}
	
	public ArrayList<Object> GetFavorites(){
		return GetStoredFeeds(Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES));
	}
	
	/**
	 * The list stored under key, read again from storage, as a copy that the caller may change.
	 */
	ArrayList<Object> GetStoredFeeds(int key){
		GetStoredFeeds(key, false);
		ArrayList<Object> objs = (ArrayList<Object>) collection.get(String.valueOf(key));
		return objs==null ? new ArrayList<Object>() : new ArrayList<Object>(objs);
	}
	
	public void GetFavorites(boolean refresh){
		GetStoredFeeds(Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES), refresh);
	}
	
	/**
	 * Reloads the stored list and puts feed at the front unless an equal item is present
	 * (NewsFeedData.equals decides). It then rewrites the whole list, with no size limit. An
	 * article read twice keeps its first position.
	 */
	public void AddToLatestRead(NewsFeedData feed){
		GetLatestRead(false);
		ArrayList<NewsFeedData> objs = (ArrayList<NewsFeedData>) collection.get("20000");
		if(objs==null)
			objs = new ArrayList<NewsFeedData>();
		if(!objs.contains(feed)){
			objs.add(0, feed);
			collection.put("20000", objs);
			StorageController.SaveContent(mContext, createLatestReadFeedsXml(objs).getBytes(), 20000);
		}
	}
	
	public void AddToFavorites(NewsFeedData feed){
		
		int entityFavorite = Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES);
		// The stored list is read first, since another DataManager (each detail page has one) may
		// have changed it. An absent or empty list triggers GetFavorites(false) before the lookup
		// is retried. A list that is still null becomes an empty one.
		GetFavorites(false);
		ArrayList<NewsFeedData> objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		if(objs==null||objs.size()==0){
			GetFavorites(false);
			objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		}
		
		if(objs==null)
			objs = new ArrayList<NewsFeedData>();
		// A duplicate leaves both collection and storage untouched.
		if(!objs.contains(feed)){
			objs.add(0, feed);
			collection.remove(String.valueOf(entityFavorite));
			collection.put(String.valueOf(entityFavorite), objs);
			String rsp = createFeedsXml(objs);
			// createFeedsXml returns "" only for a null list, so a non-null list is always saved.
			if(rsp!=null&&!rsp.equals("")){
				byte[] bt = rsp.getBytes();
				StorageController.SaveContent(mContext, bt, entityFavorite);
			}
		}
	}
	
	/**
	 * Reloads favorites from storage and tests membership with contains, so the answer follows
	 * NewsFeedData.equals. A missing or empty store gives false.
	 */
	public boolean CheckIfFavorites(NewsFeedData feed){
		int entityFavorite = Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES);
		GetFavorites(false);
		ArrayList<NewsFeedData> objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		boolean exists = false;
		if(objs==null||objs.size()==0){
			GetFavorites(false);
			objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		}
		if(objs==null)
			objs = new ArrayList<NewsFeedData>();
		if(objs.contains(feed)){
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Removes the first item equal to feed and rewrites storage. Removing the last favorite writes
	 * "<rss><channel></channel></rss>". That string is not empty, so the stored list is emptied as
	 * well.
	 */
	public void RemoveFromFavorites(NewsFeedData feed){
		int entityFavorite = Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES);
		GetFavorites(false);
		ArrayList<NewsFeedData> objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		if(objs==null||objs.size()==0){
			GetFavorites(false);
			objs = (ArrayList<NewsFeedData>) collection.get(String.valueOf(entityFavorite));
		}
		if(objs==null)
			objs = new ArrayList<NewsFeedData>();
		if(objs.contains(feed)){
			objs.remove(feed);
			collection.remove(String.valueOf(entityFavorite));
			collection.put(String.valueOf(entityFavorite),objs);
			String rsp = createFeedsXml(objs);
			if(rsp!=null&&!rsp.equals("")){
				byte[] bt = rsp.getBytes();
				StorageController.SaveContent(mContext, bt, entityFavorite);
			}
		}
	}
	
	/**
	 * One item per article, its elements named as the news API names the fields, so that
	 * RSSConverter and Parser read it back.
	 */
	String createFeedsXml(ArrayList<NewsFeedData> feeds){
		String rsp = "";
		// A null list gives "". An empty list still yields the bare channel.
		if(feeds == null)
			return rsp;
		StringBuilder xml = new StringBuilder("<rss><channel>");
		// Example: a feed with id 3, categoryId 5, title "A & B" and every other text field null
		// gives <item><id>3</id><categoryId>5</categoryId><title>A &amp; B</title></item>. The id
		// and categoryId elements always appear, because String.valueOf never returns null.
		for(NewsFeedData feed : feeds){
			xml.append("<item>");
			appendElement(xml, "id", String.valueOf(feed.getId()));
			appendElement(xml, "categoryId", String.valueOf(feed.getCategoryId()));
			appendElement(xml, "category", feed.getCategory());
			appendElement(xml, "title", feed.getTitle());
			appendElement(xml, "date", feed.getDate());
			appendElement(xml, "author", feed.getAuthor());
			appendElement(xml, "url", feed.getUrl());
			appendElement(xml, "contents", feed.getContents());
			appendElement(xml, "mainImage_medium", feed.getImage());
			xml.append("</item>");
		}
		return xml.append("</channel></rss>").toString();
	}
	
	/**
	 * A null value drops the element entirely. Text is escaped with TextUtils.htmlEncode, so
	 * markup inside titles or contents cannot break the XML.
	 */
	void appendElement(StringBuilder xml, String name, String value){
		if(value != null)
			xml.append("<").append(name).append(">").append(TextUtils.htmlEncode(value)).append("</").append(name).append(">");
	}
	
	/**
	 * Recently read articles use the favorites format, so GetStoredFeeds reads both lists the same
	 * way.
	 */
	String createLatestReadFeedsXml(ArrayList<NewsFeedData> feeds){
		return createFeedsXml(feeds);
	}
	
}
