/*
 * Shows a pageable list of accompaniment songs and marks each one with a download status taken
 * from lyric and audio files already on the device. onCreate registers a broadcast receiver and
 * scans the download folders. onCreateView builds the list, footer and search box and, unless in
 * search mode, fills the list from the local database before asking the server for page one.
 * Server pages replace or extend the list, while search results replace it outright. Every batch
 * passes through checkSongsWhetherExist, which reads the file maps set by initSongInDownloadFile.
 */
package com.evdazo.voc.module.sing;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点唱
 */
public final class DiangeFragment extends Fragment {

	/**
	 * The adapter is built on this same list object, so every change to it is followed by
	 * notifyDataSetChanged; it is created in onCreateView, not in onCreate.
	 */
	private List<SongItem> diangeList;
	private ListView diangeListView;
	private View loadProgressBar, footerLayout; // 加载更多按钮

	private RefreshAccomListBroadCast receiver;

	private InputMethodManager imm;
	private EditText et_search;

	/**
	 * When true, onCreateView skips the initial load, so the list stays empty until a search
	 * returns.
	 */
	private boolean isSearch = false;

	/**
	 * Only the keys are read here: file names such as id + ".lrc" or id + ".lrc_temp"; both maps
	 * are rebuilt by initSongInDownloadFile.
	 */
	private HashMap<String,String> lrcFileMap;
	private HashMap<String,String> mp3FileMap;

