/*
 * Runs as a registered component that keeps one cached Container of promotion data for the app's
 * language and refreshes it from a server. Lifecycle calls drive it: setup picks the cache key,
 * restore loads the cached container and then updates, resume updates again, and suspend and
 * cleanup release the network listener. checkAndUpdate fetches only when there is no container or
 * it has expired. When the network is down it waits on a status broadcast; when a fetch succeeds
 * it caches the new container and broadcasts NOTIFICATION_ITEMS_REFRESHED. The public getters read
 * whichever container is current and return null or 0 when there is none.
 */
package com.ea.rs.xpromo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.IHttpResponse;
import com.ea.nimble.Log;
import com.ea.nimble.LogSource;
import com.ea.nimble.Network;
import com.ea.nimble.NetworkConnectionCallback;
import com.ea.nimble.NetworkConnectionHandle;
import com.ea.nimble.NimbleConfiguration;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.Utility;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class XPromo extends Component implements LogSource {
    
    private static final String XPROMO_LIVE_SERVER_URL = "https://live-server.example/v1/getPromoDataByTitle";
    private static final String XPROMO_STAGE_SERVER_URL = "https://stage-server.example/v1/getPromoDataByTitle";

    /**
     * Combined with the language code in setup, so language "en" uses the cache key "container_en"
     * and each language keeps its own data.
     */
    private static final String PERSISTENCE_CONTAINER_ID_PREFIX = "container_";
    
    public static final String NOTIFICATION_ITEMS_REFRESHED = "com.ea.notification.xpromo.items.refreshed";
    public static final String COMPONENT_ID = "com.ea.rs.xpromo";
    public static final String SDK_VERSION = "1.0.0.0813";
    
    /**
     * Non-null only while waiting for the network to come back; this keeps a second receiver from
     * being registered.
     */
    private BroadcastReceiver m_networkStatusChangeReceiver;
    
    /**
     * Replaced only by a successful fetch or a restore, and cleared by forceRefresh and cleanup; a
     * failed fetch keeps the old one.
     */
    private Container m_container;
    private String m_containerID;
    
    
    @SuppressWarnings("unused")
    private static void initialize() {
        // Creates the single instance and registers it under COMPONENT_ID, which getComponent uses
        // to look it up.
        Base.registerComponent(new XPromo(), COMPONENT_ID);
    }

    @Override
    public String getLogSourceTitle() {
        return "XPromo";
    }

    public static XPromo getComponent() {
        return (XPromo)Base.getComponent(COMPONENT_ID);
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    @Override
    protected void setup() {
        Log.Helper.LOGI(this, "VERSION %s", SDK_VERSION);
        // Must run before restore or any update, since every persistence read and write uses this
        // key.
        m_containerID = PERSISTENCE_CONTAINER_ID_PREFIX + ApplicationEnvironment.getComponent().getApplicationLanguageCode();
        m_container = null;
        m_networkStatusChangeReceiver = null;
    }

    @Override
    protected void restore() {
        // The cached container is loaded first, so checkAndUpdate can skip the fetch when it has
        // not yet expired.
        restoreFromPersistence();
        XPromoUtility.checkAndLogInstalls();
        checkAndUpdate();
    }

    @Override
    protected void resume() {
        XPromoUtility.checkAndLogInstalls();
        checkAndUpdate();
    }
    
    @Override
    protected void suspend() {
        // Stops waiting for the network while suspended; resume calls checkAndUpdate, which
        // registers a new receiver if one is still needed.
        if (m_networkStatusChangeReceiver != null) {
            Utility.unregisterReceiver(m_networkStatusChangeReceiver);
            m_networkStatusChangeReceiver = null;
        }
    }

    @Override
    protected void cleanup() {
        m_container = null;
        if (m_networkStatusChangeReceiver != null) {
            Utility.unregisterReceiver(m_networkStatusChangeReceiver);
            m_networkStatusChangeReceiver = null;
        }
    }
    
    private void restoreFromPersistence() {
        Persistence xPromoPersistence;
        Log.Helper.LOGD(this, "Restoring data from persistent.");
        if ((xPromoPersistence = PersistenceService.getPersistenceForNimbleComponent(COMPONENT_ID, Persistence.Storage.CACHE))!= null) {
            Serializable persistenceValue;
            if ((persistenceValue = xPromoPersistence.getValue(m_containerID)) != null) {
                m_container = (Container)persistenceValue;
                Log.Helper.LOGD(this, "Restored data from persistent");
                // Listeners get the refresh broadcast for cached data too, not only after a fresh
                // download.
                Utility.sendBroadcast(NOTIFICATION_ITEMS_REFRESHED, null);
            }
            else {
                Log.Helper.LOGD(this, "No persistence data available to restore.");
            }
        }
        else {
            Log.Helper.LOGE(this, "Could not get persistence object to restore from.");
        }
    }
    
    private void checkAndUpdate() {
        // A fresh container that has not expired means no network work at all.
        if (m_container == null || m_container.isExpired()) {
            Network.Status status = Network.getComponent().getStatus();
            if (status != Network.Status.OK) {
                if (m_networkStatusChangeReceiver == null) {
                    m_networkStatusChangeReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("nimble.notification.networkStatusChanged")) {
                                if (Network.getComponent().getStatus() == Network.Status.OK) {
                                    // The receiver removes itself before retrying, so
                                    // checkAndUpdate can register a new one if the network drops
                                    // again.
                                    Utility.unregisterReceiver(m_networkStatusChangeReceiver);
                                    m_networkStatusChangeReceiver = null;
                                    checkAndUpdate();
                                }
                            }
                        }
                    };
                    Log.Helper.LOGD(this, "Network not available to perform update. Setting receiver for network status change updates.");
                    Utility.registerReceiver("nimble.notification.networkStatusChanged", m_networkStatusChangeReceiver);
                }
            }
            else {
                URL url;
                try {
                    String serverUrl = SynergyEnvironment.getComponent().getServerUrlWithKey("rs-xpromo.url");
                    // A server URL from the environment takes precedence; otherwise the live or
                    // stage default is chosen by the Base configuration.
                    if (serverUrl == null || serverUrl.isEmpty()) {
                        // Client has not added the url in synergy. Use our defaults.
                        if (Base.getConfiguration() == NimbleConfiguration.LIVE) {
                            serverUrl = XPROMO_LIVE_SERVER_URL;
                        }
                        else {
                            serverUrl = XPROMO_STAGE_SERVER_URL;
                        }
                    }
                    // The query carries the bundle id as titleId and the language code as lang.
                    url = new URL(serverUrl + 
                            "?titleId=" + ApplicationEnvironment.getComponent().getApplicationBundleId() + 
                            "&lang=" + ApplicationEnvironment.getComponent().getApplicationLanguageCode());
                }
                catch (MalformedURLException e) {
                    XPromoUtility.logEvent(TrackingEventType.EVT_ERROR, "URLCreation", e.toString());
                    Log.Helper.LOGE(this, e.toString());
                    e.printStackTrace();
                    return;
                }
                HashMap<String, String> headers = new HashMap<String, String>();
                Network.getComponent().sendGetRequest(url, headers, new NetworkConnectionCallback() {
                    
                    @Override
                    public void callback(NetworkConnectionHandle handle) {
                        Exception error;
                        // Only an error-free 200 response is parsed. Any other outcome is ignored
                        // without logging, and the current container stays.
                        if ((error = handle.getResponse().getError()) == null && 
                                handle.getResponse().getStatusCode() == 200) {
                            IHttpResponse response = handle.getResponse();
                            try {
                                // Parsing comes first, so a bad payload never reaches the cache or
                                // replaces the current container.
                                m_container = new Container(response.getDataStream());
                                // Cached under the language key so a later restore finds it.
                                XPromoUtility.saveToPersistence(Persistence.Storage.CACHE, m_containerID, m_container);
                                Log.Helper.LOGI(this,"Items updated.");
                                Utility.sendBroadcast(NOTIFICATION_ITEMS_REFRESHED, null);
                            }
                            catch (Exception e) {
                                // Can happen when the server is up but sending wrong data.
                                XPromoUtility.logEvent(TrackingEventType.EVT_ERROR, "Server", "Error parsing json data.");
                                Log.Helper.LOGE(this,"Error parsing json data.");
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Saving null clears the cached copy as well, so a restart before the fetch completes cannot
     * bring back the old data. Until then the getters return null or 0.
     */
    public void forceRefresh() {
        m_container = null;
        XPromoUtility.saveToPersistence(Persistence.Storage.CACHE, m_containerID, m_container);
        checkAndUpdate();
    }

    /* XPromo API */
    public boolean isDataAvailable() {
        // True once a container has been restored or fetched; its data may still be past its
        // expiry.
        return (m_container != null);
    }

    public List<Item> getDiscoveryItems() {
        return (m_container != null) ? m_container.getDiscoveryItems() : null;
    }

    public long getDiscoveryRefreshInterval() {
        return (m_container != null) ? m_container.getDiscoveryRefreshInterval() : 0;
    }

    public List<Item> getButtonItems() {
        return (m_container != null) ? m_container.getButtonItems() : null;
    }

    public long getButtonRefreshInterval() {
        return (m_container != null) ? m_container.getButtonRefreshInterval() : 0;
    }
}
