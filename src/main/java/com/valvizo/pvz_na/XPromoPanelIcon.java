/*
 * Image view for one promo item that shows the item's cached 100x100 icon and launches the item
 * when tapped.
 */
package com.valvizo.pvz_na;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ea.rs.xpromo.Item;

@SuppressLint("ViewConstructor")
public class XPromoPanelIcon extends ImageView
{
	Item m_item;
	
    public XPromoPanelIcon(Context context, Item item)
    {
        super(context);
        initilize(item);
    }
    
    private void initilize(Item item)
    {
        synchronized (this )
        {
            m_item = item;
            // Requires an Activity context, because the image is set through runOnUiThread.
            Activity activity = (Activity) this.getContext();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	// If the icon is not cached yet, getAsset returns null and the view is left
                	// without an image.
                	Drawable icon = XPromoContentManager.getInstance().getAsset(m_item.getIconURLForKey("100x100"));
                    setImageDrawable(icon);
                }
                
            });
        }
        
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_item.launch();
            }
        });
    }

}
