/*
 * Shows a pull-to-refresh list of music rows from DBTools.queryDownMusic(), loaded only when the
 * given Artist's star id is -12, with a per-row status label and a per-row delete button that
 * appears in edit mode. onActivityCreated wires everything in a fixed order: init finds the header
 * views, listview builds the list and adapter, getData reloads, and btnListener attaches the
 * header buttons. getData reloads on a worker thread and hands the result to the adapter through
 * handler on the main thread, while onResume also reloads synchronously. Tapping a finished row,
 * or the header player button, opens MusicPlay with a list and a start index.
 */
package com.evdazo.voc.module.audio;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.R;
import com.evdazo.voc.refreshlistview.PullToRefreshBase;
import com.evdazo.voc.refreshlistview.PullToRefreshListView;
import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.Utils;

import java.util.ArrayList;

/**
 * The lint check silenced here concerns the anonymous Handler field below, which as an inner class
 * keeps a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class MusicDownList extends SDFragment {

	private PullToRefreshListView refresh_list;
	private View v_head;
	private ImageView btn_del, btn_refresh, btn_player;
	private ListView lv;

	private Artist artist;

	private ArrayList<Music> list;
	private MusicAdapter adapter;

	/**
	 * Edit-mode flag, toggled by btn_del and read by MusicAdapter.getView to show or hide every
	 * row's delete button.
	 */
	private boolean isEditor;
	/**
	 * The what code handler reacts to; it is sent only by the worker thread started in getData.
	 */
	private final int REFRESH_DATA = 0;

	/**
	 * The artist's star id decides whether listview, getData and the row clicks load or use any
	 * rows at all.
	 */
	public MusicDownList(Artist artist) {
		this.artist = artist;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.music_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because listview, getData and btnListener all use the views it looks
		// up, and the adapter must exist before handler can deliver data to it.
		init();
		listview();
		getData();
		btnListener();
	}

	private void init() {
		refresh_list = (PullToRefreshListView) getView().findViewById(
				R.id.music_list_list);
		lv = refresh_list.getAdapterView();

		v_head = getView().findViewById(R.id.music_list_head);
		btn_del = (ImageView) v_head.findViewById(R.id.music_list_item_head_del);
		btn_del.setImageResource(R.drawable.music_btn_edit);
		btn_refresh = (ImageView) v_head
				.findViewById(R.id.music_list_item_head_refresh);
		btn_refresh.setVisibility(View.GONE);
		btn_player = (ImageView) v_head.findViewById(R.id.music_list_item_player);

		isEditor = false;
	}

	private void listview() {
		refresh_list.setLoadingTextColor(Color.WHITE);

		list = new ArrayList<Music>();
		// For any other star id, list stays empty and the adapter shows no rows until onResume
		// replaces it.
		if (artist.getStarid() == -12) {
			list = DBTools.getObj(getActivity()).queryDownMusic();
		}

		adapter = new MusicAdapter(list, getActivity());
		lv.setAdapter(adapter);

		refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int refresh_mode) {
						getData();
					}
				});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view position counts header views, so subtract them; with one header,
				// position 3 maps to list index 2.
				int index = position - lv.getHeaderViewsCount();
				// Only rows with status 1 can be played; any other status shows a toast saying the
				// music has not finished downloading and stops here.
				if (list.get(index).getDown_status() == 1) {
				} else {
					Toast.makeText(getActivity(), "音乐尚未下载完成", 1).show();
					return;
				}
				Intent intent = new Intent(getActivity(), MusicPlay.class);
				// Passes the fragment's current list and the tapped index so MusicPlay starts at
				// that entry.
				intent.putExtra("music_list", list);
				intent.putExtra("which_music", index);
				intent.putExtra("star_id", artist.getStarid());
				startActivity(intent);
			}
		});
	}

	private void btnListener() {
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flip the flag, then notifyDataSetChanged makes getView run again so each row
				// applies the new delete-button visibility.
				if (isEditor) {
					isEditor = false;
				} else {
					isEditor = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		btn_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while MusicService.getWhichMusic() returns -1; otherwise it reopens
				// MusicPlay with MusicService's own list, index and star id.
				if (MusicService.getWhichMusic() != -1) {
					Intent intent = new Intent(getActivity(), MusicPlay.class);
					intent.putExtra("music_list", MusicService.getMusicList());
					intent.putExtra("which_music", MusicService.getWhichMusic());
					intent.putExtra("star_id", MusicService.getStarID());
					startActivity(intent);
				}
			}
		});

	}

	private void getData() {
		if (artist.getStarid() == -12) {
			// Runs on the calling thread before the worker starts, so its effect on the table is
			// in place when queryDownMusic runs.
			DBTools.getObj(getActivity()).deleteDownFailMusics();
			new Thread() {
				public void run() {
					// list is replaced on the worker thread; the adapter sees the new list only
					// when handler processes REFRESH_DATA on the main thread.
					list = DBTools.getObj(getActivity()).queryDownMusic();
					handler.sendEmptyMessage(REFRESH_DATA);
				};
			}.start();
		}

		// The header player button is visible only while MusicService.isPlay() is true.
		if (MusicService.isPlay()) {
			btn_player.setVisibility(View.VISIBLE);
		} else {
			btn_player.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();

		// Unlike getData, this query runs without the star id check and on the main thread, so
		// rows show at once; the worker's message later pushes its own result again.
		list = DBTools.getObj(getActivity()).queryDownMusic();
		adapter.dataChange(list);
		if (MusicService.isPlay()) {
			btn_player.setVisibility(View.VISIBLE);
		} else {
			btn_player.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * On REFRESH_DATA, gives the fragment's latest list to the adapter and ends the
	 * pull-to-refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				adapter.dataChange(list);
				refresh_list.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Renders each Music as a name, artist and download status row; it holds the same ArrayList
	 * reference the fragment passes in.
	 */
	class MusicAdapter extends BaseAdapter {

		private ArrayList<Music> list;
		private Context context;

		/**
		 * max_width is 80dp converted to pixels, and min_width is a fifth of it; at density 2.0
		 * that gives 160px and 32px.
		 */
		private int max_count = 10000;
		private int max_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources()
						.getDisplayMetrics());// 用来计算指示条的长度
		private int min_width = max_width / 5;

		public MusicAdapter(ArrayList<Music> list, Context context) {
			this.list = list;
			this.context = context;
		}

		/**
		 * Swaps in a new list and redraws; every caller passes the fragment's own list, so both
		 * keep sharing one object.
		 */
		public void dataChange(ArrayList<Music> list) {
			this.list = list;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_down_item, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.music_down_item_music_name);
			TextView tv_artist = (TextView) convertView
					.findViewById(R.id.music_down_item_artist_name);
			TextView tv_count = (TextView) convertView
					.findViewById(R.id.music_down_item_count);

			Button btn_del = (Button) convertView
					.findViewById(R.id.music_down_item_delete);
			// position is fixed when the row is bound; the click deletes that row's mid with type
			// 2, removes it from the shared list so the fragment's item clicks also see the
			// shorter list, redraws, then gives the new list to MusicService.
			btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DBTools.getObj(getActivity()).deleteMusic(
							list.get(position).getMid(), 2);
					list.remove(position);
					notifyDataSetChanged();
					MusicService.musicDataChange(getActivity(), list);
				}
			});
			if (isEditor) {
				btn_del.setVisibility(View.VISIBLE);
			} else {
				btn_del.setVisibility(View.INVISIBLE);
			}

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.music_down_item_music_playing);
			// Rows are reused, so the playing indicator's background is cleared each time rather
			// than left over from a previous row.
			iv.setBackgroundResource(0);

			Music music = list.get(position);
			tv_name.setText(music.getMname());
			tv_artist.setText(music.getActor());

			// Status 2 shows "download failed", 0 shows "downloading", and any other value leaves
			// the label empty.
			if (music.getDown_status() == 2) {
				tv_count.setText("下载失败");
			} else if (music.getDown_status() == 0) {
				tv_count.setText("下载中");
			} else {
				tv_count.setText("");
			}

			return convertView;
		}

		/**
		 * Scales a count to an indicator-bar width; with max_count 10000 and max_width 160, a
		 * count of 2500 gives 40, 500 gives 8 which is raised to min_width 32, and 12000 gives
		 * 160.
		 */
		private int getHotWidth(int hot_count) {
			int width;
			if (hot_count >= max_count) {
				width = max_width;
			} else {
				width = (int) ((float) hot_count / (float) max_count * max_width);
				if (width < min_width) {
					width = min_width;
				}
			}
			return width;
		}
	}

	/**
	 * Redraws the rows from the adapter's current list without querying the database; the null
	 * check covers calls before listview has created the adapter.
	 */
	@Override
	public void dataRefresh() {
		super.dataRefresh();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Calls Utils.onPauseCode when the fragment is hidden and Utils.onResumeCode when it is shown
	 * again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			Utils.onPauseCode(getActivity());
		} else {
			Utils.onResumeCode(getActivity());
		}
	}
}
