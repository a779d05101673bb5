/*
 * Lets the user add an artist to the local list, either by searching a typed name on the server or
 * by tapping one of up to six recommended names fetched when the view is created. Both paths check
 * the database by star id, insert the artist when it is absent, and broadcast
 * "action_refresh_artist". Worker threads report their outcomes to the handler as message codes;
 * it shows toasts, clears the input and fills the recommended-name views. isSearch keeps a second
 * search from starting while one runs.
 */
package com.evdazo.voc.module.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.DBTools;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MusicMore extends SDFragment
{
	private Toast toast;
	// views
	private EditText et_star;
	private Button btn_i_want_u;
	private TextView[] tv_star;
	// data
	private boolean isSearch = false;
	/**
	 * Kept so the no-result toast can name the text the user searched for.
	 */
	private String search_key;
	/**
	 * Filled by the getHotStar thread before it sends UPDATE_HOT_STAR.
	 */
	private ArrayList<Artist> list;
	// handler flag
	private final int SEARCH_FINAL_NO_STAR = 0, SEARCH_FINAL = 1, SEARCH_SUSSEC = 2, SEARCH_STAR_EXIST = 3, UPDATE_HOT_STAR = 4;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SEARCH_FINAL_NO_STAR:
				{
					toast.setText("感谢对" + search_key + "的支持。小编已收到你的意见。会向节目组申请学员资源，2天后请重新添加。");
					toast.show();
					break;
				}
				case SEARCH_FINAL:
				{
					toast.setText("搜索失败，请检查网络重新搜索");
					toast.show();
					break;
				}
				case SEARCH_SUSSEC:
				{
					toast.setText("添加明星成功");
					toast.show();
					// The input is cleared after a successful add and after a duplicate, but not
					// after a failure.
					et_star.setText("");
					break;
				}
				case SEARCH_STAR_EXIST:
				{
					toast.setText("明星已存在列表");
					toast.show();
					et_star.setText("");
					break;
				}
				case UPDATE_HOT_STAR:
				{
					// Bounded by both sizes: 3 fetched artists fill the first 3 views, and 10 fill
					// only the 6 views.
					for (int i = 0; i < list.size() && i < tv_star.length; i++)
					{
						tv_star[i].setText(list.get(i).getStarname());
						// The index is stored as a tag so the click can find its artist in list.
						tv_star[i].setTag(i);
						tv_star[i].setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								int i = (Integer) v.getTag();
								DBTools db = DBTools.getObj(getActivity());
								Artist artist = list.get(i);
								// A tap on a recommended name checks and inserts on the main
								// thread; a duplicate is reported through the handler, while a new
								// artist is inserted and broadcast without a success toast.
								if (db.checkMusicStarTitleByID(artist.getStarid()) == true)
								{
									handler.sendEmptyMessage(SEARCH_STAR_EXIST);
								}
								else
								{
									db.insertMusicStarTitle(artist);
									Intent intent = new Intent("action_refresh_artist");
									getActivity().sendBroadcast(intent);
								}
							}
						});
					}
					break;
				}
			}
		}
	};
	private Artist artist;

	public MusicMore(Artist artist)
	{
		this.artist = artist;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.music_more, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init must run first, because search and the UPDATE_HOT_STAR handler use the views it
		// looks up.
		init();
		search();
		getHotStar();
	}
	
	// 初始化
	private void init()
	{
		et_star = (EditText) getView().findViewById(R.id.music_more_et);
		btn_i_want_u = (Button) getView().findViewById(R.id.music_more_btn_want_u);
		// Six fixed slots; recommended artists beyond the sixth are not shown.
		tv_star = new TextView[6];
		tv_star[0] = (TextView) getView().findViewById(R.id.music_more_hot_1);
		tv_star[1] = (TextView) getView().findViewById(R.id.music_more_hot_2);
		tv_star[2] = (TextView) getView().findViewById(R.id.music_more_hot_3);
		tv_star[3] = (TextView) getView().findViewById(R.id.music_more_hot_4);
		tv_star[4] = (TextView) getView().findViewById(R.id.music_more_hot_5);
		tv_star[5] = (TextView) getView().findViewById(R.id.music_more_hot_6);
		toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
	}
	
	// 搜索按钮事件监听
	private void search()
	{
		btn_i_want_u.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks are ignored while a search is running, and trimmed empty input only shows
				// a prompt.
				if (!isSearch)
				{
					String key = et_star.getText().toString().trim();
					if (key.equals(""))
					{
						Toast.makeText(getActivity(), "请输入想添加的中国好声音学员的姓名", Toast.LENGTH_LONG).show();
					}
					else
					{
						isSearch = true;
						search_key = key;
						search(key);
					}
				}
			}
		});
	}

	// 在线搜索
	private void search(final String name)
	{
		// The activity is captured before the thread starts, and the worker uses that reference.
		final Activity activity = getActivity();
		new Thread()
		{
			@Override
			public void run()
			{
				ServerAPI api = new ServerAPI(activity);
				try
				{
					Artist artist = api.getSearchMusicStar(name);
					// A null result means the server found no such artist.
					if (artist == null)
					{
						handler.sendEmptyMessage(SEARCH_FINAL_NO_STAR);
					}
					else
					{
						DBTools db = DBTools.getObj(activity);
						if (db.checkMusicStarTitleByID(artist.getStarid()))
						{
							handler.sendEmptyMessage(SEARCH_STAR_EXIST);
						}
						else
						{
							// The artist is inserted before the success code and the broadcast, so
							// receivers find it in the database.
							db.insertMusicStarTitle(artist);
							handler.sendEmptyMessage(SEARCH_SUSSEC);
							Intent intent = new Intent("action_refresh_artist");
							activity.sendBroadcast(intent);
						}
					}
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(SEARCH_FINAL);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(SEARCH_FINAL);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(SEARCH_FINAL);
				}
				finally
				{
					// Runs after every outcome, so the button accepts a new search again.
					isSearch = false;
				}
			}
		}.start();
	}

	// 在线获取推荐的明星列表
	private void getHotStar()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// On any of the caught exceptions no code is sent, and the recommended-name
					// views keep their previous text.
					list = new ServerAPI(getActivity()).getMusicHotStar();
					handler.sendEmptyMessage(UPDATE_HOT_STAR);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}
}
