/*
 * Holds one parsed promotion response: two item lists, each with its own refresh interval, plus an
 * absolute expiry time in milliseconds. The stream constructor reads JSON into maps, builds an
 * Item from each entry and keeps only the valid ones. The Externalizable pair writes and reads the
 * same five fields, so a container can be cached and restored later. isExpired compares the stored
 * expiry with the current clock.
 */
package com.ea.rs.xpromo;

import com.ea.nimble.Utility;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

class Container implements Externalizable {

    
    private static final long serialVersionUID = 1L;
    /**
     * In seconds, so the fallback expiry is one day; it is used when expires_in is missing or not
     * positive.
     */
    private static int DEFAULT_EXPIRY_TIME = 24 * 60 * 60;
    /**
     * Used for either interval when its list is present but its interval key is absent.
     */
    private static int DEFAULT_REFRESH_TIME = 10;
    
    private List<Item> m_discoveryItems;
    private long m_discoveryRefreshInterval;
    private List<Item> m_buttonItems;
    private long m_buttonRefreshInterval;
    /**
     * Absolute wall-clock time in milliseconds since the epoch, on the same scale as Date.getTime.
     */
    private long m_nextUpdateTime;
    
    /**
     * For Externalizable: readExternal fills the fields when XPromo restores a container.
     */
    public Container() {
    }

    Container(InputStream stream) throws InvalidObjectException {
        Map<String, Object> jsonData;
        // Any failure while reading, parsing or converting the stream surfaces as one
        // InvalidObjectException, so callers catch a single type.
        try {
            String dataString = Utility.readStringFromStream(stream);
            JSONObject jsonObject = new JSONObject(dataString);
            jsonData = (Map<String, Object>)Utility.convertJSONObjectToMap(jsonObject);
        }
        catch (Exception e) {
            throw new InvalidObjectException("Error parsing json data.");
        }
        
        // A missing list leaves its field null and its interval at 0, because the interval key is
        // read only when the list exists.
        if (jsonData.get("discoveryItems") != null ) {
            m_discoveryItems = loadPromoItemsFrom((List<Object>)jsonData.get("discoveryItems"));
            Number tmpNum = (Number)jsonData.get("dicoveryRefreshInterval");
            m_discoveryRefreshInterval = (tmpNum != null) ? tmpNum.longValue() : DEFAULT_REFRESH_TIME;
        }
        if (jsonData.get("buttonItems") != null ) {
            m_buttonItems = loadPromoItemsFrom((List<Object>)jsonData.get("buttonItems"));
            Number tmpNum = (Number)jsonData.get("buttonRefreshInterval");
            m_buttonRefreshInterval = (tmpNum != null) ? tmpNum.longValue() : DEFAULT_REFRESH_TIME;
        }

        // expires_in is in seconds. For 3600 the expiry becomes now plus 3,600,000 ms; for 0, a
        // negative value or no key it becomes now plus 86,400,000 ms.
        Number tmpNum = (Number)jsonData.get("expires_in");
        m_nextUpdateTime = (tmpNum != null && tmpNum.longValue() > 0) ? tmpNum.longValue() : DEFAULT_EXPIRY_TIME;
        m_nextUpdateTime *= 1000;
        m_nextUpdateTime += new Date().getTime();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The write order must match readExternal exactly, or restoring a cached container reads
        // the wrong values into each field.
        output.writeObject(m_discoveryItems);
        output.writeLong(m_discoveryRefreshInterval);
        output.writeObject(m_buttonItems);
        output.writeLong(m_buttonRefreshInterval);
        output.writeLong(m_nextUpdateTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        m_discoveryItems = (List<Item>)input.readObject();
        m_discoveryRefreshInterval = input.readLong();
        m_buttonItems = (List<Item>)input.readObject();
        m_buttonRefreshInterval = input.readLong();
        m_nextUpdateTime = input.readLong();
    }
    
    List<Item> getDiscoveryItems() {
        return m_discoveryItems;
    }
    
    long getDiscoveryRefreshInterval() {
        return m_discoveryRefreshInterval;
    }
    
    List<Item> getButtonItems() {
        return m_buttonItems;
    }

    long getButtonRefreshInterval() {
        return m_buttonRefreshInterval;
    }
    
    /**
     * True once the current time reaches the expiry; a restored container can therefore already be
     * expired.
     */
    boolean isExpired() {
        long nowTime = new Date().getTime();
        return (m_nextUpdateTime <= nowTime);
    }

    /**
     * Every entry must be a map; any other element makes the cast throw out of the constructor. An
     * empty input list gives an empty list.
     */
    private List<Item> loadPromoItemsFrom(List<Object> promoList) {
        List<Item> promoItems = new Vector<Item>();
        for (Object promoObject : promoList) {
            @SuppressWarnings("unchecked")
            Map<String, Object> promoMap = (Map<String, Object>)promoObject;
            Item promoItem = new Item(promoMap);
            // Only if the item has valid data add it to the list. Else ignore that item alone.
            if (promoItem.isValid()) {
                promoItems.add(promoItem);
            }
        }
        return promoItems;
    }
}
