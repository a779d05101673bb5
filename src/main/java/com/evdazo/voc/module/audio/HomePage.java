/*
 * Shows the music section as a swipeable pager of tabs: a "下载" page, a "收藏" page, one MusicList
 * page per artist and a final "添加" MusicMore page. setAdapter takes the artists from the database
 * when it has any, or otherwise starts a background fetch. It builds the tab and page lists in
 * step and attaches the adapter a little later. Later rebuilds all go through the main-thread
 * handler's REFRESH_DATA message, which the fetch thread or the ACTION_REFRESH_ARTIST receiver
 * sends. The handler removes the old fragments, rebuilds both lists and keeps the selected tab. A
 * MusicService listener asks every page to refresh whenever the music changes.
 */
package com.evdazo.voc.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.DBTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 音乐部分首页
 */
public class HomePage extends BaseFragmentActivity{
	
	/**
	 * Receiving this action reloads the artists from the database and rebuilds every page through
	 * REFRESH_DATA.
	 */
	public static final String ACTION_REFRESH_ARTIST="action_refresh_artist"; //供其他的Activity发送广播。
	
	/**
	 * Kept aligned with titleList by index: 0 is the "下载" page, 1 the "收藏" page, then one
	 * MusicList per artist, and the last is the "添加" page. With three artists, both lists hold six
	 * entries.
	 */
	private List<SDFragment>  fragmentList = new ArrayList<SDFragment>();
	private List<Artist> titleList = new ArrayList<Artist>();
	private myPagerAdapter adapter;
	private PagerTabStrip tab;
	private ViewPager vp;
	private InputMethodManager imm;
	
