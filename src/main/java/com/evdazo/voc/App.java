/*
 * Application subclass whose onCreate runs once per process: it loads global constants, configures
 * the shared image loader, builds the preferences manager, schedules a repeating broadcast to
 * GetNoticeReceiver when the push preference allows, and makes sure the storage root holds a
 * .nomedia marker file. startNotifyAlert and stopNotifyAlert each build a PendingIntent for the
 * same receiver with request code 0, so a stop call matches and cancels the alarm a start call
 * set. Notify_State is a plain int held here for other code to read and set.
 */
package com.evdazo.voc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evdazo.voc.notification.GetNoticeReceiver;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class App extends Application {
	 // 是否有提醒推送消息
	 private int Notify_State = 0;
	 
	 public int getNotify_State() {
		 return Notify_State;
	 }

	 public void setNotify_State(int notify_State) {
		 Notify_State = notify_State;
	 }	
	
	 private PreferencesManager prefManager; 
	
	 @Override
	 public void onCreate() {
		
		 super.onCreate(); 
		 //初始化全局的常量
		 Constants.InitValue(getApplicationContext());
		 initImageLoader(this);
		 
		 // Must stay before startNotifyAlert, which reads prefManager; creating it later would
		 // throw a NullPointerException during startup.
		 prefManager = new PreferencesManager(getApplicationContext());
		 
		 //starting alarm
		 startNotifyAlert();
		 
		 crateRootDir();
	 }
	 
	 private void crateRootDir(){
		 //创建缓存目录
		 try {
			 File f = new File(Constants.STORE_ROOT+".nomedia");
			 // A .nomedia entry that exists as a directory is removed first, so that the file can
			 // be created in its place below.
			 if (f.isDirectory()) {
				 //.nomedia 被创建为文件夹时先删除
				 FileUtils.deleteDir(f);
			 }
			 // Creates the root directories and then an empty marker file; if the file already
			 // exists nothing happens, and any exception is printed and swallowed so startup goes
			 // on.
			 if (!f.exists()) {
				 FileUtils.createDirs(Constants.STORE_ROOT,true);
				 f.createNewFile();
			 }
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
	 }
	 
	/**
	 * 图片加载器配置 onCreate
	 * 
	 * @param context
	 */
	private void initImageLoader(Context context) {

		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= 5) {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));

			int memoryClass = am.getMemoryClass();
			// Integer arithmetic: a memory class of 64 gives 64 / 8 = 8, so 8 * 1024 * 1024 bytes
			// (8 MB); a class of 20 gives 20 / 8 = 2, so 2 MB.
			memoryCacheSize = memoryClass / 8 * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}

		// Loader threads run below normal priority, LIFO serves the newest request first, disk
		// cache names are MD5 hashes, and list_icon shows while loading and for empty URIs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.list_icon)
								.showImageForEmptyUri(R.drawable.list_icon)
								.cacheInMemory()
								.cacheOnDisc()											
								.build()).build();
		// Later callers of ImageLoader.getInstance() display images with this configuration.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * 当前是否运行在前台
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
	    // Returns a list of application processes that are running on the device

	    ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // A null process list is treated as not being in the foreground.
	    if (appProcesses == null)
	        return false;

	    // Returns true at the first process whose name equals the package name and whose
	    // importance is foreground; otherwise it falls through to false.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}	 
	
	  /*
	   * start notify alert
	  */
	 public void startNotifyAlert(){
		 // When the switch preference is off nothing is scheduled, and an alarm already set is
		 // left as it is.
		 if(prefManager.getPushWitch()){
			 LogManager.d("startNotifyAlert");
			 //快消息定时请求
			 AlarmManager alarms=(AlarmManager) getSystemService(ALARM_SERVICE); 
			 // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so calling this
			 // again sets a fresh alarm.
			 PendingIntent pend=PendingIntent.getBroadcast(this, 0, new
			 Intent(App.this,GetNoticeReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
			 Calendar calendar = Calendar.getInstance(); // 当前日期
			 calendar.setTimeInMillis(System.currentTimeMillis());
			 calendar.add(Calendar.SECOND, 15);
			 // The elapsed-realtime base matches ELAPSED_REALTIME_WAKEUP: the first broadcast
			 // fires 15,000 ms from now and then every 60,000 ms, waking the device if it is
			 // asleep.
			 long firstime = SystemClock.elapsedRealtime();
			 firstime += 15 * 1000; // 15秒
			 // 循环执行间隔时间为1分钟
			 alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 60 * 1000, pend);
		 }		 
	 }
	 /*
	   * stop notify alert
	  */	 
     public void stopNotifyAlert(){
    	 LogManager.d("stopNotifyAlert");
    	 AlarmManager alarms=(AlarmManager) getSystemService(ALARM_SERVICE); 
		 // Same receiver and request code as in startNotifyAlert, so cancel removes the alarm set
		 // there.
		 PendingIntent pend=PendingIntent.getBroadcast(this, 0, new
		 Intent(App.this,GetNoticeReceiver.class), 0);   		 
		 alarms.cancel(pend);
     }
}
