/*
 * Backs a ListView of songs; each row shows the song name, singer, gender icon, cover image and
 * one action button whose look follows the SongItem's status. A click opens RecordActivity for a
 * finished song, or otherwise queues a download through AsyncDownloader. The download callback
 * updates the SongItem and, when the row is on screen, finds its button through listView by the
 * song id tag. A finished download is stored with LocalListManager and announced by broadcast.
 */
package com.evdazo.voc.module.sing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.List;

public class DiangeAdapter extends BaseAdapter {

	private Activity context;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private List<SongItem> beanList;
	/**
	 * Used to find a row's button by its tag when download messages arrive.
	 */
	private ListView listView;

	public DiangeAdapter(Activity context, List<SongItem> beanList, ListView listView) {
		this.context = context;
		this.setBeanList(beanList);
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return getBeanList().size();
	}

	@Override
	public Object getItem(int position) {
		return getBeanList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final SongItem bean = getBeanList().get(position);
		ViewHolder holder = null;
		// A recycled convertView already carries its ViewHolder as its tag, so findViewById runs
		// only for newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_sing_listitem, null);
			holder = new ViewHolder();
			holder.iv_songPic = (ImageView) convertView.findViewById(R.id.songimage);
			holder.tv_songName = (TextView) convertView.findViewById(R.id.songName);
			holder.tv_singerName = (TextView) convertView.findViewById(R.id.singerName);
			holder.downloadBtn = (Button) convertView.findViewById(R.id.download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_songName.setText(bean.getSongName());
		holder.tv_singerName.setText(bean.getSingerName());
		// Rows are recycled, so every branch sets both the background and the text; a status not
		// listed here keeps whatever the recycled row last showed.
		if (bean.getSongStatus() == SongItem.STATUS_DONE) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_module_sing_sing);
			holder.downloadBtn.setText("");
		} else if (bean.getSongStatus() == SongItem.PAUSE) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
			holder.downloadBtn.setText("继续");
		} else if (bean.getSongStatus() == SongItem.STATUS_INIT) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_module_sing_diange);
			holder.downloadBtn.setText("");
		} else if (bean.getSongStatus() == SongItem.DOWNLOADING) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
			holder.downloadBtn.setText("下载中...");
		} else if (bean.getSongStatus() == SongItem.DOWNLOAD_FAIL) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
			holder.downloadBtn.setText("重试");
		} else if (bean.getSongStatus() == SongItem.DOWNLOAD_WAIT) {
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
			holder.downloadBtn.setText("等待...");
		}
		// downloadFile finds this button again through this song id tag, so the tag is reset on
		// every bind of a recycled row.
		holder.downloadBtn.setTag(bean.getSongId());
		// Any gender other than exactly "男" gets the female icon.
		if (bean.getGender().equals("男")) {
			Drawable d = context.getResources().getDrawable(R.drawable.module_sing_gender_male);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.tv_singerName.setCompoundDrawables(null, null, d, null);
		} else {
			Drawable d = context.getResources().getDrawable(R.drawable.module_sing_gender_female);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.tv_singerName.setCompoundDrawables(null, null, d, null);
		}
		loadImage(bean.getSongPicUrlStr(), holder.iv_songPic);
		final ViewHolder finalHolder = holder;
		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DONE opens recording and DOWNLOADING is ignored. FAIL is first set to WAIT and
				// then downloaded, WAIT downloads again, and INIT or PAUSE moves to WAIT before
				// downloading.
				if (bean.getSongStatus() == SongItem.STATUS_DONE) {
					gotoRecordActivity(bean);
				} else if (bean.getSongStatus() == SongItem.DOWNLOADING) {

				} else if (bean.getSongStatus() != SongItem.STATUS_INIT && bean.getSongStatus() != SongItem.PAUSE) {

					if (bean.getSongStatus() == SongItem.DOWNLOAD_FAIL) {// 重试
						bean.setSongStatus(SongItem.DOWNLOAD_WAIT);
						finalHolder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
						finalHolder.downloadBtn.setText("等待...");
					}
					downloadFile(bean);
				} else {
					// 点歌或继续
					bean.setSongStatus(SongItem.DOWNLOAD_WAIT);
					finalHolder.downloadBtn.setBackgroundResource(R.drawable.btn_listitem_selector);
					finalHolder.downloadBtn.setText("等待...");
					downloadFile(bean);
				}
			}
		});
		return convertView;
	}

	private void loadImage(String songScoreAvatar, final ImageView img) {
		asyncImageLoader.loadDrawable(img, R.drawable.module_sing_list_default,
				R.drawable.module_sing_list_default, songScoreAvatar, true, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}

	class ViewHolder {
		ImageView iv_songPic;
		TextView tv_songName;
		TextView tv_singerName;
		Button downloadBtn;
	}

	/**
	 * Each call creates its own downloader and task.
	 */
	private void downloadFile(final SongItem bean) {
		AsyncDownloader asyncDownloader = new AsyncDownloader(context);
		Engine.addStatisticsCount(bean.getSongId(), 15);
		asyncDownloader.download(bean, new AsyncDownloader.DownloadCallback() {

			@Override
			public void downloaded(String response, long nowsize, long total,String id,String lrcsuffix,String musicsuffix) {
				// Percent done, or 0 when total is 0; for example, 512000 of 2048000 bytes gives
				// 25.
				int result = 0;
				if (total == 0) {
					result = 0;
				} else {
					result = (int) ((nowsize * 100) / total);
				}
				// The suffixes from the message are appended to the same base paths that
				// AsyncDownloader passed to FileDownLoad.
				if(response.equals("100")){//下载成功
					bean.setSongStatus(SongItem.STATUS_DONE);
					bean.setMusicPath(Constants.STORE_ACCOMPANY + bean.getSongId()+musicsuffix);
					bean.setLrcPath(Constants.STORE_LRC+bean.getSongId()+lrcsuffix);
					//插入本地缓存
					LocalListManager.insertSingleAccompanyToDB(context,bean);
					Intent downloadIntent= new Intent();
					downloadIntent.setAction("com.shidian.voiceofchina.worklist");
					context.sendBroadcast(downloadIntent);
				}
				// The failure is recorded on the bean even when its row is off screen.
				if (response.equals("-1") || response.equals("-2")) {
					bean.setSongStatus(SongItem.DOWNLOAD_FAIL);
				}
				// Null when the row is not on screen. The button is then left as it is.
				Button button = (Button) listView.findViewWithTag(bean.getSongId());
				if (button != null) {
					if (response.equals("-1")) {
						bean.setSongStatus(SongItem.DOWNLOAD_FAIL);
						button.setBackgroundResource(R.drawable.btn_listitem_selector);
						button.setText("重试");

					} else if (response.equals("-2")) {
						bean.setSongStatus(SongItem.DOWNLOAD_FAIL);
						button.setBackgroundResource(R.drawable.btn_listitem_selector);
						button.setText("重试");
					} else {
						if(response.equals("100")){
							button.setBackgroundResource(R.drawable.btn_module_sing_sing);
							button.setText("");
						}else{
						// While the response is not yet "100", a computed value above 100 is shown
						// as 99.
						if (result > 100) {
							result = 99;
						}
						button.setText("下载..." + String.valueOf(result) + "%");
						button.setBackgroundResource(R.drawable.btn_listitem_selector);
						// The bean becomes DOWNLOADING only here, so the bean of an off-screen row
						// keeps its earlier status until a progress message arrives while the row
						// is visible.
						bean.setSongStatus(SongItem.DOWNLOADING);
						Log.d("tt","result == "+result);}
					}
				}
			}
		});
	}

	/**
	 * Passes the SongItem to RecordActivity as a Serializable extra named "song", with request
	 * code 0 for the result.
	 */
	protected void gotoRecordActivity(final SongItem item) {
		Intent intent = new Intent();
		intent.setClass(context, RecordActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("song", item);
		intent.putExtras(b);
		context.startActivityForResult(intent, 0);
	}

	public void setBeanList(List<SongItem> beanList) {
		this.beanList = beanList;
	}

	public List<SongItem> getBeanList() {
		return beanList;
	}

}
