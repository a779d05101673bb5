/*
 * Shows a three-page swipeable help pager whose last real page carries an enter button. The
 * adapter reports one extra blank page past the end. Selecting that page or tapping enter finishes
 * the activity, and Back finishes it too, while all other keys are swallowed. setHelp builds the
 * page views once and hands the same list to both the adapter and the page listener.
 */
package com.evdazo.voc.framework;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 */
public class HelpUI extends BaseActivity{
		ViewPager mViewPager;
		MyPagerAdapter adapter;
		List<View> list;// 界面列表
		int currentTabId = 0;
		View btn_back;

	@Override
	public void initUIResource() {
		super.initUIResource();

		setFrameContentView(R.layout.framework_help_pager);
        // setHelp must follow setFrameContentView, since it looks up the pager in that layout.
        setHelp();
 		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	if(keyCode == KeyEvent.KEYCODE_BACK) 
    	{
			exitHelp();
    	}
		return true;
    }
	
    /**
     * 退出帮助
     */
    public void exitHelp() {
    	try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
    public void onClick(View v) {
    	try {
    		int id = v.getId();
    		switch (id) 
    		{
			case R.id.help_btn_enter:
				exitHelp();
				break;
			default:
				break;
			}
		} catch (Exception e) 
    	{
    		LogManager.logEx(e);
		}
		super.onClick(v);
    }
	
	public void setHelp(){
			mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
	        list = new ArrayList<View>();
	        
	        // Pages are inflated without a parent; the adapter adds them to the pager when they
	        // are instantiated.
	        View view = LayoutInflater.from(HelpUI.this).inflate(R.layout.framework_help_pager_item, null);
	        ImageView imgItem = (ImageView)view.findViewById(R.id.help_item_img);
	        imgItem.setImageResource(R.drawable.framework_help_page1);
	        list.add(view);
	        
	        
	        View view2 = LayoutInflater.from(HelpUI.this).inflate(R.layout.framework_help_pager_item, null);
	        imgItem = (ImageView)view2.findViewById(R.id.help_item_img);
	        imgItem.setImageResource(R.drawable.framework_help_page2);
	        list.add(view2);
	        
	        
	        view2 = LayoutInflater.from(HelpUI.this).inflate(R.layout.framework_help_pager_item, null);
	        imgItem = (ImageView)view2.findViewById(R.id.help_item_img);
	        imgItem.setImageResource(R.drawable.framework_help_page3);
	        // Only the third page shows the enter button, and its click goes to onClick, which
	        // calls exitHelp.
	        View btnEnter = view2.findViewById(R.id.help_btn_enter);
	        btnEnter.setVisibility(View.VISIBLE);
	        btnEnter.setOnClickListener(this);
	        list.add(view2);
	          

	        adapter = new MyPagerAdapter(list);
	        mViewPager.setAdapter(adapter);
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {

					currentTabId = position;
					// the extra empty page after the last one closes the help
					if (currentTabId  == list.size())
						exitHelp();

				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
	        });
	        
	}

	class MyPagerAdapter extends PagerAdapter{
		List<View> mList;
		
		public MyPagerAdapter(List<View> list){
			this.mList = list;
		}

		@Override
		public int getCount() {
			// The one extra count beyond the list is the blank closing page.
			return mList.size()+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The blank page was never added to the container, so only real pages are removed.
			if (position < mList.size())
				((ViewPager) container).removeView(mList.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			Object object = null;
			// Real pages are inserted into the pager and returned as their own key, which
			// isViewFromObject matches by identity.
			if (position < mList.size()) {
				((ViewPager) container).addView(mList.get(position), 0);
				object = mList.get(position);
			}else {
	            // The blank page is a new LinearLayout that is returned but never added, so
	            // nothing is drawn there.
	            object = new LinearLayout(HelpUI.this);
	        }
			return object;
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
		
	}
}
