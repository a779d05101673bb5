/*
 * Shows the comment list for one article, identified by the msgID intent extra, and lets the user
 * post a comment or a reply to a numbered floor. The network work runs in
 * GetArticleCommentFromServerTask and GetArticleAddCommentFromServerTask. Their callbacks turn
 * results into messages for mHandle, and handleMessage makes most of the list, dialog and footer
 * changes. A pull to refresh, also fired automatically 200 ms after onCreate, reloads the newest
 * page of 10. The footer's click loads the page after the smallest comment id shown and appends
 * it. Reply state (floor, parentID) comes from the public setters plus a FLOOR_ONCLICK message,
 * and is cleared after a successful post or a tap on the reply icon.
 */
package com.evdazo.voc.module.news;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;

import java.util.List;

import org.json.JSONObject;

public class ArticleCommentUI extends BaseActivity {
	/**
	 * Sent as size in both the first-page request and the load-more request.
	 */
	private static final int NEWS_COMMENT_PAGE_SIZE = 10;
	/**
	 * Message codes handled by mHandle; FLOOR_ONCLICK is package-visible so other classes in this
	 * package can send it, while the rest are sent only from inside this activity.
	 */
	private static final int GET_NEWS_COMMENT_MSG = 1;
	private static final int ADD_COMMENT_SUCCESS = 2;
	private static final int ADD_COMMENT_FAIL = 3;
	private static final int COMMENTING = 4;
	private static final int LOAD_MORE = 5;
	static final int FLOOR_ONCLICK = 6;

