/*
 * Horizontally scrolling row of XPromoPanelIcon views, one for each discovery item, that pages
 * itself on a timer. Attaching, resizing or the items-refreshed broadcast calls refreshView, which
 * downloads each item's 100x100 icon through XPromoContentManager and then posts
 * updateViewWithNewItems to rebuild the row. After a rebuild and after every scroll,
 * resetScrollTimer schedules the next page after XPromo's discovery refresh interval.
 * scrollToNextPage then moves by one view width and wraps back to the start at the end. Detaching
 * unregisters the receiver and cancels the timer.
 */
package com.valvizo.pvz_na;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ea.nimble.Timer;
import com.ea.nimble.Utility;
import com.ea.rs.xpromo.Item;
import com.ea.rs.xpromo.XPromo;

import java.util.ArrayList;
import java.util.List;

public class XPromoScrollerView extends HorizontalScrollView
{        
    private static final int XPROMO_DEFAULT_PADDING_DP = 5; // padding around each icon
    private boolean m_updateInProcess;
    private Timer m_refreshTimer;
    private BroadcastReceiver m_xpromoUpdatedReceiver; 
    
    public XPromoScrollerView(Context context, ViewGroup.LayoutParams layout)
    {
        super(context);
        setLayoutParams(layout);
        initilize();
    }

    
    public XPromoScrollerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initilize();
    }
    
    /**
     * Called from the constructors, before layout, so the placeholder row gets zero minimum size,
     * and again on a re-attach. The refresh receiver is registered only once; detaching
     * unregisters it.
     */
    private void initilize()
    {
        if( isInEditMode() )
            return;
        
        m_updateInProcess = false;
        int width = getWidth();
        int height = getHeight();            
        // Starts with an empty row, so child 0 exists for scrollToNextPage before any items
        // arrive. When called from the constructors the size is still zero, so the row's minimum
        // size is zero.
        removeAllViews();

        LinearLayout linearView = new LinearLayout(getContext());
        linearView.setMinimumHeight(height);
        linearView.setMinimumWidth(width);
        linearView.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearView);
        scrollTo(0, 0);
        if( m_xpromoUpdatedReceiver == null )
        {
            m_xpromoUpdatedReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    refreshView();
                }
            };
            Utility.registerReceiver(XPromo.NOTIFICATION_ITEMS_REFRESHED, m_xpromoUpdatedReceiver);
        }
    }
    
    
    private void updateViewWithNewItems()
    {
        int width = getWidth();
        int height = getHeight();
        // A zero size means the view has not been laid out yet, so it requests a layout and
        // returns without building anything.
        if( width == 0 || height == 0 )
        {
            post(new Runnable() 
            {
                public void run() {
                    requestLayout();
                }
            });
            return;
        }
        
        final Activity activity = (Activity) this.getContext();
        activity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run()
            {        
                List<Item> promoItems = XPromo.getComponent().getDiscoveryItems();
                int width = getWidth();
                int height = getHeight();
                removeAllViews();
                
                LinearLayout linearView = new LinearLayout(getContext());
                linearView.setMinimumHeight(height);
                linearView.setMinimumWidth(width);
                linearView.setOrientation(LinearLayout.HORIZONTAL);
                addView(linearView);
                // The empty row is added before this check, so child 0 exists for paging even when
                // there are no items.
                if( promoItems == null || promoItems.size() == 0 || width <= 0 || height <= 0 )
                    return;
                
                // The shorter side sets a square slot. Since iconScale is at most width,
                // width/iconScale is at least 1 and the width division below never divides by
                // zero. For example, 600x150 with 6 items gives numIcons = min(4, 6) = 4, so each
                // icon is 150 wide and the row spans 900 pixels.
                int iconScale = Math.min(width, height);
                int numIcons = Math.min(width/iconScale, promoItems.size());
                int padding = XPromoHelpers.DpToPx(getContext(), XPROMO_DEFAULT_PADDING_DP);
                for (Item feature : promoItems)
                {            
                    XPromoPanelIcon promoIcon = new XPromoPanelIcon(getContext(), feature);
                    MarginLayoutParams iconLayout = new ViewGroup.MarginLayoutParams(width/numIcons, height);
                    promoIcon.setLayoutParams(iconLayout);
                    promoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    promoIcon.setPadding(padding, padding, padding, padding);
                    linearView.addView(promoIcon);
                }
                scrollTo(0, 0);
                resetScrollTimer();
            }
        });
    }
    
    
    /**
     * Returns the target scroll x, not a delta. At the last page it wraps to 0; otherwise it moves
     * one view width, clamped to the last page and to 0. For example, with totalLen 900 and
     * viewLen 600, from 0 it goes to 300, and from 300 it returns to 0. When the content is
     * narrower than the view the result stays 0.
     */
    int calculateNextScrollDx(int currentPos, int totalLen, int viewLen)
    {
        // Wrap back to the start once the last page is reached
        if( currentPos == totalLen-viewLen)
            return 0;    
        return Math.max(0, currentPos+viewLen > (totalLen-viewLen) ? (totalLen-viewLen): currentPos+viewLen);
    }
    
    public void scrollToNextPage()
    {
        synchronized (this )
        {
            final Activity activity = (Activity) this.getContext();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {   
                    // Child 0 is the icon row, and its measured width is the full scrollable
                    // length.
                    int newPos = calculateNextScrollDx(getScrollX(), getChildAt(0).getMeasuredWidth(), getWidth());
                    scrollTo(newPos, 0);
                }                
            });
        }                
    }

    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll restarts the countdown, including the timer's own scrollTo, and that is
        // what schedules the following page. If a page step leaves the position unchanged, this is
        // not called and no new timer is scheduled.
        resetScrollTimer();
    }
    
    private void resetScrollTimer()
    {
        // Keeps only one pending timer by cancelling the old one first.
        if( m_refreshTimer != null )
        {
            m_refreshTimer.cancel();
            m_refreshTimer = null;
        }
       
        m_refreshTimer = new Timer(new Runnable()
        {
            public void run()
            {
                scrollToNextPage();
            }
        });
        m_refreshTimer.schedule(XPromo.getComponent().getDiscoveryRefreshInterval(), false);
    }
    
    private void refreshView()
    {
        // Returns early while a load is running, before XPromo has data, or in the layout editor.
        // A later broadcast or resize tries again.
        if( m_updateInProcess == true )
            return;

        if( XPromo.getComponent().isDataAvailable() == false )
            return;
        
        if( this.isInEditMode() == true )
            return;
        
        m_updateInProcess = true;
        List<String> images = new ArrayList<String>();
        List<Item> promoItems = XPromo.getComponent().getDiscoveryItems();
        for(Item feature : promoItems)
        {
            images.add(feature.getIconURLForKey("100x100"));            
        }
        
        // onLoaded runs on the downloader thread, so the rebuild is posted to this view's UI
        // queue.
        XPromoContentManager.getInstance().load(images, new XPromoContentManager.ContentCallback() {
            @Override
            public void onLoaded() {
                m_updateInProcess = false;
                post(new Runnable() 
                {
                    public void run() {
                        updateViewWithNewItems();
                    }
                });  
            }
        });
    }
    
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The constructors already registered the receiver. Only an attach after a detach, which
        // cleared it, runs initilize again, and that also resets the row.
        if( m_xpromoUpdatedReceiver == null )
            initilize();
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if( m_xpromoUpdatedReceiver != null )
        {
            Utility.unregisterReceiver(m_xpromoUpdatedReceiver);
            m_xpromoUpdatedReceiver = null;
        }
        // Cancelling stops further page moves from being scheduled against a detached view.
        if( m_refreshTimer != null )
        {
            m_refreshTimer.cancel();
            m_refreshTimer = null;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshView();
    }
}
