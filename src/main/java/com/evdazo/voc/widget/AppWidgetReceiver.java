/*
 * Turns the widget's button broadcasts into MusicService commands. Play toggles between pause and
 * play according to the static isPlaying flag, while next and previous are forwarded directly.
 * Enter pauses playback and opens PlayActivity for the current musicItem. Every command reaches
 * the service through its static helpers, which start it with an action extra.
 */
package com.evdazo.voc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.LogManager;

public class AppWidgetReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogManager.d("action:"+action);
		// Calling equalsIgnoreCase on the constant means a broadcast with a null action matches no
		// branch instead of throwing.
		if (PlayWidgetProvider.broadcast_play.equalsIgnoreCase(action)) {
			if (MusicService.isPlaying) {
				MusicService.pauseMusic(context);
			} else {
				MusicService.playMusic(context);
			}

		} else if (PlayWidgetProvider.broadcast_next.equalsIgnoreCase(action)) {
			MusicService.playNext(context);
		} else if (PlayWidgetProvider.broadcast_pre.equalsIgnoreCase(action)) {
			MusicService.playPre(context);
		} else if (PlayWidgetProvider.broadcast_enter.equalsIgnoreCase(action)) {
			if (MusicService.isPlaying) {
				MusicService.pauseMusic(context);
			}

			Intent intentEnter = new Intent();
			// With no musicItem loaded, nothing opens, but playback has still been paused above.
			if (MusicService.musicItem != null) {

				intentEnter.setClass(context, PlayActivity.class);
				// A receiver's context is not an Activity, so starting an activity from it
				// requires FLAG_ACTIVITY_NEW_TASK.
				intentEnter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentEnter.putExtra("worksId",
						MusicService.musicItem.getWorksId());
				intentEnter.putExtra("accountId",
						MusicService.musicItem.getAccountid());
				context.startActivity(intentEnter);
			}
		} else if ("com.android.music.musicservicecommand.pause"
				.equalsIgnoreCase(action)) {
		}
	}

}
