/*
 * Gives fragment-based screens a shared base. onCreate wires the back button and title when the
 * subclass has already set its layout. onResume and onPause report to StatService, and both the
 * back key and btn_exit go through exitActivity, which opens HomeUI first when the activity is
 * alone in its task. Messages use one toast built lazily, and tips delegate to
 * BaseActivity.checkTip.
 */
package com.evdazo.voc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.manager.Engine;

/**
 * The FragmentActivity twin of BaseActivity: the same title bar (btn_exit goes back through
 * exitActivity, the "title" extra fills content_tv_title), the same centered message toast and
 * the same one-time page tips.
 */
public class BaseFragmentActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Null until the first showMsg call, then kept for the life of the activity.
	 */
	private Toast mMessageToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses that set their layout before this call get the back button and title here.
		View btnBack = findViewById(R.id.btn_exit);
		// Layouts without btn_exit give null here, so screens without a title bar still work.
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitActivity();
				}
			});
		}
		TextView tvTitle = (TextView) findViewById(R.id.content_tv_title);
		// The title comes from the launching intent; when the extra is absent, the layout's own
		// text stays.
		String title = getIntent().getStringExtra("title");
		if (tvTitle != null && title != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	protected void onResume() {
		// Each resume report is paired with the StatService.onPause call in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Returns null when the layout has no btn_exit; the cast assumes that view is an ImageView.
	 */
	public ImageView tbGetButtonLeft() {
		return (ImageView) findViewById(R.id.btn_exit);
	}

	/**
	 * Both title bar methods do nothing when the layout has no title_bar; GONE in hideTitleBar
	 * also frees the bar's space.
	 */
	public void showTitleBar() {
		View bar = findViewById(R.id.title_bar);
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleBar() {
		View bar = findViewById(R.id.title_bar);
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	public void showMsg(int resId) {
		showMsg(getString(resId));
	}

	/**
	 * One toast is reused, as in BaseActivity, so rapid calls replace its text.
	 */
	public void showMsg(String msg) {
		if (mMessageToast == null) {
			mMessageToast = new Toast(this);
			// The framework_message layout must contain framework_message_tv, which every showMsg
			// call refills before showing.
			mMessageToast.setView(LayoutInflater.from(this).inflate(R.layout.framework_message, null));
			mMessageToast.setDuration(Toast.LENGTH_SHORT);
			mMessageToast.setGravity(Gravity.CENTER, 0, 0);
		}
		((TextView) mMessageToast.getView().findViewById(R.id.framework_message_tv)).setText(msg);
		mMessageToast.show();
	}

	/**
	 * Passes this activity to BaseActivity's static version, so both base classes follow one rule
	 * for tips.
	 */
	public void checkTip(int tipDialogId, String tag) {
		BaseActivity.checkTip(this, tipDialogId, tag);
	}

	/**
	 * Logged in means a non-empty Constants.userId, which Constants.InitValue reloads from
	 * preferences.
	 */
	protected boolean hasLogin() {
		return !TextUtils.isEmpty(Constants.userId);
	}

	public void hideInputMethod() {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * As in BaseActivity: the last activity of the app opens HomeUI before it finishes.
	 */
	protected void exitActivity() {
		// Engine.getActivityCount returns 0 when no task is reported, which also opens HomeUI;
		// with a count of 1 the user lands on home instead of leaving the app.
		if (Engine.getActivityCount(this) <= 1) {
			HomeUI.start(this, 1);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not finish a second
		// time after exitActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing here; subclasses that register the activity as a click listener override it.
	 */
	@Override
	public void onClick(View v) {
	}
}
