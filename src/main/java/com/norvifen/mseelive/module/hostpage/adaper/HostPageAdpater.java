/*
 * Feeds a tab pager. Page fragments come from the list passed in and titles from the array passed
 * in. Each tab header is a view inflated once, in the constructor, holding that tab's icon and
 * title. PagerSlidingTabStrip fetches the header view and the selected or unselected icon by
 * position, so the title array, both icon arrays and the header list must share the same indexes.
 */
package com.norvifen.mseelive.module.hostpage.adaper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class HostPageAdpater extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {

    private String[] titles;
    private int count;
    private Context context;

    private List<Fragment> fragments;
    
    private int[] iconUnSelected;
    private int[] iconSelected;

    private List<View> titleList=new ArrayList<View>();
    private LayoutInflater inflater;
    public HostPageAdpater(Context context, FragmentManager fm,
                             List<Fragment> fragments, String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
        // Both icon arrays hold three entries indexed by tab position, so titles may hold at most
        // three entries or initTitleView reads past the end.
        iconSelected = new int[] {
                R.drawable.my_lives_icon3,
                R.drawable.my_follow_icon3,
                R.drawable.my_fans_icon3            
        };
        iconUnSelected = new int[] {
                R.drawable.my_lives_icon1,
                R.drawable.my_follow_icon1,
                R.drawable.my_fans_icon1           
        };
        inflater=LayoutInflater.from(context);
        this.fragments = fragments;
        // Must run last, because it reads inflater and iconSelected, which are set just above.
        initTitleView();
    }

    private void initTitleView() {
        for(int i=0;i<titles.length;i++){
            // Every header starts with its selected icon; switching to the unselected icon depends
            // on the tab strip calling the two icon getters below.
            View tabGroup=inflater.inflate(R.layout.tab_title_item, null);
            ImageView iv=((ImageView)tabGroup.findViewById(R.id.title_icon));
            iv.setImageResource(iconSelected[i]);
            TextView tv=((TextView)tabGroup.findViewById(R.id.title_name));
            tv.setText(titles[i]);
            titleList.add(tabGroup);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public View getPageTitleView(int position) {
        return titleList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
        // instead of keeping existing fragments.
        return POSITION_NONE;
    }

	public void setCount(int count) {		
		this.count=count;
	}
	
	@Override
	public int getCount() {
		  // A count of 0 means no override, so the page count follows fragments.size(). For
		  // example, setCount(2) with three fragments shows two pages, and a count above
		  // fragments.size() makes getItem fail.
		  return count == 0 ? fragments.size() : count;		
	}	

    @Override
    public int getUnselectedImageResource(int position) {
        return iconUnSelected[position];
    }

    @Override
    public int getSelectedImageResource(int position) {
       return iconSelected[position];
    }
}