	/**
	 * Set on MusicService in init and again in onResume. On each music change, every non-null page
	 * refreshes its data.
	 */
	private MusicService.MusicChangeListener music_change_l = new MusicService.MusicChangeListener(){
		@Override
		public void onMusicChange() {
			for(int i=0;i<fragmentList.size();i++){
				SDFragment f = fragmentList.get(i);
				if(f!=null) f.dataRefresh();
			}
		}
	};
	IntentFilter intentFilter;
	private BroadcastReceiver mReceiver;
	private final int REFRESH_DATA=0; 
	/**
	 * Created on the activity's main thread, so rebuilds that reach it from the fetch thread or
	 * the receiver run where the views may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_DATA:
				// the artists fetched by getData come with the message
				if (msg.obj != null) titleList = (List<Artist>) msg.obj;
				// The selected index is kept so the pager returns to the same position once the
				// pages are replaced.
				int item = vp.getCurrentItem();
				for(int i=0;i<fragmentList.size();i++){
					// Old fragments are removed before new ones are built. The removal is
					// committed allowing state loss, so it also runs once the activity state
					// is saved.
					try{
						getSupportFragmentManager().beginTransaction().remove(fragmentList.get(i)).commitAllowingStateLoss();
					}catch (IllegalStateException e) {}
				}
				// The removals run now: still pending, the adapter would find the old fragments by
				// their tags and re-attach them, instead of making the new pages.
				getSupportFragmentManager().executePendingTransactions();
				//收藏，下载，添加
				Artist artist = new Artist("收藏",-10,"","","");
				// Both inserts go to index 0, so "下载" ends up first and "收藏" second, which is why
				// the artist loop starts at 2.
				titleList.add(0,artist);
				Artist artist_down = new Artist("下载",-12,"","","");
				titleList.add(0,artist_down);
				fragmentList = new ArrayList<SDFragment>();
				fragmentList.add(new MusicDownList(artist_down));
				fragmentList.add(new MusicFavList(artist));
				for(int i =2;i<titleList.size();i++){
					fragmentList.add(new MusicList(titleList.get(i)));
				}
				Artist artist1 = new Artist("添加",-11,"","","");
				// Appended only after the loop, so the "添加" tab gets a MusicMore page rather than
				// a MusicList.
				titleList.add(artist1);
				fragmentList.add(new MusicMore(artist1));
				
				Log.i("info","refresh 0 "+titleList.size() + fragmentList.size());
				// Because getItemPosition returns POSITION_NONE, this notify makes the pager drop
				// every page and rebuild it from the new lists.
				adapter.dataChange(fragmentList,titleList);
				vp.setCurrentItem(item);
				break;
			}
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) { 	        
        setContentView(R.layout.music_page);        
        // The pages are built again from the database below, so the saved fragments, which need their
        // Artist, are not restored.
        super.onCreate(null);
        // init must run before setAdapter, since the delayed runnable and the handler both use the
        // pager found there.
        init();   
        setAdapter();
        broadcast();
        ImageView btnleft = tbGetButtonLeft();
		btnleft.setBackgroundResource(R.drawable.framework_btn_commen_bg);
		btnleft.setImageResource(R.drawable.framework_top_menu_n);
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left toolbar button only broadcasts "ACTION_SLIDER"; nothing in this class
				// receives it.
				sendBroadcast(new Intent("ACTION_SLIDER"));
			}
		});
    }  
    	
	private void init(){
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);       
		tab = (PagerTabStrip)findViewById(R.id.music_page_tab);
        vp = (ViewPager)findViewById(R.id.music_page_viewPager);
        tab.setTabIndicatorColorResource(R.color.no_back);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		// Opaque light gray in ARGB. With a non-primary alpha of 1, the side titles are drawn as
		// fully opaque as the current one.
		tab.setTextColor(0xfff1f1f1);
		tab.setTextSpacing(0);
		tab.setNonPrimaryAlpha(1);
		MusicService.setMusicChange(music_change_l);
	}
	
	/**
	 * When the database already holds artists, they are used at once. Otherwise the fetch runs in
	 * the background and the pages start with only the three fixed tabs until REFRESH_DATA
	 * replaces them.
	 */
	private void setAdapter(){
		DBTools dbtools = DBTools.getObj(this);
		if(!dbtools.checkMusicStarTitleNull()){  //判断数据库
			Log.i("info","local aritst");
			titleList = dbtools.queryMusicStar();
		}else{
			getData();
		}	
		//收藏，下载，添加
		Artist aritst = new Artist("收藏",-10,"","","");
		titleList.add(0,aritst);
		Artist artist_down = new Artist("下载",-12,"","","");
		titleList.add(0,artist_down);
		fragmentList = new ArrayList<SDFragment>();
		fragmentList.add(new MusicDownList(artist_down));
		fragmentList.add(new MusicFavList(aritst));
		for(int i =2;i<titleList.size();i++){
			fragmentList.add(new MusicList(titleList.get(i)));
		}
		Artist artist = new Artist("添加",-11,"","","");
		titleList.add(artist);
		fragmentList.add(new MusicMore(artist));
		
		// The adapter gets these same list objects, so later rebuilds hand it new lists through
		// dataChange.
		adapter = new myPagerAdapter(getSupportFragmentManager(),fragmentList,titleList);
		// The adapter is attached 100 ms later, and the runnable reads adapter and titleList as
		// they are at that moment.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				vp.setAdapter(adapter);
				// Once the fixed tabs are added, the list holds at least three entries. The pager
				// then opens on index 2, which is the first artist, or the "添加" tab when there are
				// none.
				if(titleList.size()>2){
					vp.setCurrentItem(2);
					vp.setOnPageChangeListener(new MyOnPageChangeListener());
				}
			}
		}, 100);
	}
	
	/**
	 * 去网络获取数据。
	 */
	private  void getData(){
		new Thread(){
			@Override
			public void run() {
				try {
					// 0 is REFRESH_DATA, so the rebuild runs on the main thread through the
					// handler; the list goes with it, as setAdapter may still be adding the
					// fixed tabs to titleList
					handler.obtainMessage(REFRESH_DATA, new ServerAPI(HomePage.this).getArtist()).sendToTarget();
				} catch (ClientProtocolException e) {
					// On any failure no message is sent, so the pages keep only the fixed tabs.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void broadcast(){
		/* 其他Activity发送广播 */
		intentFilter = new IntentFilter(ACTION_REFRESH_ARTIST);
		// Runs on the main thread, reloads the artists from the database, then asks the handler to
		// rebuild. A REFRESH_DATA message without an object keeps this freshly loaded list.
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				DBTools dbtools = DBTools.getObj(HomePage.this);
				titleList = dbtools.queryMusicStar();
				handler.sendEmptyMessage(REFRESH_DATA);
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
		}
		
		@Override
		public void onPageSelected(int index) {
			// The soft keyboard is hidden on every page except the last one, the "添加" tab.
			if(index<adapter.getCount()-1){
				hideInputMethod();
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {			
		}
		
	}
		
	/**
	 * Each position maps to fragmentList and titleList at the same index. getCount reads only
	 * titleList, so both lists must have the same length.
	 */
	class myPagerAdapter extends FragmentPagerAdapter{
		private FragmentManager fm;	
		private List<SDFragment> fragmentList;
		private List<Artist> titleList;
		public myPagerAdapter(FragmentManager fm,List<SDFragment> fragmentList,List<Artist> titleList) {
			super(fm);
			this.fm = fm;
			this.fragmentList = fragmentList;
			this.titleList = titleList;
		}
		
		public void dataChange(List<SDFragment> fragmentList,List<Artist> titleList) {
			this.fragmentList = fragmentList;
			this.titleList = titleList;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			SDFragment fragment = null;
			if(fragmentList!=null&&fragmentList.size()!=0){
				fragment= fragmentList.get(position);
			}
			// Each fragment gets its Artist as its title just before the pager adds it.
			fragment.setTitle(titleList.get(position));
			return fragment;
		}
		
		@Override  
        public CharSequence getPageTitle(int position) {  
            // Positions past the end of the title list show an empty title.
            return titleList.size()>position?titleList.get(position).getStarname():"";  
        }  
  
		@Override
		public int getCount() {
			return titleList==null?0:titleList.size();
		}
	
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as gone, so each notifyDataSetChanged recreates all
			// of them instead of keeping any.
			return POSITION_NONE;
		}
		
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {  
		    super.destroyItem(container, position, object);  
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Set again on each resume, so the listener is in place whenever this page returns to the
		// front.
		MusicService.setMusicChange(music_change_l);
	}	
}
