/*
 * Shows one artist's songs in a pull-to-refresh list, first from the local database and, when that
 * is empty or on a pull or the refresh button, from the server on a background thread. The worker
 * thread stores its result in the shared list field and posts a code to the handler, which updates
 * the adapter and ends the refresh spinner on the handler's thread. onActivityCreated must call
 * init before listview and btnListener, because both use the views and dialog it looks up. Tapping
 * a row opens MusicPlay with the whole list and the tapped index, and the header buttons delete
 * the artist's list, reload it, or reopen the track MusicService reports.
 */
package com.evdazo.voc.module.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.R;
import com.evdazo.voc.refreshlistview.PullToRefreshBase;
import com.evdazo.voc.refreshlistview.PullToRefreshListView;
import com.evdazo.voc.utils.DBTools;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MusicList extends SDFragment
{
	//views
	private PullToRefreshListView refresh_list;
	/**
	 * Inner ListView of refresh_list; its positions count header rows, so click positions must be
	 * shifted before indexing list.
	 */
	private ListView lv;
	private View v_head;
	private ImageView btn_del, btn_refresh, btn_player;
	private Toast toast;
	/**
	 * Built once in init and reused for every delete request; its button listeners are attached in
	 * btnListener.
	 */
	private Dialog dialog;
	// data
	private ArrayList<Music> list;
	private MusicAdapter adapter;
	private Artist artist;
	// flag
	private final int REFRESH_DATA = 0, REFRESH_DATA_FAIL = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
	 * getData's worker thread posts codes here instead of touching views itself; both cases end
	 * the refresh spinner.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REFRESH_DATA:
				{
					// The worker replaced list before sending this code, so the adapter receives
					// the fetched copy.
					adapter.dataChange(list);
					refresh_list.onRefreshComplete();
					break;
				}
				case REFRESH_DATA_FAIL:
				{
					toast.setText("刷新数据失败");
					toast.show();
					refresh_list.onRefreshComplete();
					break;
				}
			}
		}
	};

	/**
	 * Every database query and server request in this class uses this artist's star id.
	 */
	public MusicList(Artist artist)
	{
		this.artist = artist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.music_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters: listview and btnListener dereference the views and dialog that init
		// assigns.
		init();
		listview();
		btnListener();
	}

	// 初始化
	private void init()
	{
		refresh_list = (PullToRefreshListView) getView().findViewById(R.id.music_list_list);
		lv = refresh_list.getAdapterView();
		v_head = getView().findViewById(R.id.music_list_head);
		btn_del = (ImageView) v_head.findViewById(R.id.music_list_item_head_del);
		btn_refresh = (ImageView) v_head.findViewById(R.id.music_list_item_head_refresh);
		btn_player = (ImageView) v_head.findViewById(R.id.music_list_item_player);
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		dialog = new Dialog(getActivity(), 1);
		dialog.setContentView(R.layout.music_del_star_dialog);
		// Wrap-content size makes the dialog follow its layout rather than the window's default
		// width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// 歌曲列表
	private void listview()
	{
		refresh_list.setLoadingTextColor(Color.WHITE);
		list = new ArrayList<Music>();
		// star id -10 has no local or online list
		if(artist.getStarid() != -10)
		{
			// The cached list may come back null or empty; the check below treats both as "nothing
			// cached".
			list = DBTools.getObj(getActivity()).queryStarMusic(artist.getStarid());
		}
		if (list == null || list.size() == 0)
		{
			// With no cached songs the spinner is shown and a fetch starts; the adapter is still
			// built below with the current list, and the fetched list reaches it later through
			// REFRESH_DATA.
			refresh_list.setRefreshing(true);
			getData();
		}
		adapter = new MusicAdapter(list, getActivity());
		lv.setAdapter(adapter);
		refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh(int refresh_mode)
			{
				// The pull gesture ignores refresh_mode and runs the same fetch as the refresh
				// button.
				getData();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Example: with one header view, a tap at position 3 opens list index 2.
				int i = position - lv.getHeaderViewsCount();
				Intent intent = new Intent(getActivity(), MusicPlay.class);
				intent.putExtra("music_list", list);
				intent.putExtra("which_music", i);
				intent.putExtra("star_id", artist.getStarid());
				startActivity(intent);
			}
		});
	}

	// 按钮事件监听
	private void btnListener()
	{
		// 删除整个列表
		btn_del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is set on every show because the same dialog is reused.
				TextView tv = (TextView) dialog.findViewById(R.id.music_del_star_dialog_text);
				tv.setText("您确定要删除" + artist.getStarname()	+ "的曲库列表？");
				dialog.show();
			}
		});
		
		// 删除整个列表对话框 确定
		dialog.findViewById(R.id.music_del_star_dialog_enter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the database row is removed here; the broadcast lets other receivers of
				// "action_refresh_artist" rebuild the artist list.
				DBTools.getObj(getActivity()).deleteMusicStarTitle(artist.getStarid());
				Intent intent = new Intent("action_refresh_artist");
				getActivity().sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		
		// 删除整个列表对话框 取消
		dialog.findViewById(R.id.music_del_star_dialog_esc).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		// 刷新列表数据
		btn_refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh_list.setRefreshing(true);
				getData();
			}
		});
		
		// 回到播放界面
		btn_player.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When MusicService reports -1 for the current track, the button does nothing.
				if (MusicService.getWhichMusic() != -1)
				{
					Intent intent = new Intent(getActivity(), MusicPlay.class);
					intent.putExtra("music_list", MusicService.getMusicList());
					intent.putExtra("which_music", MusicService.getWhichMusic());
					intent.putExtra("star_id", MusicService.getStarID());
					startActivity(intent);
				}
			}
		});
		// Visibility is decided once here and again in every onResume.
		if (MusicService.isPlay())
		{
			btn_player.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_player.setVisibility(View.INVISIBLE);
		}
	}

	// 在线获取列表数据
	private void getData()
	{
		// For star id -10 no request is made and no handler code is sent.
		if(artist.getStarid() != -10)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						try
						{
							// Waits 200 ms before the request; an interrupt is only logged and the
							// request still runs.
							sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						ServerAPI api = new ServerAPI(getActivity());
						ArrayList<Music> list_tmp = api.getMusic(artist);
						// A null or empty response counts as a failure, so the songs already shown
						// stay in place.
						if (list_tmp != null && list_tmp.size() != 0)
						{
							// The clone is a shallow copy stored in the field the handler hands to
							// the adapter.
							list = (ArrayList<Music>) list_tmp.clone();
							handler.sendEmptyMessage(REFRESH_DATA);
						}
						else
						{
							handler.sendEmptyMessage(REFRESH_DATA_FAIL);
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(REFRESH_DATA_FAIL);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(REFRESH_DATA_FAIL);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(REFRESH_DATA_FAIL);
					}
				}
			}.start();
		}
	}

	@Override
	public void dataRefresh()
	{
		super.dataRefresh();
		// adapter is null until onActivityCreated has run listview, so an earlier refresh call
		// only reaches the superclass.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume reloads the cached songs from the database, replacing any list fetched from
		// the server in the meantime.
		list = DBTools.getObj(getActivity()).queryStarMusic(artist.getStarid());
		adapter.dataChange(list);
		if (MusicService.isPlay())
		{
			btn_player.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_player.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * 适配器
	 */
	class MusicAdapter extends BaseAdapter
	{
		private ArrayList<Music> list;
		private Context context;
		/**
		 * The 10000 default is overwritten in the constructor by the artist's highest hot count
		 * from the database.
		 */
		private int max_count = 10000;
		/**
		 * 80 dp converted to pixels for the current screen, with one fifth as the minimum bar; at
		 * density 2.0 this gives 160 px and 32 px.
		 */
		private int max_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, MusicList.this.getActivity().getResources().getDisplayMetrics());
		private int min_width = max_width / 5;

		public MusicAdapter(ArrayList<Music> musicList, Context context)
		{
			this.list = musicList;
			this.context = context;
			max_count = DBTools.getObj(getActivity()).queryStarMusicMaxHot(artist.getStarid());
		}

		public void dataChange(ArrayList<Music> list)
		{
			this.list = list;
			// max_count is re-read on every data change, so bar widths scale to the newest stored
			// maximum.
			max_count = DBTools.getObj(getActivity()).queryStarMusicMaxHot(artist.getStarid());
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Recycled rows are reused without a holder, so each call looks up the child views
				// again.
				convertView = LayoutInflater.from(context).inflate(R.layout.music_item, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.music_item_music_name);
			TextView tv_artist = (TextView) convertView.findViewById(R.id.music_item_artist_name);
			TextView tv_count = (TextView) convertView.findViewById(R.id.music_item_count);
			ImageView iv_hot = (ImageView) convertView.findViewById(R.id.music_item_hotcount_img);
			iv_hot.getLayoutParams().width = getHotWidth(list.get(position).getCount());
			ImageView iv_playing = (ImageView) convertView.findViewById(R.id.music_item_music_playing);
			// Clears any playing marker left on a recycled row.
			iv_playing.setBackgroundResource(0);
			Music music = list.get(position);
			tv_name.setText(music.getMname());
			tv_artist.setText(music.getActor());
			// Example: with max_count 500, a count of 620 shows "500+", while 480 shows "480".
			if (music.getCount() > max_count)
			{
				tv_count.setText(new StringBuilder().append(max_count).append("+").toString());
			}
			else
			{
				tv_count.setText("" + music.getCount());
			}
			return convertView;
		}

		// hot bar width scaled to max_count, clamped to [min_width, max_width]
		private int getHotWidth(int hot_count)
		{
			int width = 0;
			if (hot_count >= max_count)
			{
				width = max_width;
			}
			else
			{
				width = (int) ((float) hot_count / max_count * max_width);
				if (width < min_width)
				{
					width = min_width;
				}
			}
			return width;
		}
	}
}
