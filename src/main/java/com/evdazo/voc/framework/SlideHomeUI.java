/*
 * Hosts four content modules (news, video, audio, singer) beside a sliding menu, running each as a
 * child activity whose window view replaces the body container's content. A menu click disables
 * the picked item and swaps the body. An "ACTION_SLIDER" broadcast moves the menu, and Back either
 * finishes or reopens it. The receiver is registered in onCreate and unregistered in onDestroy,
 * and the news item is clicked at startup so a module shows from the start.
 */
package com.evdazo.voc.framework;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evdazo.voc.R;
import com.evdazo.voc.module.news.ArticleListUI;
import com.evdazo.voc.utils.view.SlidingMenuView;

/**
 * 
 * @name SlideHomeUI
 * @description 抽屉效果
 */
public class SlideHomeUI extends ActivityGroup implements View.OnClickListener{

    private SlidingMenuView slidingMenuView;
    private ViewGroup tabcontent;
    private BroadcastReceiver bReceiver;
    private View menuNews;
    private View menuVideo;
    private View menuAudio;
    private View menuSinger;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.framework_slide_home);
        super.onCreate(savedInstanceState);
        
        slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
        // The body container is looked up inside the sliding view; startNewActivity fills it.
        tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);

        IntentFilter filter = new IntentFilter("ACTION_SLIDER");
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getExtras();
                if ("ACTION_SLIDER".equals(intent.getAction())) {
                    // Screen 0 leads to hideMenu and any other screen to showMenu, so the
                    // broadcast's effect depends only on mCurrentScreen.
                    if (slidingMenuView.mCurrentScreen == 0) {
                        hideMenu(null);
                    } else {
                        showMenu(null);
                    }
                }
            }
        };
        registerReceiver(bReceiver, filter);
        
        menuNews = findViewById(R.id.sliding_menu_news);
        menuVideo = findViewById(R.id.sliding_menu_video);
        menuAudio = findViewById(R.id.sliding_menu_audio);
        menuSinger = findViewById(R.id.sliding_menu_singer);
        
        menuNews.setOnClickListener(menuClick);
        menuVideo.setOnClickListener(menuClick);
        menuAudio.setOnClickListener(menuClick);
        menuSinger.setOnClickListener(menuClick);
        
        // The programmatic click runs menuClick, which hides the menu, disables the news item and
        // loads ArticleListUI into the body.
        menuNews.performClick();

    }
    
    /**
     * Re-enables all four items, then disables only the clicked one, so the current module's item
     * can't be picked again while the others can. An id outside the four cases just hides the menu
     * and leaves every item enabled.
     */
    View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu(v);
            menuAudio.setEnabled(true);
            menuNews.setEnabled(true);
            menuVideo.setEnabled(true);
            menuSinger.setEnabled(true);
            switch (v.getId()) {
                case R.id.sliding_menu_news:{
                    menuNews.setEnabled(false);
                    startNewActivity(ArticleListUI.class, null);
                    break;
                }
                case R.id.sliding_menu_video:{
                    menuVideo.setEnabled(false);
                    startNewActivity(com.evdazo.voc.module.video.HomePage.class, null);
                    break;
                }
                case R.id.sliding_menu_audio:{
                    menuAudio.setEnabled(false);
                    startNewActivity(com.evdazo.voc.module.audio.HomePage.class, null);
                    break;
                }
                case R.id.sliding_menu_singer:{
                    menuSinger.setEnabled(false);
                    startNewActivity(com.evdazo.voc.module.singer.HomePage.class, null);
                    break;
                }  
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; without it the receiver would leak once the
        // activity is destroyed.
        unregisterReceiver(bReceiver);
    }
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // key events are swallowed while the menu is scrolling
        if (slidingMenuView.mTouchState == 1) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back on screen 0 closes the whole group; on any other screen it brings the menu
            // back. The event is consumed either way.
            if (slidingMenuView.mCurrentScreen == 0) {
                finish();
            } else {
                showMenu(null);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void hideMenu(View v) {
        slidingMenuView.scrollRight();
    }

    public void showMenu(View v) {
        slidingMenuView.scrollLeft();
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        
    }
    
    
    /**
     * A null intent is replaced by a fresh one. The child starts through the local activity
     * manager keyed by its class name, and removeAllViews drops the previous module's view so the
     * new decor view is the body's only child.
     */
    public void startNewActivity(Class<?> _classname, Intent _intent) {

        if (_intent == null) {
            _intent = new Intent();
        }
        _intent.setClass(this,_classname);
        Window window = getLocalActivityManager().startActivity(_classname.getName(), _intent);
        View v = window.getDecorView();
        tabcontent.removeAllViews();
        tabcontent.addView(v);
    }
}
