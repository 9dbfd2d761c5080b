/*
 * Shows the cross-promo button items as a horizontal row of XPromoButtonIcon views and tells
 * native code whether to show its own default more-games button. On attach it registers a receiver
 * for the items-refreshed broadcast. Attaching, resizing or that broadcast calls refreshView,
 * which collects each button item's custom1 icon URL, has XPromoContentManager download them, then
 * posts updateViewWithNewItems to rebuild the row. A changed layout separately builds a single
 * button for the first item, which happens once per view. The native default button is hidden only
 * when at least one of these custom1 icons is cached.
 */
package com.valvizo.pvz_na;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ea.nimble.Timer;
import com.ea.nimble.Utility;
import com.ea.rs.xpromo.Item;
import com.ea.rs.xpromo.XPromo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class XPromoDynamicButtonView extends LinearLayout
{
    /**
     * Set to this view once the first-item button has been added, which stops addDynamicButton
     * from building it again.
     */
    XPromoDynamicButtonView m_dynamicButtonView;
    /**
     * Sized from this view's width and height at the most recent changed layout.
     */
    ViewGroup.MarginLayoutParams dynamicButtonLayout = null;
    
    private static final int MAX_TITLEBAR_HEIGHT = 30;
    private static final int MIN_TITLEBAR_HEIGHT = 20;
    private static final int XPROMO_DEFAULT_PADDING_DP = 0;
    
    int m_actualHeight = 0;
    /**
     * Lets refreshView run only one download at a time. It is cleared in the load callback.
     */
    private boolean m_updateInProcess;
    private Timer m_refreshTimer;
    private BroadcastReceiver m_xpromoUpdatedReceiver; 
    
    public static boolean mIsTablet = false;
    
    
    public XPromoDynamicButtonView(Context context)
    {
        super(context);
        this.setOrientation(HORIZONTAL);
    }

    
    /**
     * Called on attach. Skipped in the layout editor. The refresh receiver is registered only once,
     * so repeated calls do not add duplicate listeners; detaching unregisters it.
     */
    private void initilize()
    {
        if( isInEditMode() )
            return;
        
        m_updateInProcess = false;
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
            // Any later items-refreshed broadcast re-runs refreshView, which ignores it while a
            // download is still running.
            Utility.registerReceiver(XPromo.NOTIFICATION_ITEMS_REFRESHED, m_xpromoUpdatedReceiver);
        }
    }
    
    
    /**
     * Implemented in native code and reached only through setDefaultMoreGamesButtonVisible.
     */
    public native void NativeSetDefaultMoreGamesButtonVisible( boolean value );
    
    private void setDefaultMoreGamesButtonVisible( final boolean visible )
    {
    	// Does nothing until the activity and its GL view exist. The native call is then handed to
    	// mGLView's event queue instead of being made on the calling thread.
    	if( PvZActivity.mInstance == null || PvZActivity.mInstance.mGLView == null )
    		return;
    	
        PvZActivity.mInstance.mGLView.queueEvent(new Runnable() {
            public void run() {
            	NativeSetDefaultMoreGamesButtonVisible( visible );
            }
        });    	
    }

    private void addDynamicButton(ViewGroup.MarginLayoutParams layout) 
    {	
        if( m_dynamicButtonView == null )
	    {  
        	System.out.println("[PvZApplication] .... ShowDynamicButton  addDynamicButton 1\n");
            // Assumes the view's context is an Activity; the cast throws otherwise.
            Activity activity = (Activity) this.getContext();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {    
                	System.out.println("[PvZApplication] .... ShowDynamicButton  addDynamicButton 3\n");
                	List<Item> buttonItems = XPromo.getComponent().getButtonItems();
		        	if(buttonItems == null || buttonItems.size() == 0)
		               return;
		        	
		        	Item feature = buttonItems.get(0);
		        	
		        	// True when the first item's custom1 icon is not cached, so the native default
		        	// button shows only when this button would have no image.
		        	setDefaultMoreGamesButtonVisible( XPromoContentManager.getInstance().getAsset(feature.getIconURLForKey("custom1")) == null );
		        	    		                   
		            // Size is read when the runnable runs, and the row's minimum size matches the
		            // whole view.
		            int width = getWidth();
		            int height = getHeight();            
		            
		            LinearLayout linearView = new LinearLayout(getContext());
				    linearView.setMinimumHeight(height);
				    linearView.setMinimumWidth(width);
				    linearView.setOrientation(HORIZONTAL);
				    
				    XPromoButtonIcon dynamicButton = new XPromoButtonIcon(getContext(), feature);
				    System.out.println("[PvZApplication] .... ShowDynamicButton  addDynamicButton 6\n");                     
				    // Uses the params built in initlize from this view's size, so the button fills
				    // the view.
				    dynamicButton.setLayoutParams(dynamicButtonLayout);
				    dynamicButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				                     
				    linearView.addView(dynamicButton);
				    
				    addView(linearView);
				    m_dynamicButtonView = XPromoDynamicButtonView.this;
				    
				    System.out.println("[PvZApplication] .... ShowDynamicButton  addDynamicButton 5\n");                     
                }
            });
	    }        
    }

    
    private void initlize(int width, int height)
    {
	    // Runs on every changed layout. The background is reset each time, but the first-item
	    // button is only added once.
	    setCurvedEdgesOn(this, Color.TRANSPARENT);
		
	    setBackgroundColor(Color.TRANSPARENT);
	        
	    dynamicButtonLayout = new MarginLayoutParams(width, height);
	    addDynamicButton(dynamicButtonLayout);
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if( changed )
            initlize( getWidth(), getHeight() );
    }

    
    /**
     * On API 16 and above, a GradientDrawable with a corner radius of 10 is set and then replaced
     * by a transparent color background, because setBackgroundColor swaps in a new drawable. Below
     * API 16 only the color is set.
     */
    private static void setCurvedEdgesOn(View view, int color)
    {
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    {    
	        GradientDrawable gd = new GradientDrawable();
	        gd.setCornerRadius(10);
	        gd.setColor(color);
	        view.setBackground(gd);
	        view.setBackgroundColor(Color.TRANSPARENT);
	    }
	    else
	    {
	        view.setBackgroundColor(color);     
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
            	// Items and size are read again on the UI thread, since they can change between
            	// the check above and this run.
            	List<Item> buttonItems = XPromo.getComponent().getButtonItems();
		        int width = getWidth();
		        int height = getHeight();
		        if( buttonItems == null || buttonItems.size() == 0 || width <= 0 || height <= 0 )
		            return;
		        
		        // Clears everything added before, including the first-item button from
		        // addDynamicButton.
		        removeAllViews();
		
		        LinearLayout linearView = new LinearLayout(getContext());
		        // The row and each icon are 30 pixels shorter than the view. For example, a
		        // 200x120 view gives icons of 200x90, each as wide as the whole view.
		        linearView.setMinimumHeight(height-30);
		        linearView.setMinimumWidth(width);
		        linearView.setOrientation(HORIZONTAL);
		        
		        boolean bHaveIcon = false;
		        for (Item feature : buttonItems)
		        {            
		        	// A single cached custom1 icon among the items is enough to hide the native
		        	// default button.
		        	if( !bHaveIcon && XPromoContentManager.getInstance().getAsset(feature.getIconURLForKey("custom1")) != null )
		        		bHaveIcon = true;
		        	
		            XPromoButtonIcon dynamicButton = new XPromoButtonIcon(getContext(), feature);
		            MarginLayoutParams iconLayout = new ViewGroup.MarginLayoutParams(width, height-30);
		            dynamicButton.setLayoutParams(iconLayout);
		            dynamicButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            linearView.addView(dynamicButton);
		        }
		        
		        setDefaultMoreGamesButtonVisible(bHaveIcon ? false : true);
		        
		        addView(linearView);
            }
        });
    }
    
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers the receiver before the first refresh, so broadcasts that arrive later are
        // caught.
        initilize();
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Nulling the field after unregistering lets initilize register a fresh receiver on the
        // next attach.
        if( m_xpromoUpdatedReceiver != null )
        {
            Utility.unregisterReceiver(m_xpromoUpdatedReceiver);
            m_xpromoUpdatedReceiver = null;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshView();
    }
    
    public void refreshView()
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
        List<Item> buttonItems = XPromo.getComponent().getButtonItems();
        for(Item feature : buttonItems)
        {
        	if( mIsTablet )
        		images.add(feature.getIconURLForKey("custom1"));
        	else
        		images.add(feature.getIconURLForKey("custom1"));
        }
        
        // onLoaded runs on the downloader thread, so the rebuild is posted to this view's UI
        // queue.
        XPromoContentManager.getInstance().load(images, new XPromoContentManager.ContentCallback() {
            @Override
            public void onLoaded() {
                // Cleared before posting, so a new refresh can start as soon as the downloads
                // finish.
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
    
    
}
