/*
 * Loads bitmaps off the UI thread and hands them back through CallBack on the thread that built
 * the loader. loadImage checks the memory cache, then the cache-directory copy keyed "pic" plus
 * the path hash, and only on a miss queues the path and wakes a worker. Workers take paths from
 * the shared queue, fetch http paths over the network or decode others as local files, store
 * results in both caches, and post them to handler. stopThread clears the run flag so workers
 * leave their loop.
 */
package com.evdazo.voc.piccache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片异步加载线程，可未列表加载等。
 * 
 */
public class AsyncImageLoader {

    private BitmapMemoryCache memoryCache;
    private BitmapSdcardCache sdcardCache;
    /**
     * Shared by all workers as the loop condition; only stopThread clears it.
     */
    private boolean runing = true;
    private boolean is_cache_sdcard = true;
    private Thread[] thread;
    public interface CallBack {
        /**
         * 回调接口。加载图尺完成后可通过此接口返回
         * 
         * @param url
         * @param bitmap
         */
        public void loaded(String url, Bitmap bitmap);
    }

    private CallBack callback;
    /**
     * FIFO queue of pending paths shared by addTask, removeAllTask and the workers, always
     * accessed under its own lock.
     */
    private ArrayList<String> threadList;
    private int size;// 要将图片转换的大小
    private int threadSize;

    /**
     * 
     * @param context
     *            上下文环境
     * @param cache_sdcard
     *            是否将数据存到sdcard
     * @param imgSize
     *            返回图片大小
     * @param threadSize
     *            线程数量
     * @param callback
     *            回调接口
     */
    public AsyncImageLoader(Context context, boolean cache_sdcard,
            int imgSize, int threadSize, CallBack callback) {
        memoryCache = new BitmapMemoryCache();
        sdcardCache = new BitmapSdcardCache(context);
        is_cache_sdcard = cache_sdcard;
        // A size of 0 falls back to 128, which is then passed to both the network and the file
        // decoder.
        if (imgSize != 0) {
            this.size = imgSize;
        } else {
            this.size = 128;
        }
        this.callback = callback;
        threadList = new ArrayList<String>();
        thread = new Thread[threadSize];
        for (int i = 0; i < threadSize; i++) {
            thread[i] = new Thread() {
                @Override
                public void run() {
                    while (runing) {
                        if (threadList.isEmpty()) {
                            // Every worker is an instance of the same anonymous class, so
                            // getClass() gives one shared monitor that loadImage and stopThread
                            // notify.
                            synchronized (getClass()) {
                                try {
                                    // The emptiness check is repeated inside the lock so a worker
                                    // does not sleep on a path queued between the outer check and
                                    // the wait.
                                    if (threadList.isEmpty()) {
                                        getClass().wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            String path = null;
                            synchronized (threadList) {
                                // Another worker may empty the queue between the isEmpty check and
                                // this lock; the exception is swallowed and path stays null.
                                try {
                                    path = threadList.get(0);
                                    threadList.remove(0);
                                } catch (IndexOutOfBoundsException e) {
                                }
                            }
                            // Paths of four characters or fewer are discarded with no callback.
                            if (path != null && path.length() > 4) {
                                Bitmap b = null;
                                // The prefix test also matches https; anything else is treated as
                                // a file path.
                                if (path.substring(0, 4).equals("http")) {
                                    try {
                                        b = PictureShowUtils.getImageUrl(
                                                path, size);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    b = PictureShowUtils.getImage(path, size);
                                }
                                // A failed load is not cached, so the same path is retried on the
                                // next loadImage call.
                                if (b != null) {
                                    memoryCache.putBitmap(path, b);
                                    if (is_cache_sdcard) {
                                        sdcardCache.putBitmap("pic"
                                                + path.hashCode(), b);
                                    }
                                }
                                // The message is sent even when b is null, so callers get loaded
                                // with a null bitmap on failure.
                                Message msg = handler
                                        .obtainMessage(0, b);
                                Bundle data = new Bundle();
                                data.putString("PATH", path);
                                msg.setData(data);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            };
            // Priority 2 is below Thread.NORM_PRIORITY, keeping decoding behind the UI thread.
            thread[i].setPriority(2);
            thread[i].start();
        }
        this.threadSize = threadSize;
    }

    /**
     * Field initialisers run before the constructor body, so handler already exists when the
     * workers start; the no-argument Handler binds to the constructing thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Bitmap b = (Bitmap) msg.obj;
                String path = msg.getData().getString("PATH");
                callback.loaded(path, b);
                break;

            default:
                break;
            }
        };
    };

    public void addTask(String path) {
        synchronized (threadList) {
            threadList.add(path);
        }
    }

    public void removeAllTask() {
        synchronized (threadList) {
            threadList.clear();
        }
    }

    /**
     * 
     * @param path
     *            路径
     * @return 假如存在就返回，并且刷新CACHE。假如不存在就先从线程中加载，然后返回null
     */
    public Bitmap loadImage(String path) {
        // A hit from either cache returns at once and never queues work; e.g. a path cached only
        // on disk is decoded synchronously here.
        Bitmap b = memoryCache.getBitmap(path);
        if (b == null) {
            b = sdcardCache.getBitmap("pic" + path.hashCode(),
                 size);
            if (b == null) {
                addTask(path);
                // The workers share one monitor, so a single notifyAll wakes every waiting worker.
                // It is sent whenever a path is queued.
                for (int i = 0; i < threadSize; i++) {
                    synchronized (thread[i].getClass()) {
                        thread[i].getClass().notifyAll();
                    }
                    break;
                }
                return null;
            }
            return b;
        } else {
            return b;
        }
    }

    public void stopThread() {
        runing = false;
        for (int i = 0; i < threadSize; i++) {
            // Only workers blocked in wait are notified; a busy worker exits after finishing its
            // current path.
            if (thread[i].getState() == Thread.State.WAITING) {
                synchronized (thread[i].getClass()) {
                    thread[i].getClass().notifyAll();
                }
            }
        }
    }
}
