/*
 * Shows the paged comment list for one work, whose id arrives as the "worksId" intent extra, and
 * posts new comments or floor replies from the bottom input box. Pull-to-refresh and the list
 * footer both fetch pages through getCommentFormService, and setCommentsToUI appends each parsed
 * page while advancing startIndex. Posting goes through addComment, whose HTTP callbacks send
 * messages to mHandle; mHandle shows or dismisses the progress dialog, reports the outcome and
 * triggers a fresh refresh after a success. Reply state (floor and CommentId) is set from outside
 * through the public setters, after which a FLOOR_ONCLICK message shows the reply banner.
 */
package com.evdazo.voc.module.user;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.SingConstants;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentPage extends BaseActivity {
	
	/** 评论成功 **/
	private static final int ADD_COMMENT_SUCCESS = 2;
	/** 评论失败 **/
	private static final int ADD_COMMENT_FAIL = 3;
	/** 评论中 **/
	private static final int COMMENTING = 4;
	/** 评论楼层点击回复：**/
	static final int FLOOR_ONCLICK = 6;
	
	PreferencesManager manager = null;
	private String worksId;
	
	/**
	 * Comments requested per page; sent as "size" with every list request.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * One-based page number of the next page to fetch: reset to 1 on refresh and raised by one
	 * after each page parses successfully, so after the first page a footer click asks for page 2.
	 */
	private int startIndex = 1;
	/**
	 * True while a pull-to-refresh is in progress; onFinish callbacks check it so the refresh
	 * header is closed once and then cleared.
	 */
	private boolean isRefreshing = false;
	/**
	 * Created when COMMENTING is handled and dismissed on success or failure, so those two cases
	 * rely on COMMENTING having been handled first.
	 */
	private ProgressDialog delLoadingDialog = null;
	
	private TTListView mListView;
	private PullToRefreshListView mPullToRefresh;
	private CommentAdapter adapter ;
	private List<CommentBean> commentList;
	
	private View footerLayout, loadProgressBar;
	/**评论内容输入框**/
	private EditText etContent;
	/**楼层回复**/
	private TextView replay;
	private ImageView replayIcon;
	
	/**楼层ID**/
	private String CommentId;
	/**回复的楼层**/
	private String floor; 
	private boolean isFloor;
	
	
	public String getFloor() {
		return floor;
	}

	public String getCommentId() {
		return CommentId;
	}

	/**
	 * Public so code outside this class can choose the comment being replied to; addComment sends
	 * it as "parentid" whenever floor is non-null.
	 */
	public void setCommentId(String commentId) {
		CommentId = commentId;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}

	/** 两次提交的时间间隔 **/
	private long lastTime;

	/**
	 * Runs on the thread that creates the activity, so the HTTP callbacks post here instead of
	 * touching views themselves.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_COMMENT_SUCCESS: {// 发表评论 
				try {
					// Starts the 30-second cooldown that the submit button checks; only a
					// successful post sets it.
					lastTime = System.currentTimeMillis();
					String description = (String) msg.obj;
					System.out.println("commentpage...isReward="+description);
					if (!StringUtil.isNullOrEmpty(description)) {
						showMsg(description);
					} else {
						showMsg(getString(R.string.comment_success));
					}
					// Notifies listeners of the "sing.playactivity.addcommend" action that a
					// comment was added.
					delLoadingDialog.dismiss();

					CommentPage.this
							.sendBroadcast(new Intent("sing.playactivity.addcommend"));
					
					// Waits 200 ms, then reloads from page 1 so the new comment appears, and
					// resets the input and reply banner to top-level mode.
					mHandle.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPullToRefresh.setRefreshing();
							mPullToRefresh.getOnRefreshListener()
									.onRefresh();
							isRefreshing = true;
							// 将commentContent清空
							etContent.setText("");
							floor = getFloor(); // 将floor置空
							floor=null;
							isFloor = false;
							replay.setVisibility(View.GONE);
							replayIcon.setVisibility(View.GONE);

						}
					}, 200);
				
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case ADD_COMMENT_FAIL: // 评论失败
				showMsg("发表评论失败！");
				delLoadingDialog.dismiss();
				break;
			case COMMENTING: // 评论中
				// The dialog is created with the commenting string and the flag true.
				delLoadingDialog = onCreateDialogByResId(
						R.string.commenting, true);
				delLoadingDialog.show();
				break;
			case FLOOR_ONCLICK:  //楼层被点击时，处理文本
				try {
					// Floor is read as set by setFloor; the banner appears for any value other
					// than "", so the caller must set floor before sending this message.
					floor = getFloor();
					if (!("".equals(floor))) {
						replay.setVisibility(View.VISIBLE);
						replayIcon.setVisibility(View.VISIBLE);
						String text = "回复给"+floor+"楼";
						replay.setText(text);
						isFloor = true;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};

	/**
	 * 设置标题栏及提交按钮
	 */
	public void setTopBarAndAction() {
		try {
			tbSetBarTitleText("评  论");
			tbShowButtonLeft(true);
			tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_subbmit);
			tbShowImageRight(true);
			tbGetImageRight().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasLogin()) {
						// The text is trimmed, so input made only of spaces counts as empty and is
						// rejected.
						String commentContenttemp = etContent.getText().toString().trim();
						if (("").equals(commentContenttemp)) {
							showMsg("请输入评论内容");
						} else {
							// 两次提交评论的时间间隔要在30s之上，否则将提交不成功;
							if ((System.currentTimeMillis() - 30000) < lastTime) {
								// Shown while less than 30 s have passed since the last successful
								// post: with lastTime 100000 and now 120000, 120000 − 30000 =
								// 90000 < 100000, so the post is refused.
								showMsg("亲~别着急，慢慢来，稍微休息休息哈！");
							} else {
								addComment(commentContenttemp);
							}
						}
					}else {
						// Posting requires login; users who are not logged in are sent to
						// LoginActivity and nothing is submitted.
						startActivity(new Intent(CommentPage.this,
								LoginActivity.class));
					}
	
				}
	
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, which read views from it.
		setFrameContentView(R.layout.module_user_comment);
		setTopBarAndAction();

		manager = new PreferencesManager(CommentPage.this);
		commentList = new ArrayList<CommentBean>();
		worksId = getIntent().getStringExtra("worksId");

		//pull_refresh_list
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_comment);
		mListView = mPullToRefresh.getRefreshableView();

		View footerView = LayoutInflater.from(this).inflate(R.layout.module_articleb_list_footer, null);
		// The footer is added as not selectable, so only its inner content view, which has its own
		// click listener, reacts to taps.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		etContent = (EditText) findViewById(R.id.et_content);
		replay = (TextView) findViewById(R.id.tv_replay_floor);
		replayIcon = (ImageView) findViewById(R.id.iv_replay_icon);
		replayIcon.setOnClickListener(CommentPage.this);
		adapter = new CommentAdapter(CommentPage.this);

		mListView.setAdapter(adapter);
		// 下拉刷新上拉加载更多
		mPullToRefresh();
		// 开始刷新
		postDelayed();

		// Called after all views and listeners are set up, at the end of onCreate.
		super.onCreate(savedInstanceState);
	}
	
	
	private void mPullToRefresh() {
		// A refresh always restarts from page 1 with an empty list, throwing away any pages loaded
		// before.
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPullToRefresh.setLastUpdatedLabel(DateUtils
						.formatDateTime(getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				isRefreshing = true;
				commentList.clear();
				// The adapter's list is cleared as well, so it shows nothing even if it keeps its
				// own list rather than commentList.
				adapter.getCommentList().clear();
				adapter.notifyDataSetChanged();
				startIndex = 1;
				getCommentFormService(startIndex);
			}
		});
	}

	private void postDelayed() {
		// The first load is deferred by 200 ms and calls the listener directly, so the first page
		// is requested after onCreate returns.
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
	}
	
	/**
	 * 从服务器请求数据
	 * @param startIndex 起始序号
	 */
	private void getCommentFormService(int startIndex){
		try {
			// Comments are requested newest first ("desc"), PAGESIZE at a time, for the current
			// worksId.
			ContentValues request = new ContentValues();
			// 作品ID：worksId
			request.put("worksid", worksId);
			request.put("size", PAGESIZE);
			request.put("pageindex", startIndex);
			request.put("ordertype", "desc");
			ResponseJsonClient.post(SingConstants.GET_COMMENT_LIST , request, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							setCommentsToUI(response);
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							// Also closes the refresh header when the request fails, since
							// onFinish follows both outcomes.
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							// Re-enables the footer that onClick disabled, so only one "load more"
							// request is in flight at a time.
							footerLayout.setEnabled(true);
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							if (errorResponse != null) {
								try {
									String error = errorResponse.getString("notice");
									if (!StringUtil.isNullOrEmpty(error)) {
										showMsg(error);
									}
								} catch (Exception ee) {
									e.printStackTrace();
								}
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置评论到UI
	 * 
	 * @param response
	 */	
	private void setCommentsToUI(JSONObject response) {
		try {
			// A null result means the response could not be parsed; a result that is not
			// successful only logs its notice, leaving list and page index unchanged.
			CommentManager.Result result = new CommentManager().parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else {
				if (result.isSucceed()) {
					startIndex += 1;
					commentList.addAll(result.getCommentList());
					// The whole accumulated list is handed back to the adapter after appending, so
					// pages add up instead of replacing each other.
					adapter.setCommentList(commentList);
					adapter.notifyDataSetChanged();
					// The footer stays visible only while the server reports more pages.
					showHasMore(result.isHasMore());
				} else {
					LogUtil.d(result.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param comment
	 *            评论内容
	 */
	private void addComment( String comment) {
	
		// Only a null floor makes a top-level comment; any other value, including an empty string,
		// is sent as a reply to CommentId.
		floor = getFloor();
	
		ContentValues request = new ContentValues();
		request.put("accountid", Constants.userId);
		request.put("worksid", worksId);
		if(floor == null){
			request.put("replytitle", "");
			// Top-level comments carry an empty replytitle and parentid 0.
			request.put("parentid", 0);
		}else{
			request.put("replytitle", "回复给" +floor+ "楼：");
			request.put("parentid", getCommentId());
		}
					
		request.put("content", comment);
		ResponseJsonClient.post(SingConstants.ADD_COMMENT , request, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Shows the progress dialog through mHandle before the request is sent.
						mHandle.sendEmptyMessage(COMMENTING); // 评论中...
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.d("response:" + response.toString());
						dealAddCommentResult(response);
						super.onSuccess(response);
					}

					@Override
					public void onFinish() {
						if (isRefreshing) {
							mPullToRefresh.onRefreshComplete();
							isRefreshing = false;
						}
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (errorResponse != null) {
							try {
								String error = errorResponse.getString("notice");
								if (!StringUtil.isNullOrEmpty(error)) {
									showMsg(error);
								}
							} catch (Exception ee) {
								e.printStackTrace();
							}
						}
						// Any transport or server error ends in ADD_COMMENT_FAIL, which also
						// dismisses the dialog.
						mHandle.sendEmptyMessage(ADD_COMMENT_FAIL);
						super.onFailure(e, errorResponse);
					}
				});
	}

	
	protected void dealAddCommentResult(JSONObject result) {
		try {
			// Success needs a boolean "result" that is true; if that key is missing, getBoolean
			// throws, the catch swallows it and no message is sent, so the dialog stays open.
			if (result != null && result.getBoolean("result")) {
				// optString yields "" when "description" is absent, so the handler then falls back
				// to the default success text.
				String description = result.optString("description");
				Message message = Message.obtain();
				message.what = ADD_COMMENT_SUCCESS;
				message.obj = description;
				mHandle.sendMessage(message);
			} else {
				mHandle.sendEmptyMessage(ADD_COMMENT_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer_content:
			// Disabled until the request's onFinish, so repeated taps cannot ask for the same page
			// twice.
			footerLayout.setEnabled(false);
			getCommentFormService(startIndex);
			break;

		case R.id.iv_replay_icon: // 取消回复：动态回复部分将会消失
			// Cancels reply mode: clears the text, drops floor back to null so the next post is
			// top-level, and hides the banner and icon.
			try {
				etContent.setText("");
				floor = getFloor();
				floor = null; 
				isFloor = false;
				replay.setVisibility(View.GONE);
				replayIcon.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Every click is also passed on to BaseActivity, including ids not handled here.
		super.onClick(v);
	}
	
	/**
	 * 是否显示加载更多
	 * @param hasMore
	 */
	private void showHasMore(boolean hasMore) {
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		// The loading indicator is hidden after each page, whether or not more pages remain.
		loadProgressBar.setVisibility(View.GONE);
	}

}
