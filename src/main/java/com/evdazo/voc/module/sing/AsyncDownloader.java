/*
 * Downloads a song's lyric file and accompaniment file on a background AsyncTask and relays
 * progress to a DownloadCallback. download creates its Handler on the calling thread, so that
 * thread needs a Looper. FileDownLoad posts Messages to this Handler, and handleMessage unpacks
 * the bundle keys and adds the song id before calling the callback.
 */
package com.evdazo.voc.module.sing;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evdazo.voc.Constants;

public class AsyncDownloader {

	public AsyncDownloader(Activity context) {
	}

	public void download(final SongItem songItem,
			final DownloadCallback downloadCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				long nowsize = b.getLong("download_size");
				long total = b.getLong("total");
				String percent = b.getString("p");
				String videolrc = b.getString("videosuffix");
				String musicsuffix = b.getString("musicsuffix");
				downloadCallback.downloaded(percent, nowsize, total, songItem.getSongId(),videolrc,musicsuffix);
			};
		};
		executeTask(songItem, handler);
	}

	public void executeTask(SongItem songItem, Handler handler) {
		DownloadTask dTask = new DownloadTask(songItem, handler);
		dTask.execute();
	}

	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		private SongItem songItem;
		private Handler handler;

		public DownloadTask(SongItem songItem, Handler handler) {
			this.songItem = songItem;
			this.handler = handler;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The two target paths are the song id under Constants.STORE_LRC and under
			// Constants.STORE_ACCOMPANY.
			FileDownLoad.downloadFile(songItem.getLrcTxturl(),Constants.STORE_LRC+songItem.getSongId(),songItem.getSongUrlStr(),Constants.STORE_ACCOMPANY+songItem.getSongId(),handler);
			return null;
		}
	}

	public interface DownloadCallback {
		public abstract void downloaded(String response, long nowsize, long total,String id,String lrcsuffix,String musicsuffix);
	}

}
