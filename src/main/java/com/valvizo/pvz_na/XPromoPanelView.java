/*
 * Horizontal container that holds a single XPromoScrollerView sized to the panel. On each layout
 * that changes its bounds it makes its background transparent and adds the scroller, but only the
 * first time, using the panel's width and height at that moment. Later layouts do not update the
 * scroller's layout params.
 */
package com.valvizo.pvz_na;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class XPromoPanelView extends LinearLayout
{
    TextView m_titleBar = null;
    XPromoScrollerView m_scrollerView = null;
    
    private static final int MAX_TITLEBAR_HEIGHT = 30;
    private static final int MIN_TITLEBAR_HEIGHT = 20;
    
    int m_actualHeight = 0;
    
    public XPromoPanelView(Context context)
    {
        super(context);
        this.setOrientation(HORIZONTAL);
    }

    
    private String getTitleText()
    {       
        return "More games for free!";
    }
    
    /**
     * Builds a centered white title no more than once. The text-alignment call is made only above
     * API 16, while gravity centering applies on every version.
     */
    private void addTitleBar(LinearLayout.LayoutParams layout)
    {
        if( m_titleBar == null )
        {
            m_titleBar = new TextView(this.getContext());
            m_titleBar.setText(getTitleText());
            m_titleBar.setLayoutParams(layout);
            m_titleBar.setTextColor(Color.WHITE);
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN )
                m_titleBar.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            m_titleBar.setGravity(Gravity.CENTER);
            setCurvedEdgesOn(m_titleBar, Color.TRANSPARENT);
            addView(m_titleBar);
        }
    }
    
    private void addScrollerBar(LinearLayout.LayoutParams layout)
    {
        if( m_scrollerView == null )
        {
            m_scrollerView = new XPromoScrollerView(getContext(), layout);
            setCurvedEdgesOn(m_scrollerView, Color.TRANSPARENT);
            addView(m_scrollerView);
        }        
    }
    
    private void initlize(int width, int height)
    {
	    setCurvedEdgesOn(this, Color.TRANSPARENT);
		
	    setBackgroundColor(Color.TRANSPARENT);
	
	    // A tenth of the view's height in dp, kept between 20 and 30 dp, then converted to pixels.
	    // For example, a 400 dp view gives min(40, 30) = 30 dp, and a 150 dp view gives max(20,
	    // 15) = 20 dp.
	    final int titleBarHeight = XPromoHelpers.DpToPx(getContext(), Math.max(MIN_TITLEBAR_HEIGHT, Math.min(XPromoHelpers.PxToDp(getContext(), getHeight()) / 10, MAX_TITLEBAR_HEIGHT)));
	    LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(width, titleBarHeight);
	        
	    LinearLayout.LayoutParams scrollerLayout = new LinearLayout.LayoutParams(width, height);
	    // Only the first call creates the scroller, so its params keep the size from the first
	    // changed layout.
	    addScrollerBar(scrollerLayout);
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if( changed )
            initlize( getWidth(), getHeight() );
    }

    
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
}
