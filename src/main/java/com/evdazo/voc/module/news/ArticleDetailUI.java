/*
 * Shows a swipeable pager of articles, one ArticleFragment per id/version pair from the launching
 * intent, and passes the toolbar actions (font size, collect, share, back) to the fragment on the
 * current page. That fragment is looked up by the tag "android:switcher:<pager id>:<current
 * item>", which is the tag FragmentPagerAdapter gives its fragments. The font size stays between 1
 * and 4. It is saved per module type and broadcast as "change_font_size" whenever setBtnState
 * runs. The collect icon is refreshed from the current fragment while pages scroll.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.HomePage;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;

import java.util.Arrays;
import java.util.List;

public class ArticleDetailUI extends BaseFragmentActivity implements
		View.OnClickListener {
	private String tag = getClass().getName();
	ImageView btnLarge;
	ImageView btnSmall;
	public ImageView collectImage;
	ArticleFragmentAdapter articleFragmentAdapter;
	public InputMethodManager imm;

	/**
	 * Replaced in onCreate by the intent's "module_type" (7 if absent); it is part of the
	 * font-size preference key and is passed to every fragment.
	 */
	int moduleType = 0;
	/**
	 * Kept in the range 1..4 by enLargeFont and enSmallFont; 2 is the default when nothing is
	 * saved.
	 */
	private int fontSize = 2;
	private int startPosition = 0;
	private String[] articleIdArray = null;
	private String[] versionArray = null;
	private List<String> articleIdList = null;
	private List<String> versionList = null;

	PreferencesManager manager = null;
	/**
	 * Lets the first setBtnState call, made from onCreate, skip showChangeFontState; every later
	 * call runs it.
	 */
	private boolean isFirstIn = true;

	private ViewPager mPager;

	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	private boolean areButtonsShowing = false;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton, composerButtonsShowHideButtonIcon, composerButtonSleep, composerButtonThought, composerButtonMusic, composerButtonPlace, composerButtonPeople;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_articleb_detail);
		manager = new PreferencesManager(getApplicationContext());
		btnLarge = (ImageView) findViewById(R.id.enlarge_btn);
		btnSmall = (ImageView) findViewById(R.id.ensmall_btn);
		// With no "module_type" extra, the preference key becomes "ArticleA_7_fontsize".
		moduleType = getIntent().getIntExtra("module_type", 7);
		startPosition = getIntent().getIntExtra("position", 0);
		// For module type 3 this reads "ArticleA_3_fontsize" and falls back to 2.
		fontSize = manager.getInt("ArticleA_" + moduleType + "_fontsize", 2);
		LogManager.d("TT", "============ " + fontSize);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		articleIdArray = getIntent().getStringArrayExtra("articleIdArray");
		versionArray = getIntent().getStringArrayExtra("versionArray");
		// Both arrays must be present in the intent, and versionArray needs at least as many
		// entries as articleIdArray, because getItem indexes both lists by the same position.
		articleIdList = Arrays.asList(articleIdArray);
		versionList = Arrays.asList(versionArray);

		// Besides setting the buttons, this writes the size back to preferences and broadcasts it,
		// which happens even when nothing changed.
		setBtnState(fontSize);
		collectImage = (ImageView) findViewById(R.id.collect_btn);
		mPager = (ViewPager) findViewById(R.id.vPager);
		articleFragmentAdapter = new ArticleFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(articleFragmentAdapter);
		// The listener is attached only after this jump, so the move to startPosition is not
		// reported to it.
		mPager.setCurrentItem(startPosition);
		mPager.setOnPageChangeListener(new ArticlePageChangeListener());
		findViewById(R.id.content_title_img).setVisibility(View.VISIBLE);
		findViewById(R.id.content_title_img).setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogManager.d("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	private void setUpViews() {
	}

	private void registerComposerButtonListeners() {
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				toggleComposerButtons();
			}
		});
	}

	private void toggleComposerButtons() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * 增大字体
	 */
	public void enLargeFont(View v) {
		try {
			// Example: from 3 the size becomes 4, the visible fragment is resized, and setBtnState
			// disables the enlarge button; at 4 only the button states are set.
			if (fontSize != 4) {
				fontSize += 1;
				// Gets the fragment on the current page through the adapter's tag scheme; the
				// resize applies to that page only, while other pages receive the broadcast sent
				// by setBtnState.
				Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
				((ArticleFragment) fragement).resetFontSize(fontSize);
				setBtnState(fontSize);
			} else {
				btnLarge.setEnabled(false);
				btnLarge.setImageResource(R.drawable.module_articleb_large_forbid_btn);
				btnSmall.setEnabled(true);
				btnSmall.setImageResource(R.drawable.module_articleb_ensmall_btn);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缩小字体
	 */
	public void enSmallFont(View v) {
		try {
			// Mirror of enLargeFont with the lower bound 1: from 2 the size drops to 1 and the
			// shrink button is disabled.
			if (fontSize != 1) {
				fontSize -= 1;
				Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
				((ArticleFragment) fragement).resetFontSize(fontSize);
				setBtnState(fontSize);
			} else {
				btnLarge.setEnabled(true);
				btnLarge.setImageResource(R.drawable.module_articleb_enlarge_btn);
				btnSmall.setEnabled(false);
				btnSmall.setImageResource(R.drawable.module_articleb_small_forbid_btn);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the size in the field and in preferences, enables each button unless its bound (1 or
	 * 4) is reached, and broadcasts the new size.
	 */
	private void setBtnState(int fontsize) {
		try {
			fontSize = fontsize;
			manager.savePreference("ArticleA_" + moduleType + "_fontsize", fontSize);
			LogManager.d("TT", "存起来的fontsize = " + fontSize);
			if (fontsize <= 1) {
				btnSmall.setEnabled(false);
				btnSmall.setImageResource(R.drawable.module_articleb_small_forbid_btn);
			} else {
				btnSmall.setImageResource(R.drawable.module_articleb_ensmall_btn);
				btnSmall.setEnabled(true);
			}

			if (fontsize >= 4) {
				btnLarge.setImageResource(R.drawable.module_articleb_large_forbid_btn);
				btnLarge.setEnabled(false);
			} else {
				btnLarge.setEnabled(true);
				btnLarge.setImageResource(R.drawable.module_articleb_enlarge_btn);
			}
			if (isFirstIn) {
				isFirstIn = false;
			} else {
				showChangeFontState(fontsize);
			}
			Intent intent = new Intent("change_font_size");
			intent.putExtra("fontSize", fontSize);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showChangeFontState(int fontsize) {
		switch (fontsize) {
		default:
			break;
		}
	}

	/**
	 * 收藏
	 */
	public void collectArticle(View v) {
		Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
		((ArticleFragment) fragement).collectArticle();
	}

	/**
	 * 分享
	 */
	public void shareArticle(View v) {
		Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
		((ArticleFragment) fragement).shareArticle();
	}

	/**
	 * 如果web可以后退，返回true，否则返回false
	 *
	 */
	public boolean goBack() {
		// Reports whether the current page's fragment handled a back step; onKeyDown relies on
		// this.
		Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
		return ((ArticleFragment) fragement).goBack();
	}

	public void setToolbarState(boolean isShow) {
		// 8 is the value of View.GONE, so the bottom bar is hidden whatever isShow is.
		findViewById(R.id.bottom_layout).setVisibility(8);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when the current fragment could go back; otherwise the
		// default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && goBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ArticleFragmentAdapter extends FragmentPagerAdapter {

		public ArticleFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public ArticleFragment getItem(int position) {
			// Creates the page for a position from the id and version at the same index plus the
			// module type.
			return ArticleFragment.newInstance(position, articleIdList.get(position), versionList.get(position), moduleType);
		}

		@Override
		public int getCount() {
			return articleIdList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles.
			return "";
		}
	}

	public void setCollectImage(int index, boolean isCollect) {
		try {
			// Only the current page may change the icon, so reports from neighbouring pages that
			// ViewPager keeps alive leave it alone.
			if (mPager.getCurrentItem() == index) {
				if (isCollect) {
					collectImage.setImageResource(R.drawable.module_articleb_collect_btn_p);
				} else {
					collectImage.setImageResource(R.drawable.module_articleb_collect_btn_n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ArticlePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				// Runs on every scroll callback. Any exception, such as the fragment or its detail
				// not existing yet, is caught and leaves the icon unchanged.
				Fragment fragement = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mPager.getId() + ":" + mPager.getCurrentItem());
				if (((ArticleFragment) fragement).detail.isCollected()) {
					collectImage.setImageResource(R.drawable.module_articleb_collect_btn_p);
				} else {
					collectImage.setImageResource(R.drawable.module_articleb_collect_btn_n);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_img:
			// Tapping the title image opens HomePage.
			startActivity(new Intent(this, HomePage.class));
			break;
		default:
			break;
		}
	}

}
