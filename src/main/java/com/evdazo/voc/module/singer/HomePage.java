/*
 * Shows a pageable list of singers fetched from a web service, and beside it the selected singer's
 * name and introduction. getData posts a page request, and getSingerList turns the JSON reply into
 * Singer objects and records whether more pages exist. The success callback then appends them to
 * list, which SingerAdapter reads directly. setInfo decodes the introduction into a temporary HTML
 * file that the WebView then loads, so setInfo must run before each loadUrl. Every reply, good or
 * failed, ends the pull-to-refresh indicator through handler.
 */
package com.evdazo.voc.module.singer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideBaseActivity;
import com.evdazo.voc.refreshlistview.PullToRefreshBase;
import com.evdazo.voc.refreshlistview.PullToRefreshListView;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.async_http.AsyncHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends SlideBaseActivity {
	
	private ListView lv;
	private PullToRefreshListView refresh_view;
	private WebView tv_info;
	private TextView tv_name;
	private ArrayList<Singer> list;
	private SingerAdapter adapter;
	/**
	 * Index into list of the highlighted singer. It is compared with adapter positions and reset
	 * to 0 on a pull-down refresh.
	 */
	private int select_item;
	/**
	 * Page number sent as pageindex; each page holds 10 singers.
	 */
	private int page = 1;
	/**
	 * Set from the hasmore flag of the latest reply. Pull-up loading requests another page only
	 * while it is true.
	 */
	private boolean hasmore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_singer_homepage);
		super.onCreate(savedInstanceState);
		init();
		listview();
		
		// Loads the first page. The refresh indicator turned on in listview stays up until this
		// reply arrives.
		getData(page);
	}

	private void init() {
		refresh_view = (PullToRefreshListView) findViewById(R.id.module_singer_homepage_lv);
		lv = refresh_view.getAdapterView();
		
		/**
		 * 加载WebView控件
		 */
		tv_info = (WebView)findViewById(R.id.module_singer_homepage_tv);
		tv_info.setBackgroundColor(0); // 设置背景色
		
		tv_name = (TextView)findViewById(R.id.module_singer_homepage_name);
	}

	private void listview() {
		list = new ArrayList<Singer>();
		adapter = new SingerAdapter(this);
		lv.setAdapter(adapter);
		
		refresh_view.setPullLabel("");
		refresh_view.setRefreshingLabel("");
		refresh_view.setReleaseLabel("");
		refresh_view.setRefreshing(true);
		refresh_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(int refresh_mode) {
				if(refresh_mode == 1){  //下拉刷新
					// A fresh list replaces the old one. The adapter reads this field, so it sees
					// the empty list at once.
					list = new ArrayList<Singer>();
					adapter.notifyDataSetChanged();
					select_item = 0;
					page = 1;
					getData(page);
				}
				else if(refresh_mode == 2) //上拉加载
				{
					System.out.println("hasmore="+hasmore);
					if(hasmore)
					{
						// The next page is derived from how many singers are already held: with 20
						// loaded, 20 / 10 + 1 gives page 3.
						page = list.size() / 10 + 1;
						getData(page);
					}
					else 
					{
						// Nothing is left to fetch, so only the refresh indicator is closed.
						handler.sendEmptyMessage(0);
					}
					
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rows before the singers (the list's headers) are not counted, as in the music lists
				select_item = position - lv.getHeaderViewsCount();
				// Redraws the rows so that only the new selection shows its background.
				adapter.notifyDataSetChanged();
				
				tv_name.setText(list.get(select_item).getName());
				setInfo(select_item);
				// Loads the file that setInfo has just rewritten.
				tv_info.loadUrl("file://"+Constants.STORE_TEMP+"tmp.html");
			}
		});
	}
	
	/**
	 * 设置内容显示
	 */
	private void setInfo(int item) {
		// Makes sure the temp directory exists before the file inside it is created.
		File tmpFile = new File(Constants.STORE_TEMP);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		String file_path = Constants.STORE_TEMP + "tmp.html";
		File oldFile = new File(file_path);
		// Any earlier introduction is deleted, so the file holds only the current singer's text.
		if (oldFile.exists()) {
			oldFile.delete();
		}
		File htmlFile = new File(file_path);
		try {
			htmlFile.createNewFile();
			FileWriter writer = new FileWriter(htmlFile);
			String str = list.get(item).getIntroductions();
			Log.i("info", "befor  " + str);
			// &amp; last, so "&amp;lt;" stays "&lt;" and is not decoded twice
			str = str.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("&quot;", "\"").replaceAll("&nbsp;", " ").replaceAll("&copy;", "©")
					.replaceAll("&reg;", "®").replaceAll("&amp;", "&");
			Log.i("info", "after  " + str);
			writer.write(str);
			writer.close();
		} catch (IOException e) {
			// On failure the error is only printed, and the caller still loads whatever file is
			// present.
			e.printStackTrace();
		}
	}
	
	private void getData(int page) {
		// Request body asks for 10 singers per page, at the given page index, in descending order.
		ContentValues values = new ContentValues();
		values.put("size", 10);
		values.put("pageindex", page);
		values.put("ordertype", "desc");
		ResponseJsonClient.post("http://api.example/trainee/gettraineelist",values, false, new AsyncHttpResponseHandler(){
			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);
				// Null means the reply was not valid JSON or lacked a field. In that case the list
				// is left as it was.
				ArrayList<Singer> s_list = getSingerList(content);
				if(s_list != null)
				{
					list.addAll(s_list);
					adapter.notifyDataSetChanged();
					
					// Re-shows the currently selected singer after every page. After a pull-down
					// refresh select_item is 0, so the first singer is shown.
					if (!list.isEmpty()) {
						tv_name.setText(list.get(select_item).getName());
						setInfo(select_item);
						tv_info.loadUrl("file://"+Constants.STORE_TEMP+"tmp.html");
					}
				}
				// Sent on every success, whether parsing worked or not, so the refresh indicator
				// always closes.
				handler.sendEmptyMessage(0);
				Log.i("info", "singer   "+content);
			}
			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				super.handleFailureMessage(error, content);
				handler.sendEmptyMessage(0);
				Log.i("info", "response fail    "+content);
			}
		});
	}

	/**
	 * Any message ends the pull-to-refresh state; the message content is not read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			refresh_view.onRefreshComplete();
		}
	};
	
	/**
	 * Parses a reply holding a hasmore flag and an info array of singer objects. hasmore is
	 * updated before the array is read, so it changes even if a later field is missing. Any
	 * missing or mistyped field throws, and the whole page is discarded by returning null. The
	 * local list hides the field of the same name.
	 */
	private ArrayList<Singer> getSingerList(String json)
	{
		Log.i("info",   "Singer   "+json);
		ArrayList<Singer> list = new ArrayList<Singer>();
		try {
			JSONObject obj = new JSONObject(json);
			hasmore = obj.getBoolean("hasmore");
			JSONArray array = obj.getJSONArray("info");
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject singerObj = array.getJSONObject(i);
				int traineeid = singerObj.getInt("traineeid");
				String name = singerObj.getString("name");
				String iconurl = singerObj.getString("iconurl");
				int ordernum = singerObj.getInt("ordernum");
				String introductions = singerObj.getString("introductions");
				String description = singerObj.getString("description");
				list.add(new Singer(traineeid, name, iconurl, ordernum, introductions, description));
			}
			return list;
		} catch (JSONException e) {
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Draws one row per entry of the outer list field, so it always reflects whatever list the
	 * field currently refers to.
	 */
	class SingerAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private AsyncImageLoader loader;
		
		public SingerAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			loader = new AsyncImageLoader();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused; only new ones are inflated.
			if(view == null)
			{
				view = inflater.inflate(R.layout.module_singer_item, null);
			}
			// 下载头像
			ImageView iv_head = (ImageView) view.findViewById(R.id.module_singer_item_head);
			String img_path = list.get(position).getIconurl();
			// The default head image is shown while the icon loads and if loading fails.
			loader.loadDrawable(iv_head, R.drawable.singer_def_headimg, R.drawable.singer_def_headimg, img_path, true, null);
			// 处理背景
			ImageView iv_bg = (ImageView) view.findViewById(R.id.module_singer_item_bg);
			// Only the selected row shows its background image. Other rows hide it while keeping
			// their layout space.
			if (position == select_item) {
				iv_bg.setVisibility(View.VISIBLE);
			} else{
				iv_bg.setVisibility(View.INVISIBLE);	
			}
			
			
			return view;
		}
		
	}
}
