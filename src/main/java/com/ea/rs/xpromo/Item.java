/*
 * Represents one promoted app: its id, texts, icon URLs by key, app links by key, and a per-key
 * cache of downloaded icon bytes. downloadIconToBuffer serves icons from that cache or fetches
 * them over the network and stores the result; downloadIconToFile builds on it by writing the
 * bytes to disk. launch either opens the installed app or sends the user to the store link,
 * logging a tracking event either way. The Externalizable methods keep all six fields, including
 * cached icon bytes, in one fixed order.
 */
package com.ea.rs.xpromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Item implements Externalizable {

    private static final long serialVersionUID = 1L;

    static final String KEY_LAUNCH_URL = "appLaunch";
    static final String KEY_STORE_URL = "store";
    
    String m_promoId;
    String m_title;
    String m_description;
    /**
     * Icon URLs by key; filled from "icons", or from "customIcon" when "icons" is absent.
     */
    Map<String, String> m_iconUrl;
    Map<String, String> m_appLinks;
    /**
     * Synchronized because the network callback writes downloaded icons from a background request.
     */
    Map<String, byte[]> m_iconData;
    
    /**
     * For Externalizable: readExternal fills the fields when a container is restored.
     */
    public Item() {
    }

    /**
     * Unchecked casts: a key holding a value of another type throws ClassCastException here.
     */
    Item(Map<String, Object> map) {
        m_promoId = (String)map.get("promoId");
        m_title = (String)map.get("title");
        m_description = (String)map.get("desc");
        m_iconUrl = (Map<String, String>)map.get("icons");
        if (m_iconUrl == null) {
            m_iconUrl = (Map<String, String>)map.get("customIcon");
        }
        m_appLinks = (Map<String, String>)map.get("links");
        // Starts empty; it fills only as icons are downloaded.
        m_iconData = Collections.synchronizedMap(new HashMap<String, byte[]>());
    }
    
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // writeObject, not writeUTF: title, description and promoId may be null.
        output.writeObject(m_promoId);
        output.writeObject(m_title);
        output.writeObject(m_description);
        output.writeObject(m_iconUrl);
        // The order differs from the constructor but must match readExternal, which reads icon
        // data before links.
        output.writeObject(m_iconData);
        output.writeObject(m_appLinks);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        m_promoId = (String)input.readObject();
        m_title = (String)input.readObject();
        m_description = (String)input.readObject();
        m_iconUrl = (Map<String, String>)input.readObject();
        m_iconData = (Map<String, byte[]>)input.readObject();
        m_appLinks = (Map<String, String>)input.readObject();
    }

    public String getPromoId() {
        return m_promoId;
    }
    
    public String getTitle() {
        return m_title;
    }
    
    public String getDescription() {
        return m_description;
    }
    
    /**
     * Requires at least one icon URL and at least one app link; Container drops items that fail
     * this.
     */
    public boolean isValid() {
        return (m_iconUrl != null && m_iconUrl.size() > 0 && m_appLinks != null && m_appLinks.size() > 0);
    }
    
    public String getIconURLForKey(String key) {
        return (m_iconUrl != null) ? m_iconUrl.get(key) : null;
    }

    
    /**
     * On a cache hit the callback runs at once on the caller's thread; on a miss it runs later,
     * when the network request completes. An unknown key reports INVALID_ARGUMENT, and a malformed
     * URL reports its MalformedURLException.
     */
    public void downloadIconToBuffer(final String key, final IconCallback callback) {
        byte[] cachedData;
        Network network;
        if ((cachedData = m_iconData.get(key)) != null) {
            callback.onDownloadToBuffer(cachedData);
        }
        else {
            String iconUrlStr = getIconURLForKey(key);
            final Item currentItem = this;
            if (iconUrlStr != null) {
                URL url;
                try {
                    url = new URL(iconUrlStr);
                }
                catch (MalformedURLException e) {
                    callback.onError(e);
                    return;
                }
                HttpRequest request = new HttpRequest(url);
                // The request is flagged to run in the background.
                request.runInBackground = true;
                network = Network.getComponent();
                network.sendRequest(request, new NetworkConnectionCallback() {
                    @Override
                    public void callback(NetworkConnectionHandle handle) {
                        Exception error = null;
                        if ((error = handle.getResponse().getError()) == null) {
                            try (InputStream stream = handle.getResponse().getDataStream()) {
                                // available() and a single read may both fall short of the whole icon.
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] chunk = new byte[4096];
                                // Reads 4096-byte chunks until read returns -1, so a 10,000-byte
                                // icon takes three reads of 4096, 4096 and 1808.
                                for (int count; (count = stream.read(chunk)) != -1; )
                                    buffer.write(chunk, 0, count);
                                byte[] data = buffer.toByteArray();
                                // Cached before the callback, so a repeat request for this key is
                                // served without the network.
                                currentItem.m_iconData.put(key, data);
                                callback.onDownloadToBuffer(data);
                            }
                            catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                        else {
                            // A transport or response error is passed straight to the caller; no
                            // bytes are cached.
                            callback.onError(error);
                        }
                    }
                });
            }
            else {
                callback.onError(new com.ea.nimble.Error(com.ea.nimble.Error.Code.INVALID_ARGUMENT, "Invalid key"));
            }
        }
    }

    /**
     * Reuses the buffer download and cache, then writes the bytes to filePath. The caller's
     * onDownloadToFile fires only after a successful write and close; failures arrive through
     * onError.
     */
    public void downloadIconToFile(final String key, final String filePath, final IconCallback callback) {
        downloadIconToBuffer(key, new IconCallback() {
            
            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
            
            @Override
            public void onDownloadToFile(String path) {
                // Will not be called. 
            }
            
            @Override
            public void onDownloadToBuffer(byte[] data) {
                File targetFile = new File(filePath);
                FileOutputStream output = null;
                try {
                    // false means overwrite: any existing file at filePath is truncated, not
                    // appended to.
                    output = new FileOutputStream(targetFile, false);
                }
                catch (Exception e) {
                    callback.onError(e);
                }
                // A null output means opening failed and onError has already been called, so
                // nothing is written.
                if (output != null) {
                    try {
                        output.write(data);
                        output.close();
                        callback.onDownloadToFile(filePath);
                    }
                    catch (Exception e) {
                        try { output.close(); } catch (IOException closeError) {}
                        callback.onError(e);
                    }
                }
            }
        });
        
    }
    
    /**
     * The appLaunch link is resolved to an installed package; if one is found the app is started,
     * otherwise the store link is opened. Any exception along either path is logged as EVT_ERROR
     * and the method returns false.
     */
    public boolean launch() {
        boolean launched = false;
        try {
            Activity activity = ApplicationEnvironment.getCurrentActivity();
            String launchUrlsStr = m_appLinks.get(KEY_LAUNCH_URL);
            String packageName = XPromoUtility.getInstalledAppPackageName(launchUrlsStr);
            if (packageName != null) {
                Intent launchAppIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                activity.startActivity(launchAppIntent);
                XPromoUtility.logEvent(TrackingEventType.EVT_ITEM_CLICK, m_promoId, "Launch App");
                launched = true;
            }
            else {
                // The store redirect is tracked and logged before the store page is opened.
                XPromoUtility.trackStoreRedirect(this);
                XPromoUtility.logEvent(TrackingEventType.EVT_ITEM_CLICK, m_promoId, "Redirect to Store");
                Intent openStoreUrl = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(m_appLinks.get(KEY_STORE_URL)));
                activity.startActivity(openStoreUrl);
                launched = true;
            }
        }
        catch (Exception e) {
            XPromoUtility.logEvent(TrackingEventType.EVT_ERROR, "Launch", e.toString(), m_promoId);
        }
        return launched;
    }

    String getAppURLForKey(String key) {
        return (m_appLinks != null) ? m_appLinks.get(key) : null;
    }

    /**
     * Only one completion method is called per request: onError, or the success method that
     * matches the download kind.
     */
    public interface IconCallback {
        void onError(Exception error);
        void onDownloadToFile(String filePath);
        void onDownloadToBuffer(byte[] data);
    }
}
