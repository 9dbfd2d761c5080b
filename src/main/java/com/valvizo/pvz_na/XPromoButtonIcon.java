/*
 * Shows an xpromo Item as a clickable image: the icon drawable is fetched from
 * XPromoContentManager on the UI thread, and a click launches the item.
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
public class XPromoButtonIcon extends ImageView
{
	Item m_item;

	public XPromoButtonIcon(Context context, Item item) 
	{
		super(context);
		initilize(item);

	}

	private void initilize(Item item)
	{
		synchronized (this)
		{
			m_item = item;
			// The cast requires an Activity context; any other Context throws ClassCastException
			// here.
			Activity a = (Activity)this.getContext();
			System.out.println("[PvZApplication] .... " + "ShowDynamicButton " + " Activity = " +"\n");
			// runOnUiThread runs immediately when already on the UI thread, otherwise posts it.
			a.runOnUiThread( new Runnable()
		
			{public void run() 
			{
				Drawable d = XPromoContentManager.getInstance().getAsset(m_item.getIconURLForKey("custom1")); 
				System.out.println("[PvZApplication] .... " + "ShowDynamicButton " + " addDynamicButton icon = " +"\n" + d);
				// A null drawable simply clears the image.
				setImageDrawable(d);
			}});
		}
		
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_item.launch();

			}});
	}

}
