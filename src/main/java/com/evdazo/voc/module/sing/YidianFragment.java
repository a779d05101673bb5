/*
 * Shows a paged list of locally stored accompaniment songs and lets the user delete them through a
 * context menu. The first page of up to 20 songs is read from the local database when the view is
 * built. Each tap on the list footer appends the next page, using the current list size as the
 * offset, and the footer stays visible only while a full page comes back. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reloads the first page whenever the
 * work-list action arrives. Deleting a song removes its database row and its mp3 and lrc files,
 * then broadcasts its song id.
 */
package com.evdazo.voc.module.sing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public final class YidianFragment extends Fragment {
	/**
	 * Page size; a page that returns exactly this many rows is taken to mean more rows may follow.
	 */
	private static final int SIZE = 20;
	private List<SongItem> yidianList;
	private YidianAdapter adapter;
	private ListView yidianListView;
	private RefreshWorkListBroadCast receiver;
	
	private View footerLayout;
	private View loadProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new RefreshWorkListBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.shidian.voiceofchina.worklist");
		// Registered on the activity rather than the fragment, and paired with the unregister call
		// in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.module_sing_diange, null);
		yidianListView = (ListView)view.findViewById(R.id.songListView);
		// Sends long presses to this fragment's onCreateContextMenu. The long-click listener below
		// returns false, so it does not consume the press and the menu still opens.
		yidianListView.setOnCreateContextMenuListener(this);
		yidianListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position/*ListView里的项目的position*/, long id) {
				return false;
			}});
		
		View footerView = inflater.inflate(R.layout.module_sing_list_footer, null);
		// Added as non-selectable, so tapping the footer does not count as selecting a list item.
		yidianListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		
		yidianList = new ArrayList<SongItem>(); 
		adapter = new YidianAdapter((HomePage)getActivity(),yidianList);
		yidianListView.setAdapter(adapter);
		
		initSongList();
		return view;
	}
	
	private void loadMore(){
		
		loadProgressBar.setVisibility(View.VISIBLE);
		// The offset is the number of songs already loaded; for example, after two full pages it
		// is 40, so this call asks for the next 20 rows after those.
		List<SongItem> itemList = LocalListManager.getAccompanyListFromDB(getActivity(), true,SIZE,yidianList.size());
		yidianList.addAll(itemList);
		loadProgressBar.setVisibility(View.GONE);
		// Example: 20 rows back keeps the footer for another page, while 7 rows means the end was
		// reached, so the footer is hidden.
		if(itemList.size() == SIZE)
		{
			footerLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			footerLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initSongList(){
		
		// Cleared first so that a reload triggered by the broadcast replaces the list instead of
		// appending duplicates.
		yidianList.clear();
		List<SongItem> itemList = LocalListManager.getAccompanyListFromDB(getActivity(), false,SIZE,0);
		yidianList.addAll(itemList);
		if(itemList.size() == SIZE)
		{
			footerLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			footerLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	};

	@Override
    public void onCreateContextMenu(ContextMenu menu, android.view.View v, ContextMenu.ContextMenuInfo menuInfo) {  
		menu.setHeaderTitle("删除");  
        menu.add(0, 1, 0, "删除伴奏");
    } 
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any failure inside, such as a position that no longer exists in yidianList, falls to the
		// outer catch and returns false.
		try {
			AdapterView.AdapterContextMenuInfo menuinfo = null;
			try {
				menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			} catch (ClassCastException e) {
				e.printStackTrace();
				return false;
			}
			// The adapter position indexes yidianList directly, because only a footer, and no
			// header, is added to the list view.
			int selectedId = menuinfo.position;
			switch (item.getItemId()) {
			// 1.删除
			case 1:
				// Every use of the song id reads yidianList at selectedId, so the remove call
				// below must stay after them or the index would point at another song.
				LocalListManager.deleteLocalDataBySongId(getActivity(), yidianList.get(selectedId).getSongId());
				String accompanyFileName = Constants.STORE_ACCOMPANY + yidianList.get(selectedId).getSongId() + ".mp3";
				FileUtils.deleteFile(accompanyFileName);
				FileUtils.deleteFile(Constants.STORE_LRC + yidianList.get(selectedId).getSongId() + ".lrc");
				Intent i = new Intent();
				i.setAction("com.shidian.voiceofchina.accomlist");
				i.putExtra("songid", yidianList.get(selectedId).getSongId());
				getActivity().sendBroadcast(i);
				yidianList.remove(selectedId);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "删除伴奏成功", Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public class RefreshWorkListBroadCast extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Compared ignoring case against the same action that was registered in onCreate.
			if("com.shidian.voiceofchina.worklist".equalsIgnoreCase(action))
			{
				initSongList();
			}
		}
		
	}
}
