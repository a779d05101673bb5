/*
 * Shows one news article in a web view and lets the user share it, mark it as a favorite, change
 * its text size and bring back the toolbar with a tap. The article id and version name a cached
 * HTML file; if that file exists it is shown at once, and a fetch task always loads the article
 * detail, which builds and writes the HTML when there was no file. Text size comes from
 * preferences, and later changes arrive as a broadcast that is turned into a handler message and
 * then into a JavaScript call on the page. onCreate must run before onCreateView, because the
 * preferences manager it creates is read there.
 */
package com.evdazo.voc.module.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.CustomWebViewClient;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.view.TTWebView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to touches on the web view and passes them to a GestureDetector; only a single tap does
 * anything, and it shows the toolbar.
 */
public final class ArticleFragment extends Fragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private String tag = getClass().getName();
	/**
	 * Empty until newInstance or a restored state sets it; it is used in the cache file name, the
	 * fetch call and the favorite request.
	 */
	public String articleId = "";
	/**
	 * Combined with articleId both in the HTML file name and in the key of the cached detail file.
	 */
	private String version;
	TTWebView webView;
	/**
	 * Stays null until the fetch task returns a result, so share and favorite can run before it is
	 * set.
	 */
	public ArticleContentBean detail;
	/**
	 * Passed to setCollectImage so the activity updates the favorite icon for this page's
	 * position.
	 */
	private int index;
	/**
	 * Message codes for mHandler; only CHANGE_FONT changes any state.
	 */
	private static final int SHOW_PROGROSS_BAR = 1;
	private static final int HIDE_PROGROSS_BAR = 2;
	private static final int CHANGE_FONT = 3;
	
	/**
	 * Keys used by onSaveInstanceState and read back in onCreate, so the fields set in newInstance
	 * outlive recreation.
	 */
	private static final String CURR_ARTICLE_ID = "CURR_ARTICLE_ID";
	private static final String CURR_ARTICLE_VERSION = "CURR_ARTICLE_VERSION";
	private static final String CURR_ARTICLE_INDEX = "CURR_ARTICLE_INDEX";
	private static final String CURR_MODULE_TYPE = "CURR_MODULE_TYPE";
	
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, once for each view lifetime.
	 */
	private ChangeFontSizeReceiver receiver;
	private PreferencesManager manager = null;
	
	int moduleType = 0;
	
	private String imgPath = "";
	/**
	 * Last state set by setToolbarState; repeated calls with the same value are ignored.
	 */
	private boolean isShowToolBar = true;
	/**
	 * Set in onCreateView before getArticleContent runs; getArticleContent and setHtml both read
	 * it.
	 */
	String fileName = "";
	
    /**
     * Sets fields directly instead of using arguments; onSaveInstanceState copies them so they
     * survive recreation.
     */
    public static ArticleFragment newInstance(int index, String msgID, String version,int moduleType) {
    	ArticleFragment f = new ArticleFragment();
    	f.index = index;
    	f.articleId = msgID;
        f.version = version;
        f.moduleType = moduleType;
        
        LogManager.d("GG", "articleId = " + msgID +" version= "+version);
        
        return f;
    }
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Restores only when a saved state holds the id; otherwise the values from newInstance
		// stay.
		if (savedInstanceState != null && savedInstanceState.containsKey(CURR_ARTICLE_ID)) {
			articleId = savedInstanceState.getString(CURR_ARTICLE_ID);
			version = savedInstanceState.getString(CURR_ARTICLE_VERSION);
			index = savedInstanceState.getInt(CURR_ARTICLE_INDEX);
			moduleType = savedInstanceState.getInt(CURR_MODULE_TYPE);
		}
		manager = new PreferencesManager(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View articleView = initWebView(inflater);
		
		// The key depends on the module type; for example moduleType 3 reads
		// "ArticleA_3_fontsize", with level 2 when nothing is stored.
		fontSize = manager.getInt("ArticleA_" + moduleType + "_fontsize", 2);
		
		// 注册改变字体大小的广播接收器
    	receiver = new ChangeFontSizeReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("change_font_size");
    	// Every created view registers a new receiver, so onDestroyView must unregister it or it
    	// would leak.
    	getActivity().registerReceiver(receiver, filter);
		
		// For example, id "15" and version "2" give STORE_CACHE + "news_15_2.htm"; the same id and
		// version always reuse one file.
		fileName = new StringBuilder(Constants.STORE_CACHE).append("news_").append(articleId).append("_").append(version).append(".htm").toString();
		
		getArticleContent(articleId,version);
		return articleView;
	}
	
	/**
	 * Ignores the view and uses the same favorite toggle as the no-argument form.
	 */
	public void collectArticle(View v){
		collectArticle(); 
	}
	
	// 分享文章
	public void shareArticle() {
		if (detail == null) {
			showMessage("获取信息失败，请稍后再试");
			return;
		}
		// The shared text joins the app name, the article title and its wap URL.
		Engine.shareMsg(getActivity(), 
				"分享" + getActivity().getResources().getString(R.string.app_name) + ":" + detail.getTitle() + "," + detail.getWapUrl());
	}
	
	/** 当前页是否回到前一页 */
	public boolean goBack() {
		// Moves back through the web view's own history and returns true when it did; false means
		// the page has no history.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	private View initWebView(LayoutInflater inflater) {
		View articleView = inflater.inflate(R.layout.module_articleb_detail_page, null);
		webView = (TTWebView)articleView.findViewById(R.id.webView);
		
		WebSettings settings = webView.getSettings();
		
		// Uses cached resources even when they are stale and goes to the network only when nothing
		// is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// JavaScript must be on for resetFontSize, which calls changeFontSize inside the page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.setHapticFeedbackEnabled(false);
		
		// Every touch goes through onTouch and so into mGestureDector.
		webView.setOnTouchListener(this);
		
		Object obj = new Object() {  	

            public void clickOnAndroid() {
                         mHandler.post(new Runnable() {

                            public void run() {

                              
                            }

                        });
            }

        };  

		 // Makes the object reachable from page scripts under the name "demo".
		 webView.addJavascriptInterface(obj, "demo");
		
		return articleView;
	}
	
	private void getArticleContent(String msgId,String version){
		try{
			File f = new File(fileName);
			
			if(f.exists()){
				// The URL is the local-path prefix plus the file's full path.
				webView.loadUrl(StringUtil.getHtmlLocalPath()+ fileName);
				// the saved copy holds the size that it was saved with: the size now set is put on it once loaded
				webView.setWebViewClient(new CustomWebViewClient(getActivity()) {
					@Override
					public void onPageFinished(WebView view, String url) {
						resetFontSize(fontSize);
					}
				});
			}
			// the detail (title, collected, wap url) is loaded with the page cached too: share and collect read it
			final boolean cached = f.exists();
				// The detail fetch runs whether or not the page was cached, because the favorite
				// icon, share and collect need detail.
				mHandler.sendEmptyMessage(SHOW_PROGROSS_BAR);
				
				// The id must parse as an int; a NumberFormatException from parseInt is caught by
				// the outer catch, and then no fetch starts.
				new GetArticleContentTask().execute(new CallBack(){
					public void doCallBack(Object result) {
						try {
	        				// A null result means the fetch failed; the progress message is sent
	        				// in both branches.
	        				if(result != null){
	        					// With no cached file, setHtml is called with 2, which lets images
	        					// in.
	        					detail = (ArticleContentBean)result;
	        					
	        					((ArticleDetailUI)getActivity()).setCollectImage(index, detail.isCollected());
	        					if (!cached) setHtml(detail,2);
	        				} else {
	        					showMessage("网络异常，请检查网络");
	        				}
	        				
	        				mHandler.sendEmptyMessage(HIDE_PROGROSS_BAR);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getActivity(), Integer.valueOf(Integer.parseInt(msgId)),version);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the whole page from detail: each content item becomes a text block with class
	 * font_<fontSize>, plus an image block when isAllowPic is 2 and the item has an image URL; an
	 * empty or missing list gives a single placeholder line. The page is written to fileName and
	 * then loaded, so later visits take the cached branch of getArticleContent.
	 */
	public void setHtml(ArticleContentBean detail,int isAllowPic)
	{
		try {
			if (detail != null) {
				List<Content> contents = detail.getContent();
				String strContent = "";
				if (contents != null && contents.size() > 0) {
					for (int i = 0; i < contents.size(); i++) {
						String fileurl = contents.get(i).getImageUrl();
						String image = "";
						if (isAllowPic == 2 && !StringUtil.isNullOrEmpty(fileurl)) {
							// Encoding the URL keeps quotes in it from ending the href and src
							// attributes early.
							String encodedUrl = TextUtils.htmlEncode(fileurl);
							image = "<span class='photo_box'><a href ='" + encodedUrl + "'><img class='photo' src='" + encodedUrl + "'/></a></span>";
							image += "<div class='photo_des'>" + htmlText(contents.get(i).getImageDesc()) + "</div>";
						}

						strContent += StringUtil.getHtmlString(contents.get(i).getLetter(), "class='font_" + fontSize + "'") + image;
					}
				} else {
					strContent += StringUtil.getHtmlString("内容不存在或已被删除", "class='font_" + fontSize + "'");
				}

				// The style and strJs are embedded in the saved file, so changeFontSize exists in
				// cached copies too; the closing paragraph carries the same font class.
				String html = "<html><head>" + "<meta http-equiv=Content-Type content=\"text/html;charset=utf-8\">"
						+ "<style type='text/css'>" + style + "</style>" + strJs + "</head>" + "<body>" + "<div id='title_section'>"
						+ "<div id='title'>" + htmlText(detail.getTitle()) + "</div>" + "<div id='subtitle'>" + htmlText(detail.getAddTime()) + "</div>" + "</div>"
						+"<hr/><div id='body_section'>" + strContent + "<p class='font_" + fontSize +"'>　　(完)</p></div>" + "\t</body></html>";

				// Written before loading because the web view loads the file, not the string.
				FileUtils.writeFile(html, fileName, "utf-8");

				webView.loadUrl(StringUtil.getHtmlLocalPath() + fileName);
				// No font reset on finish here, because the page was just built with the current
				// fontSize.
				webView.setWebViewClient(new CustomWebViewClient(getActivity()));
			} else {
				showMessage("获取信息失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null value becomes the literal text "null"; other values are HTML-escaped, for example
	 * "a<b" becomes "a&lt;b".
	 */
	private static String htmlText(Object value) {
		return value == null ? "null" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Replaces the class of every p element with the given name, which removes any other classes
	 * those elements had.
	 */
	static final String strJs = "<script type='text/javascript'>" +
			"function changeFontSize(cssName) {" +
			"var allP = document.getElementsByTagName('p');" +
			"var elem;" +
			"for(var i=0; i<allP.length; i++){ " +
				"elem = allP[i];  " +
				"elem.className = cssName;" +
			"}" +
			"}" +
			"</script>";

	/**
	 * font_1 to font_4 map size levels to CSS; for example level 3 gives 14pt text on 20pt lines.
	 */
	static String style = "body{"+
	    "font-family:arial,sans-serif;"+
	    "margin: 0; padding: 0;padding-top:3pt;" +
	    "word-wrap: break-word;"+
	    "background-color:#efefef;}" +
	    "p{margin-top:0;margin-bottom:5pt}" +
	    "#title_section{padding-top:6pt; repeat-x scroll center bottom;-webkit-background-size:100% 1px;}" +
	    "#title{color:#000000;font-weight:bold;text-align:center;font-size:16pt;padding:0 10;}"+
	    "#subtitle{color:#9A9A9A;font-size:8pt;text-align:center;padding-top:3pt;padding-bottom:3pt;padding-right:8pt}"+
	    "hr{display: block;position: relative;"+
	    "padding:0;"+
	    "margin: 0px auto;"+
	    "width: 90%;"+
	    "clear: both;"+
	    "border: none;"+
	    "border-top: 1px solid #AAA;"+
	    "border-bottom: 1px solid #FFF;"+
	    "font-size: 1px;"+
	    "line-height: 0;"+
	    "overflow: visible;" +
	    "}" +
	    "#body_section{padding-left:8pt;padding-right:8pt;padding-top:3pt;padding-bottom:10px;color:#2F2F2F;font-size:12pt;line-height:16.5pt;}" +
	    "body.night #body_section{color:#2F2F2F;}" +
	    "#body_section.font_large{font-size:14pt;line-height:19pt;}" +
	    "#body_section.font_small{font-size:10pt;line-height:13.5pt;}" +
	    ".font_4{font-size:18pt;line-height:24pt;}" +
	    ".font_3{font-size:14pt;line-height:20pt;}" +
	    ".font_2{font-size:12pt;line-height:18pt;}" +
	    ".font_1{font-size:10pt;line-height:15pt;} " +
	    ".photo{max-width:98%; margin:5 0 5 0;background-size: 100%;background-color:#fcfcfc;padding:2px;} "+
	    ".photo_des{width:100%;font-size:10pt; color:#9A9A9A; text-align:center;} "+
	    ".photo_box{width:100%;margin-top:2px;margin-left:2px;overflow:hidden;display:block;border:none; text-align:center;}"+
	    "*{-webkit-touch-callout: none; -webkit-tap-highlight-color: rgba(0,0,0,0.15); /*-webkit-user-select: none; }@media screen and (-webkit-device-pixel-ratio: 2) {#title_section {"+
	    "repeat-x scroll center bottom;}"+
	    "body.night #title_section {repeat-x scroll center bottom;}"+
	    "    .image {"+
	    "max-width: 110px;"+
	    "max-height:110px"+
	    "}"+
	    "* html .image {"+
	    "width: expression(this.width > 110 ? 110 : true);"+
	    "height: expression(this.hetght> 110 ? 110 : true);"+
	    "}"+
	    "";
	
	/**
	 * Loaded from preferences in onCreateView and updated by resetFontSize; it is part of every
	 * generated class name.
	 */
	public int fontSize = 2;	// 当前显示字的大小,目前有1-4级

	//重新设置网页字的大小
	public void resetFontSize(int newFontSize){

		// Stored before the JavaScript call so that a later setHtml builds the page at this size.
		fontSize = newFontSize;
		
		// The call works only once a page with strJs has loaded; this is why the cached branch
		// applies it again in onPageFinished.
		if(webView != null)
			webView.loadUrl("javascript:changeFontSize('font_"+ newFontSize +"')");
		else
			showMessage("webview is null");
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString(CURR_ARTICLE_ID, articleId);
		outState.putString(CURR_ARTICLE_VERSION, version);
		outState.putInt(CURR_ARTICLE_INDEX, index);
		outState.putInt(CURR_MODULE_TYPE, moduleType);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Receives font messages from ChangeFontSizeReceiver; CHANGE_FONT reads "fontSize" from the
	 * broadcast extras, and getInt gives 0 when the key is missing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGROSS_BAR:
				break;
			case HIDE_PROGROSS_BAR:
				break;
			case CHANGE_FONT:
				Bundle b = msg.getData();
				fontSize = b.getInt("fontSize");
				LogManager.d("TT", "fontSize=" + fontSize);
				resetFontSize(fontSize);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Does nothing when the fragment has no activity, for example after it is detached.
	 */
	private void showMessage(String messageStr) {
		if (getActivity() != null) {
			((BaseFragmentActivity)getActivity()).showMsg(messageStr);
		}
	}
	
	/**
	 * Sends a request with the account id (getUserId is given "9999" as its argument), the article
	 * id and optype "2" to remove an article already collected or "1" to add it. On a true
	 * "result", the cached detail file is changed first; only if that works are the in-memory flag
	 * and the icon flipped.
	 */
	public void collectArticle(){
		JSONObject request = new JSONObject();

		try {
			
			request.put("accountid", manager.getUserId("9999"));
			request.put("msgid", articleId);

			if(detail.isCollected()){
				//已经收藏了，应该取消收藏 收藏类型：2
				request.put("optype", "2");
			}else{
				//没有收藏，应该添加收藏 收藏类型：1
				request.put("optype", "1");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogManager.d("GG", "收藏请求数据：" + request.toString());
		
		new ArticleCollectManageTask().execute(new CallBack(){
			public void doCallBack(Object result) {

				JSONObject jResult = (JSONObject)result;
				LogManager.d("GG", "收藏返回数据：" + String.valueOf(result));
				try {
					// getBoolean throws when "result" is missing; the catch below then shows the
					// failure message.
					if(jResult != null && jResult.getBoolean("result")){
						// Memory changes only after the cache file does, so the two stay in step
						// and a failed write leaves both as they were.
						if(changeCollectAttrInCache()){
							detail.setCollected(!detail.isCollected());
							
							if(detail.isCollected()){
								((ArticleDetailUI)getActivity()).collectImage.setImageResource(R.drawable.module_articleb_collect_btn_p);
								showMessage("成功添加收藏");
							}else{
								((ArticleDetailUI)getActivity()).collectImage.setImageResource(R.drawable.module_articleb_collect_btn_n);
								showMessage("取消收藏");
							}
						}else{
							showMessage("更改缓存失败");
						}
					}else{
						showMessage("操作失败");
					}
				} catch (Exception e) {
					showMessage("操作失败");
					e.printStackTrace();
				}
			}
        }, request);
	}
	
	/** 更改缓存文件中的收藏属性 */
	protected boolean changeCollectAttrInCache() {

		try {
			// The detail cache file is named by the MD5 of the detail request string, built from
			// the interface constant, the article id and the version.
			String fileName = new StringBuilder(Constants.TT_IMG_CACHE_FOLDE).append(StringUtil.toMD5(
					ArticleConstants.INTERFACE_GET_MESSAGE_DETAIL + "?MsgID=" + this.articleId + "?Version=" + this.version)).toString();

			File file = new File(fileName);

			// With no cached detail file this returns false, and the caller keeps the old favorite
			// state.
			if (file.exists()) {
				String json = FileUtils.readFile(fileName,"UTF-8");
				JSONObject jObject = new JSONObject(json);
				// Inverts the stored flag, which matches the inversion the caller applies to
				// detail next.
				jObject.put("isfavorites", !jObject.getBoolean("isfavorites"));
				
				LogManager.d("GG", "新闻内容" +  jObject.toString());
				FileUtils.writeFile(jObject.toString(), fileName,"UTF-8");
				
				return true;
			}else{
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Turns a font-size broadcast into a mHandler message whose data is the intent's extras.
	 */
	public class ChangeFontSizeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			LogManager.logSysInfo("receive " + action);

			Message message = new Message();
			message.setData(intent.getExtras());

			// 改变字体大小
			if ("change_font_size".equalsIgnoreCase(action)) {
				message.what = CHANGE_FONT;
			}

			mHandler.sendMessage(message);
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
	
	GestureDetector mGestureDector = new GestureDetector(this);
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDector.onTouchEvent(event);
		return false;		
	}
	
	
	/**
	 * Shows the bars at once but hides them after 200 ms; the delayed task reads isShowToolBar
	 * when it runs, so a show in the meantime is passed on. It does nothing when the fragment has
	 * no activity.
	 */
	private void setToolbarState(boolean isShow){
		if(isShowToolBar != isShow){
			isShowToolBar = isShow;
			
			if(getActivity() != null){
				
				if(isShow){
					((BaseFragmentActivity)getActivity()).showTitleBar();
					((ArticleDetailUI)getActivity()).setToolbarState(isShow);
				}else{
					new Handler().postDelayed(new Runnable() {
						public void run() {
							((BaseFragmentActivity)getActivity()).hideTitleBar();
							((ArticleDetailUI)getActivity()).setToolbarState(isShowToolBar);
						}
					}, 200);
				}				
			}	
		}
	}

	/**
	 * The gesture callbacks return false and consume nothing; only onSingleTapUp acts.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Any single tap shows the toolbar; in this file nothing ever asks to hide it.
		setToolbarState(true);
		return false;
	}

}
