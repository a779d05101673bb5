/*
 * Shows one PK room as a web page, using the room id passed in the "roomID" extra. The top-right
 * button opens the rule page for the same room. Whenever the screen stops or is destroyed, the
 * page's stopmusic() script is called. The progress bar appears on each intercepted link and is
 * hidden when loading reaches 100.
 */
package com.evdazo.voc.module.rank;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.CustomWebViewClient;

public class PkDetailPage extends BaseActivity {

	private WebView pkWebDetail;
	private String viewUrl=Constants.getModuleInterfaceServer(null)+"pk/pkroom";//pk房间
	private String guizeUrl=Constants.getModuleInterfaceServer(null)+"pk/pkrule";
	private String roomId;
	private ProgressBar titleProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFrameContentView(R.layout.module_rank_pkdetailpage);

		// initView runs first, so the WebView and its clients, which use titleProgress, are ready
		// before the first load.
		initView();

		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			roomId=bundle.getString("roomID");
		}

		// Without extras or a "roomID" value, roomId stays null, and the query then reads
		// "pkroomid=null".
		viewUrl=viewUrl+"?pkroomid="+roomId;
		
		viewUrl=Engine.getUrlWithClientPar(viewUrl, screenWidth, screenHeight);
		pkWebDetail.loadUrl(viewUrl);

	}

	/**
	 * 初始化界面
	 */
	private void initView(){

		titleProgress= (ProgressBar) findViewById(R.id.top_progressbar);

		pkWebDetail=(WebView) findViewById(R.id.wv_pk_detail);
		pkWebDetail.getSettings().setSupportZoom(false);
		pkWebDetail.getSettings().setJavaScriptEnabled(true);
		pkWebDetail.setWebViewClient(new MyWebViewClient(this));
		pkWebDetail.setWebChromeClient(new MyWebChromeClient());

		tbSetBarTitleText("PK房间");
		tbShowButtonLeft(true);
		tbShowImageRight(true);
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_more);
		tbGetImageRight().setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_top_right:
				// The rule page gets client parameters first and the room id after, joined with
				// "&", on each tap from the plain rule URL.
				String url=Engine.getUrlWithClientPar(guizeUrl, screenWidth, screenHeight);
				url=url+"&pkroomid="+roomId;
				Engine.viewUrl(this, url, getString(R.string.rank_pk_guize));
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Calls the page's own stopmusic() function whenever the screen stops being visible.
			// Any exception is swallowed, so stopping never fails.
			pkWebDetail.loadUrl("javascript:stopmusic()");
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The same stop call runs again here, after super.onDestroy.
			pkWebDetail.loadUrl("javascript:stopmusic()");
		} catch (Exception e) {
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				titleProgress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class MyWebViewClient extends CustomWebViewClient {

		public MyWebViewClient(Activity context) {
			super(context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The progress bar is shown again for every link this client sees, before the base
			// client decides how to handle it.
			titleProgress.setVisibility(View.VISIBLE);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