	public DiangeFragment(){

	}
	public DiangeFragment(boolean isSearch){
        this.isSearch = isSearch;
	}
	/**
	 * Both actions rescan the folders first, so later status checks see the new files; "accomlist"
	 * also resets the song whose id matches the "songid" extra to STATUS_INIT, stopping at the
	 * first match.
	 */
	public class RefreshAccomListBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.shidian.voiceofchina.accomlist".equalsIgnoreCase(action)){
				initSongInDownloadFile ();
				String songid = intent.getStringExtra("songid");
				for (int i = 0; i < diangeList.size(); i++) {
					if(diangeList.get(i).getSongId().equals(songid)){
						diangeList.get(i).setSongStatus(SongItem.STATUS_INIT);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}else if("com.shidian.voiceofchina.worklist".equalsIgnoreCase(action)){
                initSongInDownloadFile ();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 注册广播
		receiver = new RefreshAccomListBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.shidian.voiceofchina.accomlist");
		filter.addAction("com.shidian.voiceofchina.worklist");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance.
		getActivity().registerReceiver(receiver, filter);
		
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Fills the file maps before any list is loaded, because checkSongsWhetherExist reads
		// them.
		initSongInDownloadFile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.module_sing_diange, null);
		diangeListView = (ListView) view.findViewById(R.id.songListView);
		// Clears the song image of each row moved to the scrap heap, so a reused row does not keep
		// the old bitmap.
		diangeListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				try {
					ImageView iv = (ImageView) view.findViewById(R.id.songimage);
					if (iv != null) {
						iv.setImageBitmap(null);
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
		});

		et_search = (EditText) view.findViewById(R.id.searchtext);

		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed; an empty or blank keyword makes
				// searchAccompanyListFromServer reload page one of the normal list instead of
				// searching.
				String keywords = et_search.getText ().toString ().trim ();
				searchAccompanyListFromServer (keywords);
				et_search.setText("");
			}
		});

		View footerView = inflater.inflate(R.layout.module_sing_list_footer, null);
		// The footer is added as not selectable; only its inner content view reacts to clicks, by
		// calling loadMore.
		diangeListView.addFooterView(footerView, null, false);
		
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(new View.OnClickListener() {// 加载更多
					@Override
					public void onClick(View v) {
						loadMore();
					}
				});
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		
		diangeList = new ArrayList<SongItem>();
		adapter = new DiangeAdapter(getActivity(), diangeList,diangeListView);
		diangeListView.setAdapter(adapter);

        if(!isSearch){
            initSongList();
        }

		return view;
	}
	
	private DiangeAdapter adapter;
	/**
	 * SIZE is the page size for both the database query and the server request; pageIndex starts
	 * at 1 and grows by one after each server page that reports hasmore.
	 */
	public static final int SIZE = 20;// 每页展示20项
	private boolean hasMore;// 是否还有更多数据
	private int pageIndex = 1;// 页码,第一页为1

    /**
     * 创建存储目录并读取本地已有的歌词和伴奏文件
     */
	private void initSongInDownloadFile() {
        try {
			StorageUtils.mkdir ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
		this.lrcFileMap =	FileUtils.getFiles (Constants.STORE_LRC);
		this.mp3FileMap =	FileUtils.getFiles (Constants.STORE_ACCOMPANY);
	}
	/**
	 * Changes the items in place and returns the same list. Example for id "7": 7.lrc and 7.mp3
	 * both present gives STATUS_DONE; only 7.mp3_temp present gives PAUSE; no matching file gives
	 * STATUS_INIT.
	 */
	private List<SongItem> checkSongsWhetherExist(List<SongItem> list){
		for(int i=0;i<list.size ();i++){
			String id = list.get (i).getSongId ();
			if(lrcFileMap.containsKey (id+".lrc") || lrcFileMap.containsKey (id+".lrc"+"_temp")
					|| mp3FileMap.containsKey (id+".mp3") || mp3FileMap.containsKey (id+".mp3"+"_temp")){//存在歌词或伴奏文件(含临时文件)
				if(lrcFileMap.containsKey (id+".lrc") && mp3FileMap.containsKey (id+".mp3")){//歌词和伴奏均已下载完成
					list.get (i).setSongStatus (SongItem.STATUS_DONE);
				}else{//不是点歌就是down状态
					list.get (i).setSongStatus (SongItem.PAUSE);
				}
			}else{
				list.get (i).setSongStatus (SongItem.STATUS_INIT);
			}
		}
		return list;
	}

	/**
	 * Database rows are shown first. The footer follows their count: 20 rows shows it, 12 hides
	 * it. The server request that follows then replaces these rows, since pageIndex is 1.
	 */
	private void initSongList() {
		// On the first call diangeList is still empty, so this is "0".
		String maxId = getMaxIdFromList();
	    List<SongItem> list = AccompanyManager.getAccompanyListFromDB(
				getActivity(), false, SIZE, maxId);

		list = checkSongsWhetherExist (list);

	    diangeList.addAll (list);
		adapter.notifyDataSetChanged();

		if(list.size() < SIZE){
			footerLayout.setVisibility(View.GONE);
		}else{
			footerLayout.setVisibility(View.VISIBLE);
		}
		
		getAccompanyListFromServer(false);
	}
	
	/**
	 * 从服务器获取点歌列表
	 */
	private void getAccompanyListFromServer(final boolean loadMore) {
		ContentValues cv = new ContentValues();
		cv.put("size", SIZE);
		cv.put("pageindex", pageIndex);
		cv.put("ordertype", "Desc");
 		LogUtil.d( "pageIndex = "+pageIndex);
		ResponseJsonClient.post(SingConstants.GET_ACCOMPANY_LIST, cv, true, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("yy", response.toString());
				parseJSONDataToGetAccompanyList( response ,loadMore);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				Log.d("yy", errorResponse.toString());
			}
		});
	}
	/**
	 * 根据关键字搜索音频
	 */
	public void searchAccompanyListFromServer(String name) {
		// An empty keyword resets paging to page one and requests the normal list, as a
		// non-load-more request.
		if (TextUtils.isEmpty (name)) {
			pageIndex = 1;
			getAccompanyListFromServer (false);
		}else{
			ContentValues cv = new ContentValues();
			cv.put("sname", name);
			ResponseJsonClient.post(SingConstants.SEARCH_ACCOMPANY_LIST, cv, false, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					Log.d("yy", response.toString());
					parseJSONDataToGetSearchList (response);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					Log.d("yy", errorResponse.toString());

					Toast.makeText (getActivity(),"请求失败",Toast.LENGTH_SHORT).show ( );
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * 解析搜索结果
	 * @param object
	 */
	protected void parseJSONDataToGetSearchList(JSONObject object) {
		try {
			List<SongItem> list = new ArrayList<SongItem>();
			JSONArray infoArray = object.getJSONArray("info");
			// A non-empty result replaces the whole list and hides the load-more footer, since
			// search results are not paged here; an empty result clears the list and shows a
			// notice.
			if (infoArray.length() > 0) {
				for (int i = 0; i < infoArray.length(); i++) {
					JSONObject sectionObject = infoArray.getJSONObject(i);
					SongItem songItem = new SongItem(sectionObject);
					list.add(songItem);
				}
				if (footerLayout.getVisibility() == View.VISIBLE) {
					footerLayout.setVisibility(View.GONE);
				}
				diangeList.clear();

				list = checkSongsWhetherExist (list);

				diangeList.addAll(list);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "共搜到" + infoArray.length() + "首歌曲", Toast.LENGTH_SHORT).show();
			} else {
				diangeList.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "未找到您所需的伴奏,我们会尽快提供", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}

	/**
	 * 解析获取到的数据
	 * @param object
	 */
	protected void parseJSONDataToGetAccompanyList(JSONObject object, boolean loadMore) {
		try {
			List<SongItem> list = new ArrayList<SongItem>();

			JSONArray infoArray = object.getJSONArray("info");
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject sectionObject = infoArray.getJSONObject(i);
				SongItem songItem = new SongItem(sectionObject);
				list.add(songItem);
			}

			list = checkSongsWhetherExist (list);

			// Pages from a first load or refresh are saved to the database and shown only if the
			// insert returns true; load-more pages skip the database and are always shown.
			boolean insertFlag = false;
			if(!loadMore){ // 如果是加载更多，不保存到数据库   一开始或刷新操作走此处
				insertFlag = saveAccompanyListToDB(list);
			}
			if(insertFlag || loadMore){   
				// On page one the rows loaded earlier from the database are dropped, so they are
				// not shown twice beside the server copy.
				if(pageIndex == 1){ 
					diangeList.clear();  // 一开始，数据库装载之后，服务器回来时，清除数据
				}
				diangeList.addAll(list);
				adapter.notifyDataSetChanged();
				
				hasMore = object.getBoolean("hasmore");
				// With more data, pageIndex advances, so the next loadMore asks for the following
				// page; otherwise the footer, with the progress view inside it, is hidden.
				if (hasMore) {
					pageIndex++;
					footerLayout.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				} else {
					footerLayout.setVisibility(View.GONE);
					loadProgressBar.setVisibility(View.VISIBLE);
				}

			}
			// Shown whenever the page has items, even if the database insert above returned false.
			if(list.size() > 0){//没数据不提示
				((BaseFragmentActivity) getActivity()).
						checkTip(R.layout.module_sing_diange_tip,DiangeFragment.class.getSimpleName ());
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}

	// 存储获取到的当前页的数据到数据库
	private boolean saveAccompanyListToDB(List<SongItem> list) {
		return AccompanyManager.insertAccompanyListToDB(getActivity(), list);
	}

	// 加载更多
	private void loadMore() {
		// The progress view stays visible until a load-more response carries hasmore true.
		loadProgressBar.setVisibility(View.VISIBLE);
		getAccompanyListFromServer (true);
	}
	
	// 返回diangeList的当前最大id
	private String getMaxIdFromList(){
		// Ids are compared as integers, so for "9" and "12" the result is "12", where comparing
		// the strings would give "9"; a non-numeric id makes parseInt throw NumberFormatException.
		String maxId = "0";
		if(diangeList.size() != 0){
			for(SongItem item : diangeList){
				if(Integer.parseInt(item.getSongId()) > Integer.parseInt(maxId)){
					maxId = item.getSongId();
				}
			}
		}
		return maxId;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	private void hideInputMethod(){
		// Takes the window token from the activity's currently focused view to close the soft
		// keyboard.
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
