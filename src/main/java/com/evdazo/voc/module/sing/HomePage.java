/*
 * Hosts three swipeable fragment pages in a ViewPager with matching tab labels and indicator
 * icons. The highlighted tab is kept in step with the current page whether the page changes by
 * tapping a tab or by swiping. The starting page comes from the "index" intent extra, and the sing
 * table is created in the database before the pages are built. Returning from a request-code-0
 * activity broadcasts an intent on success and always shows the third page.
 */
package com.evdazo.voc.module.sing;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.DataBaseHelper;

public class HomePage extends BaseFragmentActivity implements OnClickListener {

	public ViewPager mPager;
	private TextView diangeTv, yidianTv, zuopingTv;
	private ImageView icon1, icon2, icon3;

	
	public static final int hidetop = 123;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_sing_homepage);
		DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SingDatabase.createNewsTable(db, this);
		mPager = (ViewPager) findViewById(R.id.vPager);
		diangeTv = (TextView) findViewById(R.id.diange);
		yidianTv = (TextView) findViewById(R.id.yidian);
		zuopingTv = (TextView) findViewById(R.id.zuopin);

		icon1 = (ImageView) findViewById(R.id.icon1);
		icon2 = (ImageView) findViewById(R.id.icon2);
		icon3 = (ImageView) findViewById(R.id.icon3);

		// Tab layouts 0, 1 and 2 map to the same page indices that FragmentAdapter uses.
		findViewById(R.id.diangelayout).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.yidianlayout).setOnClickListener(new MyOnClickListener(1));
		findViewById(R.id.zuopinlayout).setOnClickListener(new MyOnClickListener(2));

		mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A missing extra defaults to page 0; a value outside 0 to 2 leaves every tab
		// unhighlighted below.
		int index = getIntent().getIntExtra("index", 0);
		mPager.setCurrentItem(index);

		switch (index) {
		case 0:
			diangeTv.setSelected(true);
			icon1.setVisibility(View.VISIBLE);
			break;
		case 1:
			yidianTv.setSelected(true);
			icon2.setVisibility(View.VISIBLE);
			break;
		case 2:
			zuopingTv.setSelected(true);
			icon3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// With three pages, a limit of 2 keeps every page's fragment alive whichever page is
		// showing.
		mPager.setOffscreenPageLimit(2);

		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.setAction("com.shidian.voiceofchina.uploadlist");
				sendBroadcast(intent);

			}
		}
		// Runs for any request code or result, so the user always comes back to the third page.
		mPager.setCurrentItem(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean hasLogin() {
		// Logged in means Constants.userId is non-empty; null or "" counts as logged out.
		return !TextUtils.isEmpty(Constants.userId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			exitActivity();
			break;

		}
	}

	@Override
	protected void exitActivity() {
		// When Engine counts only this activity, the home screen is started with 1 before
		// finishing; otherwise this activity simply finishes.
		if (Engine.getActivityCount(this) > 1) {
			finish();
		} else {
			HomeUI.start(this, 1);
			finish();
		}
	}

	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			// When the page actually changes, ViewPager also calls onPageSelected, which repeats
			// this highlighting and runs its tip checks.
			mPager.setCurrentItem(index);
			diangeTv.setSelected(false);
			yidianTv.setSelected(false);
			zuopingTv.setSelected(false);
			icon1.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			icon3.setVisibility(View.GONE);

			switch (index) {
			case 0:
				diangeTv.setSelected(true);
				icon1.setVisibility(View.VISIBLE);
				break;
			case 1:
				yidianTv.setSelected(true);
				icon2.setVisibility(View.VISIBLE);
				break;
			case 2:
				zuopingTv.setSelected(true);
				icon3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageSelected(int index) {
			// Every tab is cleared first, then only the one for the selected page is highlighted.
			diangeTv.setSelected(false);
			yidianTv.setSelected(false);
			zuopingTv.setSelected(false);
			icon1.setVisibility(View.GONE);
			icon2.setVisibility(View.GONE);
			icon3.setVisibility(View.GONE);
			switch (index) {
			case 0:
				diangeTv.setSelected(true);
				icon1.setVisibility(View.VISIBLE);
				break;
			case 1:
				yidianTv.setSelected(true);
				icon2.setVisibility(View.VISIBLE);
				// The page 1 tip is offered only when the local accompaniment list query returns
				// any entry; the tip layout and the fragment's simple class name go to checkTip.
				if (LocalListManager.getAccompanyListFromDB(getApplicationContext(), false, 10, 0).size() > 0) {
					checkTip(R.layout.module_sing_yidian_tip, YidianFragment.class.getSimpleName());
				}
				break;
			case 2:
				zuopingTv.setSelected(true);
				icon3.setVisibility(View.VISIBLE);
				// Likewise, the page 2 tip requires at least one work stored in the database.
				if (WorkDBManager.getAllWorkInDB(getApplicationContext()).size() > 0) {
					checkTip(R.layout.module_sing_zuopin_tip, ZuopinFragment.class.getSimpleName());
				}
				break;
			default:
				break;
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * A new fragment is built on each call; any position other than 0 or 1 gives
		 * ZuopinFragment.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				fragment = new DiangeFragment();
			} else if (position == 1) {
				fragment = new YidianFragment();
			} else {
				fragment = new ZuopinFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
