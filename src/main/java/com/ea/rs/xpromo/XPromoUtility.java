/*
 * Records which cross-promotion items the user clicked through to a store, later reports the ones
 * whose apps are now installed, and sends custom tracking events for both. trackStoreRedirect
 * keeps a map under the persisted key itemClickData, from promo ID to a small string map holding a
 * click count and the item's appLaunch value. checkAndLogInstalls later walks that map and checks
 * each appLaunch list against the installed packages. For each hit it logs an installed event and
 * drops the entry. Both methods use the same document-storage persistence of the com.ea.rs.xpromo
 * component, so a click must be recorded before its install can be detected.
 */
package com.ea.rs.xpromo;

import android.content.pm.PackageManager;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.Persistence;
import com.ea.nimble.PersistenceService;
import com.ea.nimble.tracking.ITracking;
import com.ea.nimble.tracking.SynergyConstants;
import com.ea.nimble.tracking.Tracking;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class XPromoUtility
{
    static final String PERSISTENCE_CLICK_TRACKING_ID = "itemClickData";

    static final String KEY_ITEM_CLICK_COUNT_STRING = "clickCount";

    /**
     * Convenience overload without an auth code, so the third key slot is never filled.
     */
    static void logEvent(TrackingEventType eventType, String promoId, String promoPosition)
    {
        logEvent(eventType, promoId, promoPosition, null);
    }

    static void logEvent(TrackingEventType eventType, String promoId, String promoPosition, String authCode)
    {
        ITracking itracking = Tracking.getComponent();
        // With no tracking component the event is dropped silently.
        if (itracking != null)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("eventType", String.valueOf(eventType.value));

            // Slots are tied to arguments and not packed, so a null promoId with a non-null
            // position yields keyType02/keyValue02 and no 01 pair.
            if (promoId != null)
            {
                map.put("keyType01", String.valueOf(SynergyConstants.EVT_KEYTYPE_ENUMERATION.value));
                map.put("keyValue01", promoId);
            }

            if (promoPosition != null)
            {
                map.put("keyType02", String.valueOf(SynergyConstants.EVT_KEYTYPE_ENUMERATION.value));
                map.put("keyValue02", promoPosition);
            }

            if (authCode != null)
            {
                map.put("keyType03", String.valueOf(SynergyConstants.EVT_KEYTYPE_ENUMERATION.value));
                map.put("keyValue03", authCode);
            }

            itracking.logEvent("SYNERGYTRACKING::CUSTOM", map);
        }
    }

    /**
     * Increments the stored click count for the item's promo ID and overwrites its stored
     * appLaunch with the item's current value; for example, an item already clicked twice is saved
     * with clickCount "3".
     */
    static void trackStoreRedirect(Item item)
    {
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.rs.xpromo", Persistence.Storage.DOCUMENT);

        if (persistence != null)
        {
            HashMap<String, Object> map = (HashMap<String, Object>)persistence.getValue(PERSISTENCE_CLICK_TRACKING_ID);

            // No stored map means no clicks have been recorded yet, so a fresh one is started.
            if (map == null)
            {
                map = new HashMap<String, Object>();
            }

            HashMap<String, String> data = (HashMap<String, String>)map.get(item.getPromoId());
            int clickCount = 0;

            if (data == null)
            {
                data = new HashMap<String, String>();
            }
            else
            {
                // The count is kept as a string because the per-item map only holds strings, so it
                // is parsed here and re-stringified below.
                clickCount = Integer.valueOf(data.get(KEY_ITEM_CLICK_COUNT_STRING));
            }

            ++clickCount;

            data.put(KEY_ITEM_CLICK_COUNT_STRING, String.valueOf(clickCount));
            data.put("appLaunch", item.getAppURLForKey("appLaunch"));

            map.put(item.getPromoId(), data);

            // The whole map is written back under the same key, then synchronize is called.
            persistence.setValue(PERSISTENCE_CLICK_TRACKING_ID, map);
            persistence.synchronize();
        }
    }

    /**
     * Should run after clicks have been recorded; an entry stays stored until its app is detected,
     * so the same click can be checked on many calls.
     */
    static void checkAndLogInstalls()
    {
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.rs.xpromo", Persistence.Storage.DOCUMENT);

        if (persistence != null)
        {
            HashMap<String, Object> map = (HashMap<String, Object>)persistence.getValue(PERSISTENCE_CLICK_TRACKING_ID);

            if ((map != null) && (map.size() > 0))
            {
                int installsFound = 0;
                Set<String> keys = map.keySet();
                Iterator<String> it = keys.iterator();

                while (it.hasNext())
                {
                    String key = it.next();
                    HashMap<String, String> data = (HashMap<String, String>)map.get(key);

                    if (data != null)
                    {
                        String packageName = getInstalledAppPackageName(data.get("appLaunch"));
                        if (packageName != null)
                        {
                            // The stored click count is sent in the position slot of the installed
                            // event, with the promo ID as the first key.
                            XPromoUtility.logEvent(TrackingEventType.EVT_ITEM_INSTALLED, key, data.get(KEY_ITEM_CLICK_COUNT_STRING));
                            // Removing through the key-set iterator deletes the entry from the map
                            // without breaking the loop, and ensures each install is reported only
                            // once.
                            it.remove();
                            ++installsFound;
                        }
                    }
                }

                // The map is written back only when something was removed, so a pass that finds
                // nothing causes no persistence write.
                if (installsFound > 0)
                {
                    Log.Helper.LOGDS("XPromo", "App installs found: %d", installsFound);
                    persistence.setValue(PERSISTENCE_CLICK_TRACKING_ID, map);
                    persistence.synchronize();
                }
            }
        }
    }

    static void saveToPersistence(Persistence.Storage storage, String key, Serializable data)
    {
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent("com.ea.rs.xpromo", storage);
        if (persistence != null)
        {
            Log.Helper.LOGDS("XPromo", "Saving data to persistent for key %s.",  key);

            persistence.setValue(key, data);
            persistence.synchronize();
        }
        else
        {
            Log.Helper.LOGES("XPromo", "Could not get persistence object to save data for key %s.",  key);
        }
    }

    /**
     * appLaunch is a semicolon-separated list of package names; returns the first one the package
     * manager can resolve, so "x;y" with only y installed returns "y", while null input or no
     * match returns null.
     */
    static String getInstalledAppPackageName(String appLaunch)
    {
        String installedPackageName = null;
        if (appLaunch != null)
        {
            String[] packageNames = appLaunch.split(";");

            for (String packageName : packageNames)
            {
                try
                {
                    // Needs a current activity to reach the package manager; NameNotFoundException
                    // is the ordinary not-installed case and just moves on to the next name.
                    if (ApplicationEnvironment.getCurrentActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null)
                    {
                        installedPackageName = packageName;
                        break;
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    //ignore, fall through
                }
            }
        }
        return installedPackageName;
    }

}
