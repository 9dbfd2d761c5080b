/*
 * Pages through a fixed list of views the caller has already built. Each page is the list entry at
 * its position, added to the container when shown and removed when dropped; views are reused and
 * never recreated.
 */
package com.dalmenix.mod;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GamePagerAdapter extends PagerAdapter
{
    private ArrayList<View> viewList;
    
    public GamePagerAdapter(ArrayList<View> list){
        this.viewList = list;
    }
    
	@Override
    public int getCount() {
        return viewList.size();
    }
	
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity check is enough.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }
}
