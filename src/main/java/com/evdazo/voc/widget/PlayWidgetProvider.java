/*
 * Builds the widget layout and binds its play, next, previous and icon views to broadcasts with
 * the action strings below, which AppWidgetReceiver turns into MusicService commands. It sets the
 * play icon from MusicService.isPlaying. Each update also starts MusicService, whose onCreate
 * restores and shows the last track. The service's later pushes are partial, so these click
 * bindings remain in place.
 */
package com.evdazo.voc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evdazo.voc.R;

public class PlayWidgetProvider extends AppWidgetProvider {

	/**
	 * Broadcast actions that AppWidgetReceiver compares case-insensitively.
	 */
	public static String broadcast_play = "voc_broadcase_play";
	public static String broadcast_next = "voc_broadcase_next";
	public static String broadcast_pre = "voc_broadcase_pre";
	public static String broadcast_enter = "voc_broadcase_enter";
	public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate"; 
	private static PlayWidgetProvider sInstance;

	  static synchronized PlayWidgetProvider getInstance() {
	        if (sInstance == null) {
	            sInstance = new PlayWidgetProvider();
	        }
	        return sInstance;
	    }

	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateView(context, appWidgetManager, appWidgetIds);
		// The intent carries no extras, so onStartCommand runs no command. This call only makes
		// sure the service exists.
		Intent it = new Intent(context, MusicService.class);  
		context.startService(it);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	static RemoteViews rv;

	private void updateView(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.appwidget);

			Intent intentClick = new Intent(broadcast_play);
			// All four PendingIntents use request code 0. They stay distinct because their intents
			// have different actions.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
			rv.setOnClickPendingIntent(R.id.appwidget_play,pendingIntent );
			
			if (!MusicService.isPlaying) {
				rv.setImageViewResource(R.id.appwidget_play,
						R.drawable.widget_play_n);
			} else {
				rv.setImageViewResource(R.id.appwidget_play,
						R.drawable.widget_pause_n);
			}
			
			Intent intentClickNext = new Intent(broadcast_next);
			PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 0, intentClickNext, 0);
			rv.setOnClickPendingIntent(R.id.appwidget_next,pendingIntentNext );
			
			Intent intentClickPrevious = new Intent(broadcast_pre);
			PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(context, 0, intentClickPrevious, 0);
			rv.setOnClickPendingIntent(R.id.appwidget_pre,pendingIntentPrevious );
			
			Intent intentClickEnter = new Intent(broadcast_enter);
			PendingIntent pendingIntentEnter = PendingIntent.getBroadcast(context, 0, intentClickEnter, 0);
			rv.setOnClickPendingIntent(R.id.appwidget_img_icon,pendingIntentEnter );
			
			// A full update replaces the whole view set and installs the click handlers that the
			// service's partial updates keep.
			appWidgetManager.updateAppWidget(appWidgetIds, rv);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
