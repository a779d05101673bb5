/*
 * Shows an endlessly looping, swipeable carousel of cover items fetched from the server. onCreate
 * first measures the placeholder image to build a fallback scale matrix, then wires a ViewPager
 * and a circle indicator to one pager adapter, then posts the request. A cached response and a
 * live one are both parsed into mCoverList and pushed to the screen through setDataToView. The
 * adapter reports a huge virtual page count, maps each position onto the list with a modulo, and
 * reuses detached page views from a stack. Each page scales its image to screen width, and a
 * shared touch listener turns short taps into clicks that open the item's link.
 */
package com.evdazo.voc.module.cover;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideBaseActivity;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.cover.viewflow.CirclePageIndicator;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCorverActivity extends SlideBaseActivity {

	private final String TAG = HomeCorverActivity.class.getSimpleName();

	private MyPagerAdapter mAdapter;

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private Matrix mDefaultMatrix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_home_cover);
		super.onCreate(savedInstanceState);
		getDefaultCoverImage();
		initViewPager();
		loadData();
		checkTip(R.layout.framework_home_tip, getClass().getSimpleName());
	}

	/**
	 * With inJustDecodeBounds only the size is read and no pixels are allocated; the matrix built
	 * from that width is used by pages whose image is not available yet.
	 */
	private void getDefaultCoverImage() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.cover_default_bg, opts);
		mDefaultMatrix = getImageMatrix(opts.outWidth);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setCompatibilitySlide(true);
		mIndicator.setViewPager(mViewPager);
	}


	/**
	 * onCache and onSuccess both replace mCoverList wholesale and refresh the pager. A response
	 * without "info" leaves the previous list in place, and a bad item makes parseJson throw
	 * before the assignment, so the old list also survives a parse failure.
	 */
	private void loadData() {
		String moduleUrl = "cover/GetCoverMessageList";
		String url = Constants.getModuleInterfaceServer(getApplicationContext())
				+ moduleUrl;
		ContentValues postData = new ContentValues();
		postData.put("type", "2");

		ResponseJsonClient.post(url, postData, true,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						LogUtil.d(TAG, "onSuccess:" + response);
						super.onSuccess(statusCode, response);
						try {
							if (!response.isNull("info")) {
								mCoverList = parseJson(response
										.getJSONArray("info"));
								setDataToView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showMsg(R.string.loading_server_failure);
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG, "onFailure:" + errorResponse);
						super.onFailure(e, errorResponse);
						try {
							// If errorResponse is null or has no "notice", the call throws and the
							// catch shows the generic failure message instead.
							showMsg(errorResponse.getString("notice"));
						} catch (Exception e1) {
							e1.printStackTrace();
							showMsg(R.string.loading_server_failure);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showOperationLoading(R.string.loading_please_wait);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideOperationLoading();
					}

					@Override
					public void onCache(String content) {
						LogUtil.d(TAG, "onCache:" + content);
						super.onCache(content);
						try {
							JSONObject response = new JSONObject(content);
							if (!response.isNull("info")) {
								mCoverList = parseJson(response
										.getJSONArray("info"));
								setDataToView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showMsg(R.string.loading_server_failure);
						}
					}
				});
	}

	private void setDataToView() {
		LogUtil.d("setDataToView");
		mIndicator.setItemCount(mCoverList.size());
		// The pager learns the new count before it is moved; moved first, it refuses the change.
		mAdapter.notifyDataSetChanged();
		// Only on the first load, while the pager is still at item 0, is it moved to the middle of
		// the virtual range, so later refreshes keep the user's position.
		if (mViewPager.getCurrentItem() == 0) {
			// This is Integer.MAX_VALUE / 2, which leaves room to swipe about a billion pages in
			// either direction.
			int curIndex = 1073741823;
			if (mCoverList.size() > 0) {
				// Rounding down to a multiple of the list size makes the start page map to item 0;
				// with 5 covers, 1073741823 % 5 = 3, so the index becomes 1073741820.
				curIndex = curIndex - (curIndex % mCoverList.size());
			}
			mIndicator.setCurrentItem(curIndex);// 轮播 设置当前显示的位置
		}
	}

	/**
	 * Replaced rather than mutated by each response; the adapter reads it on every count and
	 * instantiate call.
	 */
	List<CoverListBean> mCoverList = new ArrayList<CoverListBean>();

	/**
	 * getJSONObject and the bean constructor throw on a missing key, so one malformed entry aborts
	 * the whole list.
	 */
	private List<CoverListBean> parseJson(JSONArray jArr) throws JSONException {
		List<CoverListBean> list = new ArrayList<CoverListBean>();
		int len = jArr.length();
		for (int i = 0; i < len; i++) {
			list.add(new CoverListBean(jArr.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Each getInt or getString call throws JSONException when its key is absent, so every field is
	 * required in the server JSON.
	 */
	private class CoverListBean {
		private int id;
		private String title;
		private String pictureUrl;
		private String linkUrl;
		private int orderNumber;
		private String description;
		private String addTime;

		public CoverListBean() {

		}

		public CoverListBean(JSONObject jObj) throws JSONException {
			id = jObj.getInt("id");
			title = jObj.getString("title");
			pictureUrl = jObj.getString("picurl");
			linkUrl = jObj.getString("linkurl");
			orderNumber = jObj.getInt("ordernum");
			description = jObj.getString("description");
			addTime = jObj.getString("addtime");
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public int getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(int orderNumber) {
			this.orderNumber = orderNumber;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getAddTime() {
			return addTime;
		}

		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	private CoverListBean getCoverBean(int index) {
		return mCoverList.get(index);
	}

	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Views removed by destroyItem wait here and are reused by instantiateItem, so a layout is
		 * inflated only when the stack is empty.
		 */
		private Stack<View> mPageViews = new Stack<View>();

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// virtual, as setDataToView's start index needs, so the covers loop; none: 0 (no modulo by zero)
			return (mCoverList.size() > 0) ? Integer.MAX_VALUE : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogUtil.d(TAG, "destroyItem:" + position);
			View view = (View) object;

			// The view is kept before removal so the next instantiateItem can rebind it instead of
			// inflating a new one.
			mPageViews.push(view);

			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the virtual position onto the real list; with 5 covers, position 1073741822
			// shows item 2. getCount returns 0 for an empty list, which keeps this modulo from
			// being reached with a zero size.
			final int mPosition = position % mCoverList.size();
			LogUtil.d(TAG, "instantiateItem:" + mPosition);
			View view;
			if (mPageViews.size() > 0) {
				view = mPageViews.pop();
			} else {
				view = null;
			}
			if (null == view) {
				view = getPageView(container);
			}

			container.addView(view);
			view.setVisibility(View.VISIBLE);

			final CoverListBean bean = getCoverBean(mPosition);

			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			String url = bean.getPictureUrl();
			final String imageUrl = url;
			// A recycled view may be rebound to another item before its download finishes; tagging
			// it with the URL lets the callback below drop stale images.
			viewHolder.bgImageView.setTag(imageUrl);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(screenWidth, screenHeight) {
			};
			Bitmap bmp = asyncImageLoader.loadDrawableCostom(viewHolder.bgImageView,
					R.drawable.cover_default_bg, R.drawable.cover_default_bg, imageUrl, true,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							if (imageUrl != null && imageUrl.equals(viewHolder.bgImageView.getTag())) {
								viewHolder.bgImageView.setImageBitmap(imageDrawable);
								viewHolder.bgImageView.setImageMatrix(getImageMatrix(imageDrawable.getWidth()));
							}
						}
					});
			// A bitmap returned at once is scaled by its own width; otherwise the placeholder's
			// matrix applies until the callback fires.
			if (bmp != null) {
				viewHolder.bgImageView.setImageMatrix(getImageMatrix(bmp.getWidth()));
			} else {
				viewHolder.bgImageView.setImageMatrix(mDefaultMatrix);
			}

			viewHolder.tagTextView.setText(bean.getTitle());
			viewHolder.contentTextView.setText(bean.getDescription());
			// The touch listener consumes every event, so this click handler runs only through the
			// listener's performClick on a short tap.
			viewHolder.contentView.setOnTouchListener(mOnItemTouchListener);
			viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String href = bean.getLinkUrl();
					// Only links starting with "http:" open inside the app; "https:" and other
					// schemes go to the system chooser.
					if (href.startsWith("http:")) {
						Engine.viewUrl(HomeCorverActivity.this, href, bean.getTitle());
					} else {
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(href));
						startActivity(Intent.createChooser(it, null));
					}
				}
			});

			return view;
		}

		/**
		 * The parent is passed only for layout params; attachToRoot is false because
		 * instantiateItem adds the view itself.
		 */
		private View getPageView(ViewGroup parentView) {
			View view = LayoutInflater.from(HomeCorverActivity.this).inflate(
					R.layout.module_home_cover_item, parentView, false);

			ViewHolder holder = new ViewHolder();
			holder.contentView = view;
			holder.bgImageView = (ImageView) view.findViewById(R.id.bg_imageView);
			holder.contentTextView = (TextView) view.findViewById(R.id.content_textView);
			holder.tagTextView = (TextView) view.findViewById(R.id.tag_textView);

			view.setTag(holder);

			return view;
		}

		class ViewHolder {
			View contentView;
			ImageView bgImageView;
			TextView tagTextView;
			TextView contentTextView;
		}

	}

	/**
	 * Scales uniformly so the image width fills the screen width; with a 1080 px screen and a 540
	 * px image the scale is 2.0.
	 */
	private Matrix getImageMatrix(int imageWidth) {
		Matrix matrix = new Matrix();
		float scale = screenWidth * 1.0f / imageWidth;
		matrix.postScale(scale, scale);
		return matrix;
	}

	private View.OnTouchListener mOnItemTouchListener = new View.OnTouchListener() {

		// One listener instance serves every page, so the start point is simply the last
		// ACTION_DOWN seen on any page.
		private float mStartX = 0f;
		private float mStartY = 0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getX();
				mStartY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float offX = Math.abs(event.getX() - mStartX);
				float offY = Math.abs(event.getY() - mStartY);
				// This is the squared distance, compared against screenWidth / 10; on a 1080 px
				// screen the limit is 108, so a tap must move less than about 10.4 px.
				float distance = Math.abs(offX * offX + offY * offY);
				if (distance < screenWidth / 10.0f) {
					v.performClick();
				}
				break;
			}
			// Returning true consumes every event, so the view's own click handling never runs and
			// clicks come only from performClick above.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestory");
		super.onDestroy();
	}

}
