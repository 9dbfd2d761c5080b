/*
 * Keeps an in-memory map from image path or URL to the raw image bytes, fills it on a background
 * thread and hands entries back as Drawables. getInstance restores the singleton from the app's
 * cache persistence under the key iconCache, or creates an empty one if nothing is stored there.
 * Each added asset writes the whole instance back to that same key, and writeExternal and
 * readExternal carry only the map. Each load call starts a new ContentDownloader thread. That
 * thread skips paths already cached, fetches URLs over the network and reads any other string from
 * the app's bundled assets, then calls the callback after going through every path.
 */
package com.valvizo.pvz_na;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.Log;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content manager created for X-Promo to
 * store and handle loading of downloaded images.
 * 
 * Content manager will also persist the downloaded content
 * so we can restore it if the network connection goes down.
 *
 */
public class XPromoContentManager implements Externalizable
{
    /**
     * Created lazily under the class lock in getInstance, either from the persisted value or from
     * the constructor.
     */
    private static XPromoContentManager s_instance;

    public static XPromoContentManager getInstance()
    {
        synchronized (XPromoContentManager.class)
        {
            if( s_instance == null )
            {
            	Persistence xPromoPersistence = PersistenceService.getAppPersistence(Persistence.Storage.CACHE);
            	if( xPromoPersistence != null )
            	{
            		// A cached object, if there is one, becomes the singleton directly, so the
            		// icons from an earlier session are available before any download.
            		s_instance = (XPromoContentManager) xPromoPersistence.getValue("iconCache");
            		if( s_instance != null )
            		{
            			Log.Helper.LOGDS("XPromoContentManager", "Restored data from persistent");
            			return s_instance;
            		}
            		else
            		{
            			Log.Helper.LOGDS("XPromoContentManager", "No persistence data available to restore.");
            		}
            	}
            	else
            	{
            		Log.Helper.LOGE("XPromoContentManager", "Could not get persistence object to restore from.");
            	}
            	
            	// Reached when persistence is unavailable or holds nothing under iconCache. The
            	// new instance starts with an empty map.
            	s_instance = new XPromoContentManager();
	        }
	        return s_instance;
        }
    }
    
    /**
     * Keys are the path strings given to load. For network fetches the key is the request URL's
     * toString, so containsAsset only matches when that equals the original path. Also used as the
     * lock for every read and write.
     */
    Map<String, byte[]> m_assets = new HashMap<String, byte[]>();
    
    public interface ContentCallback { void onLoaded(); }
    public void load(List<String> images, ContentCallback callback)
    {
    	synchronized (m_assets)
    	{
	    	// The lock covers only creating and starting the thread. The caller returns at once,
	    	// and the callback later runs on the downloader thread, not the caller's.
	    	ContentDownloader contentDownloader = new ContentDownloader();
	    	contentDownloader.downloadImages(images, callback);
    	}	
    }
    
    private void addAsset(String path, InputStream stream)
    {
    	synchronized (m_assets)
    	{	    	
	    	// try-with-resources closes the stream whether reading succeeds or fails. Any
	    	// exception drops the image: nothing is stored or persisted, so a later load tries
	    	// that path again.
	    	try (InputStream in = stream)
	    	{
				// available() and a single read may both fall short of the whole image.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// Reads at most 4096 bytes per call until end of stream. For example, a
				// 10,000-byte icon can arrive as 4096 + 4096 + 1808.
				for (int count; (count = in.read(chunk)) != -1; )
					buffer.write(chunk, 0, count);
				byte[] data = buffer.toByteArray();
				m_assets.put(path, data);
				// Every successful add persists the whole map, so the cost grows with the number
				// and size of the cached images.
				this.saveToPersistence();
	    	} 
	    	catch (Exception e) 
			{
			}
    	}
    }
    
    public boolean containsAsset(String path)
    {
    	synchronized (m_assets)
    	{
    		// toByteArray always returns an array, so any key that addAsset stored counts as
    		// present.
    		return m_assets.get(path) != null;
    	}
    }
    
    public Drawable getAsset(String path)
    {
    	synchronized (m_assets) 
    	{
    		byte[] buffer = m_assets.get(path);
	    	Drawable drawable = null;
	    	// An empty array is treated as missing. createFromStream can also return null for
	    	// bytes it cannot decode, so callers must treat null as "no icon".
	    	if(buffer != null && buffer.length > 0) 
	    	{
	    		ByteArrayInputStream stream = new  ByteArrayInputStream(buffer);
	    		drawable = Drawable.createFromStream(stream, "icon");
	    	}
	    	return drawable;
    	}
    }

	@Override
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// Only the map is written. This must stay in step with the single readObject in
		// readExternal.
		output.writeObject(m_assets);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		m_assets = (Map<String, byte[]>)input.readObject();
	}
	
	private void saveToPersistence()
	{
		Persistence xPromoPersistence = PersistenceService.getAppPersistence(Persistence.Storage.CACHE);
		if( xPromoPersistence != null )
		{
			Log.Helper.LOGD(this, "Saving data to persistent.");
			// Stores this instance under the same key that getInstance reads back.
			xPromoPersistence.setValue("iconCache", this);		
			xPromoPersistence.synchronize();
		}
		else
		{
			Log.Helper.LOGE(this, "Could not save data into persistence.");
		}
	}

    /**
     * A new instance is made for each load call, because a Thread can only be started once.
     */
    private static class ContentDownloader extends Thread
    {
	    private List<String> m_imagePaths;
	    private ContentCallback m_callback;
	    	    
	    public void downloadImages(List<String> images, ContentCallback callback)
	    {
	    	m_imagePaths = images;
	    	m_callback = callback;
	    	start();
	    }
	    
	    @Override
	    public void run()
	    {
	        for( String path : m_imagePaths )
	        {
	            load(path);
	        }
	        
	        if( m_callback != null )
		        m_callback.onLoaded();
	    }
	    
	    private void loadFromNetwork(URL url)
	    {
	    	HttpRequest request = new HttpRequest( url );
	    	request.runInBackground = true;
	    	Network.getComponent().sendRequest(request, new NetworkConnectionCallback() 
	    	{						
				@Override
				public void callback(NetworkConnectionHandle connection) 
				{
					// A failed response adds nothing, so the path stays uncached and a later load
					// retries it.
					if( connection.getResponse().getError() == null )
					{
						XPromoContentManager.getInstance().addAsset(
			                    connection.getRequest().getUrl().toString(), 
			                    connection.getResponse().getDataStream());
					}
				}
			}).waitOn();			
	    }
	    
	    private void loadStaticFile(String path)
	    {
	    	Activity activity = ApplicationEnvironment.getCurrentActivity();
	    	try 
	    	{
				// Opens the file through the current activity's AssetManager. An IOException, such
				// as a missing file, leaves the path uncached.
				XPromoContentManager.getInstance().addAsset(path, activity.getAssets().open(path));
			} 
	    	catch (IOException e) 
			{
			}
	    }
	    
	    private void load(String path)
	    {
	    	// Paths already in the map are skipped, so a refresh only fetches icons that are new.
	    	if( !XPromoContentManager.getInstance().containsAsset(path))
	        {
		        try 
		        {
		            // Any string the URL constructor rejects, such as one with no scheme, falls
		            // through to the bundled-asset branch.
		            URL url = new URL(path);
		            loadFromNetwork(url);
		        } 
		        catch (MalformedURLException e) 
		        {
		            // Not a URL, so treat it as a bundled asset path
		            loadStaticFile(path);
		        }
	        }
	    }
    }
}