	private List<ArticleCommentBean> comments;
	/**
	 * Smallest comment id currently in the adapter, computed by loadMore and sent as sinceid; it
	 * stays 0 until a non-empty list has been scanned.
	 */
	private int curMinCommentId;
	private String msgID;
	private PullToRefreshListView mPullToRefresh;
	private TTListView mListView;
	private Button btn_top_right;
	private EditText content_et;
	/**
	 * parentID is sent as parentid when replying; addComment ignores it whenever floor is null.
	 */
	private String parentID;
	private View btnExit;
	PreferencesManager preferences = null;
	private TextView replay;
	private ImageView replayIcon;
	/**
	 * Floor number of the comment being replied to; null means the next post is a top-level
	 * comment.
	 */
	private String floor;
	private boolean isFloor;
	/**
	 * Created by the COMMENTING message and dismissed by ADD_COMMENT_SUCCESS or ADD_COMMENT_FAIL.
	 */
	private ProgressDialog delLoadingDialog = null;
	private View footerLayout;
	private View loadProgressBar;
	/**
	 * True from the start of a refresh until GET_NEWS_COMMENT_MSG calls onRefreshComplete, so
	 * load-more results never end the pull animation.
	 */
	private boolean isRefreshing = false;
	/**
	 * Decides whether the load-more footer is shown after each page is applied.
	 */
	private boolean hasMore;
	private ArticleCommentAdapter commentAdapter;

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * Lets other code post FLOOR_ONCLICK; setFloor must be called before posting, because the
	 * handler reads the floor through getFloor.
	 */
	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}

	/**
	 * 顶部发表工具栏
	 */
	public void setTopBarAndAction() {
		// A whitespace-only comment trims to empty, so it shakes the input field and shows a
		// prompt instead of posting; anything else goes to addComment.
		try {
			btn_top_right = (Button) findViewById(R.id.btn_top_right);
			btn_top_right.setVisibility(View.VISIBLE);
			btn_top_right.setText("发表");
			btn_top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String comment = content_et.getText().toString().trim();
					if ("".equals(comment)) {
						Animation an = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.shake);
						an.setDuration(2000);
						content_et.setAnimation(an);
						showMsg("请输入评论内容");
					} else {
						addComment(comment);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_articleb_comment);
		tbSetBarTitleText("评  论");

		msgID = getIntent().getStringExtra("msgID");

		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.comment_lv);
		mListView = (TTListView) mPullToRefresh.getRefreshableView();
		// 添加 footer
		View footerView = LayoutInflater.from(this).inflate(R.layout.module_articleb_list_footer, null);
		// The footer is added as not selectable so it does not behave like a comment row; its
		// content view routes clicks to onClick, which calls loadMore.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		preferences = new PreferencesManager(getApplicationContext());
		content_et = (EditText) findViewById(R.id.comment_content);
		btnExit = findViewById(R.id.btn_exit);
		replay = (TextView) findViewById(R.id.comment_replay);
		replayIcon = (ImageView) findViewById(R.id.comment_replayIcon);
		replayIcon.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		commentAdapter = new ArticleCommentAdapter(this);
		setTopBarAndAction();
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 刷新事件
						mPullToRefresh.setLastUpdatedLabel(DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						// Set before the request so that the handler knows to end the pull
						// animation when the result arrives.
						isRefreshing = true;
						getCommentFormService();
					}
				});
		// Loads the first page without the user pulling, by showing the refresh state and invoking
		// the listener directly after 200 ms.
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so task callbacks
	 * can send results here and the view changes in handleMessage run on the UI thread.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NEWS_COMMENT_MSG:
				try {
					int count = msg.getData().getInt("count");
					// A count of -2 means the task returned null and 0 means an empty page; each
					// only shows a toast, and the list update below needs count > 0, so a failed
					// or empty refresh keeps the current list.
					switch (count) {
					case -1:
						showMsg("服务器繁忙");
						break;
					case -2:
						showMsg("更新失败");
						break;
					case 0:
						showMsg("没有新的评论");
						break;
					}
					comments = (List<ArticleCommentBean>) msg.obj;

					if (comments != null) {
						// hasMore ends up taken from the last bean in the page.
						for (ArticleCommentBean bean : comments) {
							hasMore = bean.getHasMore();
						}
					}

					if (count > 0 && comments != null && comments.size() >= 0) {

						setComments(comments,hasMore);
					}
					// The pull animation ends for every refresh result, successful or not.
					if (isRefreshing) {
						mPullToRefresh.onRefreshComplete();
						isRefreshing = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_COMMENT_SUCCESS:
				try {
					showMsg("发表评论成功！");
					// COMMENTING has already created this dialog, because addComment queues that
					// message before starting the task whose result leads here.
					delLoadingDialog.dismiss();
					// After 200 ms the newest page is reloaded so the new comment appears, and the
					// input and reply state are reset so the next post is top-level.
					mHandle.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefresh.setRefreshing();
							mPullToRefresh.getOnRefreshListener().onRefresh();
							isRefreshing = true;
							content_et.setText("");
							floor = getFloor();
							floor = null;
							isFloor = false;
							replay.setVisibility(View.GONE);
							replayIcon.setVisibility(View.GONE);
						}
					}, 200);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_COMMENT_FAIL:
				showMsg("发表评论失败！");
				delLoadingDialog.dismiss();
				break;
			case COMMENTING:
				delLoadingDialog = onCreateDialogByResId(R.string.commenting,
						true);
				delLoadingDialog.show();
				break;
			case LOAD_MORE:
				try {
					comments = (List<ArticleCommentBean>) msg.obj;
					for (ArticleCommentBean bean : comments) {
						hasMore = bean.getHasMore();
					}
					if (comments != null && comments.size() > 0) {
						addMoreCommentsToList(comments,hasMore);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FLOOR_ONCLICK:
				try {
					// An empty floor leaves the reply bar hidden and isFloor unchanged.
					floor = getFloor();

					if (!"".equals(floor)) {
						replay.setVisibility(View.VISIBLE);
						replayIcon.setVisibility(View.VISIBLE);
					} else {
						return;
					}

					String content = "回复给" + floor + "楼";
					replay.setText(content);
					isFloor = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Requests the newest page: sinceid 0 with descending order and NEWS_COMMENT_PAGE_SIZE items.
	 */
	private void getCommentFormService() {

		try {
			JSONObject request = new JSONObject();
			try {
				request.put("msgid", msgID);
				request.put("accountid", preferences.getUserId("9999"));
				request.put("size", NEWS_COMMENT_PAGE_SIZE);
				request.put("sinceid", "0");
				request.put("ordertype", "desc");
			} catch (Exception e) {
				e.printStackTrace();
			}

			GetArticleCommentFromServerTask task = new GetArticleCommentFromServerTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					Message m = Message.obtain();
					Bundle data = new Bundle();
					if (result != null) {
						// The page size is sent as count, or -2 for a null result, so the handler
						// can tell a failure from an empty page.
						data.putInt("count",((List<ArticleCommentBean>) result).size());
					} else {
						data.putInt("count", -2);
					}
					m.setData(data);
					m.what = GET_NEWS_COMMENT_MSG;
					m.obj = result;
					mHandle.sendMessage(m);
				}
			}, this, request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addComment(String comment) {
		try {
			floor = getFloor();
			// the parent is the comment of the floor replied to (set with the floor), none without a floor
			parentID = floor == null ? null : getParentID();
			JSONObject request = new JSONObject();
			try {
				request.put("accountid", preferences.getUserId("9999"));
				request.put("msgid", msgID);
				// With no floor the reply title is empty; with floor "3" it becomes a prefix
				// naming floor 3.
				if (floor == null) {
					request.put("replytitle", "");
				} else {
					request.put("replytitle", "回复给" + floor + "楼：");
				}
				request.put("content", comment);

				// A parentid of 0 marks a top-level comment when no parent id is set.
				if (!StringUtil.isNullOrEmpty(parentID)) {
					request.put("parentid", parentID);
				} else {
					request.put("parentid", 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Queued before the task starts, so the dialog exists before any success or failure
			// message tries to dismiss it.
			mHandle.sendEmptyMessage(COMMENTING);
			GetArticleAddCommentFromServerTask getAddComment = new GetArticleAddCommentFromServerTask();
			// callback
			getAddComment.execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					dealCommentResult((JSONObject) result);

				}

			}, request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dealCommentResult(JSONObject result) {
		try {

			// A null result, or a result flag of false, counts as failure. A response without a
			// result key throws and is only logged, so neither message is sent.
			if (result != null && result.getBoolean("result")) {
				mHandle.sendEmptyMessage(ADD_COMMENT_SUCCESS);
			} else {
				mHandle.sendEmptyMessage(ADD_COMMENT_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the adapter's content with the new first page and reattaches the adapter. The
	 * footer follows hasMore, and the progress bar is hidden either way.
	 */
	private void setComments(List<ArticleCommentBean> comments, boolean hasMore) {
		try {
			if (comments != null && comments.size() > 0) {
				if (commentAdapter == null) {
					commentAdapter = new ArticleCommentAdapter(this);
				} else {
					commentAdapter.setComments(comments);
					mListView.setAdapter(commentAdapter);
				}
			}
			commentAdapter.notifyDataSetChanged();
			// 设置是否显示footer
			if(hasMore) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
			loadProgressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		case R.id.comment_replayIcon:
			try {
				// Cancels a reply: clears the text and the floor and hides the reply bar, so the
				// next addComment sends an empty replytitle and parentid 0.
				content_et.setText("");
				floor = getFloor();
				floor = null;
				isFloor = false;
				replay.setVisibility(View.GONE);
				replayIcon.setVisibility(View.GONE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.list_footer_content:
			try {
				loadMore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Finds the smallest comment id shown and asks for the page after it in ascending order.
	 * Example: with ids 15, 12 and 18, curMinCommentId becomes 12 and the request sends sinceid
	 * 12. A non-numeric id throws NumberFormatException, which is logged, and no request is sent.
	 */
	private void loadMore() {
		try {
			loadProgressBar.setVisibility(View.VISIBLE);
			List<ArticleCommentBean> currentList = commentAdapter.getComments();
			if (currentList.size() > 0) {
				String productId = currentList.get(0).getCommentId();
				curMinCommentId = Integer.parseInt(productId);
				for (int i = 1; i < currentList.size(); i++) {
					if (curMinCommentId >Integer.parseInt( currentList.get(i).getCommentId())){
						curMinCommentId = Integer.parseInt(currentList.get(i).getCommentId());
					}
				}
			}
			JSONObject request = new JSONObject();
			try {
				request.put("msgid", msgID);
				request.put("accountid", preferences.getUserId("9999"));
				request.put("size", NEWS_COMMENT_PAGE_SIZE);
				request.put("sinceid", curMinCommentId);
				request.put("ordertype", "asc");
			} catch (Exception e) {
				e.printStackTrace();
			}

			GetArticleCommentFromServerTask task = new GetArticleCommentFromServerTask();
			task.execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					Message msg = Message.obtain();

					if (result != null && ((List<ArticleCommentBean>)result).size() > 0) {
						msg.what = LOAD_MORE;
						msg.obj = result;
						mHandle.sendMessage(msg);
					} else {
						// A null or empty page sends no LOAD_MORE; only the progress bar is
						// hidden, and the footer keeps its state.
						loadProgressBar.setVisibility(View.GONE);
					}
				}
			}, this, request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to the list returned by the adapter's getComments and notifies the adapter; the
	 * footer then follows hasMore.
	 */
	private void addMoreCommentsToList(List<ArticleCommentBean> comments, boolean hasMore) {
		try {
			if (comments != null && comments.size() > 0) {
				commentAdapter.getComments().addAll(comments);
			}
			commentAdapter.notifyDataSetChanged();
		// 设置是否显示footer
			if (hasMore) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
			loadProgressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
