/*
 * Shows one account's photos in a swipeable pager, and lets the viewer save the current photo as a
 * PNG; for the logged-in user's own account it also lets them delete a photo or make it the
 * avatar. onCreate reads the intent, builds the views, then loadData posts the account id and
 * replaces mPhotoList with the server's list. Delete and set-avatar each ask for confirmation,
 * then post to the same endpoint with a different type. The pager adapter reads mPhotoList
 * directly, so every change to the list is followed by setDataToView. A successful avatar change
 * is remembered and returned to the caller from finish.
 */
package com.evdazo.voc.module.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.ImageViewer;
import com.evdazo.voc.utils.view.ImageViewerImageView;
import com.evdazo.voc.utils.view.ViewPagerIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoManageActivity extends BaseActivity{
	private final String TAG = PhotoManageActivity.class.getSimpleName();
	
	PreferencesManager manager = null;
	/**
	 * Starts empty, is replaced whole by loadData and loses one item on a successful delete; the
	 * adapter's count and getPhotoItem both read this field directly.
	 */
	List<PhotoItem> mPhotoList = new ArrayList<PhotoItem>();
	private String mAccountId;
	/**
	 * True only when the shown account is the logged-in one; intViews hides the delete and
	 * set-avatar buttons when it is false.
	 */
	private boolean mIsLoginUser;
	private ImageViewer mViewPager;
	private MyPagerAdapter mAdapter;
	private ViewPagerIndicator mIndicator;
	private String mUserPhoneUrl;

	private View mDeleteButton;
	private View mSaveButton;
	private View mSetAvatarButton;
	/**
	 * Created with the activity on the main thread; save's worker thread posts its UI updates
	 * through it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * This flag and the two strings below are set only by a successful set-avatar response, and
	 * finish reads them.
	 */
	private boolean mAvatarHasChanged = false;
	private String mNewAvatarUrl = null;
	private String description = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_photo_manage);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("相册");
		tbShowButtonLeft(true);
		manager = new PreferencesManager(this);
		// initData must run first: intViews needs mIsLoginUser for button visibility, and loadData
		// needs mAccountId.
		initData();
		intViews();
		loadData();
	}
	
	
	private void intViews() {
		mDeleteButton = findViewById(R.id.delete_button);
		mSaveButton = findViewById(R.id.save_to_local_button);
		mSetAvatarButton = findViewById(R.id.set_as_avatar_button);
		
		if(!mIsLoginUser){
			mDeleteButton.setVisibility(View.GONE);
			mSetAvatarButton.setVisibility(View.GONE);
		}
		
		initViewPager();
		initListener();
	}


	private void initData() {
		Intent intent = getIntent();
		// The extra key is spelled as it stands here. A missing or empty value falls back to the
		// logged-in user, which also makes mIsLoginUser true.
		mAccountId = intent.getStringExtra("accoutid");
		if (TextUtils.isEmpty(mAccountId)) {
			mAccountId = Constants.userId;
		}
		mIsLoginUser = Constants.userId.equals(mAccountId);
		mUserPhoneUrl = intent.getStringExtra("user_photo_url");
	}

	private void initListener(){
		// All three buttons go to this activity's onClick, which switches on the view id.
		mDeleteButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mSetAvatarButton.setOnClickListener(this);
	}

	private void initViewPager() {
		mViewPager = (ImageViewer)findViewById(R.id.viewPager);
		mIndicator = (ViewPagerIndicator)findViewById(R.id.pageIndicator);

		// Until loadData succeeds, the list is empty and the adapter's count is 0.
		mAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurentPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}


	/**
	 * get the user's photos
	 * 
	 */
	private void loadData() {
		// onStart shows the loading indicator and onFinish hides it. A null parse result gives a
		// generic failure message, a succeeded result replaces the list and redraws, and any other
		// result shows the server's notice.
		String interfaceUrl = UserConstants.INTERFACE_GET_USER_PHOTOLIST;
		ContentValues values = new ContentValues();
		values.put("accountid", mAccountId);
		ResponseJsonClient.post(interfaceUrl, values, false, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG,"onSuccess:"+response);
				super.onSuccess(statusCode, response);
				final PhotoItemListManager.Result result = new PhotoItemListManager().parseJson(response);
				if(result==null){
					showMsg(R.string.loading_server_failure);
				}else if(result.isSucceed()){
					// The list is swapped by reference; the pager sees it only after setDataToView
					// installs a fresh adapter.
					mPhotoList = result.getPhotoItemList();
					setDataToView();
					if (mPhotoList.size() == 0) {
						showMsg("没有照片");
					}
				}else{
					showMsg(result.getNotice());
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG,"onFailure:"+errorResponse);
				super.onFailure(e, errorResponse);
				try {
					// errorResponse may not parse into a status; any exception falls back to the
					// generic failure message.
					ResponseStatus status = new ResponseStatus(errorResponse);
					showMsg(status.getNotice());
				} catch (Exception ex){
					ex.printStackTrace();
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
		});
	}
	
	/**
	 * Builds a new adapter each time and restores the previous index without animation. For
	 * example, if the user is on index 2 of 5 and deletes that photo, 4 remain and index 2 now
	 * shows the photo that was at index 3.
	 */
	private void setDataToView(){
		mAdapter = new MyPagerAdapter();
		int prevIndex = mViewPager.getCurrentItem();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(prevIndex, false);
		
		mIndicator.setTotalPage(mAdapter.getCount());
		mIndicator.setCurentPage(prevIndex);
	}
	
	/**
	 * Returns null for an empty list; otherwise the position wraps by the list size, so with 3
	 * photos position 4 gives item 1.
	 */
	private PhotoItem getPhotoItem(int position){
		PhotoItem photoItem;
		if(mPhotoList.size()==0){
			photoItem = null;
		}else{
			position = position % mPhotoList.size();
			photoItem = mPhotoList.get(position);
		}
		return photoItem;
	}
	@Override
	protected void onDestroy(){
		LogUtil.d(TAG, "onDestory");
		super.onDestroy();
	}

	/************************************************** OnClick ***************************************************/
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.delete_button:{
					if(mPhotoList.size()>0){
						// The photo acted on is whichever page is current. The size check above
						// keeps getPhotoItem from returning null here.
						showConfirmDialogDeleteDelete(getPhotoItem(mViewPager.getCurrentItem()));
					}else{
						showMsg("没有照片");
					}
					break;
				}
				case R.id.save_to_local_button:{
					if(mPhotoList.size()>0){
						saveToLocal(getPhotoItem(mViewPager.getCurrentItem()));
					}else{
						showMsg("没有照片");
					}
					break;
				}
				case R.id.set_as_avatar_button:{
					if(mPhotoList.size()>0){
						showConfirmSetAsAvatar(getPhotoItem(mViewPager.getCurrentItem()));
					}else{
						showMsg("没有照片");
					}
					break;
				}
			}
			// Runs after the switch, so the base class still sees every click, these three
			// included.
			super.onClick(v);
		}
	
	private void saveToLocal(PhotoItem photoItem) {
		// The indicator is hidden on load failure, on cancel and on a null bitmap; otherwise
		// save's posted runnables hide it after writing.
		showOperationLoading(R.string.please_wait);
		ImageLoader.getInstance().loadImage(photoItem.getPhotoUrl(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				hideOperationLoading();
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (bitmap != null) {
					save(bitmap);
				} else {
					hideOperationLoading();
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				hideOperationLoading();
			}
		});
	}
	
	private void save(final Bitmap bmp){
		// mkdirs may fail, so the directory is checked again and the save stops with a message if
		// it still does not exist.
		String storePath = Constants.STORE_DOWNLOAD + "image";
		final File dirFile = new File(storePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		if (!dirFile.exists()) {
			showMsg("找不到文件夹");
			return;
		}
		
		// Named by the current time in milliseconds, so saves made in different milliseconds don't
		// overwrite each other.
		final File dstFile = new File(dirFile, System.currentTimeMillis() + ".png");
		// Encoding and writing run off the main thread. Their outcome is posted back through
		// mHandler, because the loading indicator and messages must be touched on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (compressBitmap(bmp, dstFile)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideOperationLoading();
							showMsg("成功保存至：" + dstFile.getAbsolutePath());
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideOperationLoading();
							showMsg("保存失败");
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Returns true only if opening, compressing and closing all finish without an exception. PNG
	 * is lossless, so Android ignores the quality value of 100.
	 */
	private boolean compressBitmap(Bitmap bmp, File dstFile) {
		try {
			FileOutputStream fos = new FileOutputStream(dstFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * The item is captured when the button is pressed. The positive button dismisses the dialog
	 * before starting the request.
	 */
	private void showConfirmDialogDeleteDelete(final PhotoItem photoItem){
		final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.delete_prompt), "确定要删除这张照片吗？");
		dialog.setPositiveBtn("确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(photoItem);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts to the same endpoint as setAsAvatar, distinguished only by type "0" here versus "1"
	 * there, and sends the logged-in id, which matches the shown account whenever this button is
	 * visible.
	 */
	private void delete(final PhotoItem photoItem){
		String interfaceUrl = UserConstants.INTERFACE_SET_USER_PHOTO;
		ContentValues values = new ContentValues();
		values.put("accountid", Constants.userId);
		values.put("photoid", photoItem.getPhotoId());
		values.put("type", "0");
		ResponseJsonClient.post(interfaceUrl, values, false, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:" + response);
				super.onSuccess(statusCode, response);
				PhotoItemListManager.Result result = new PhotoItemListManager().parseJson(response);
				if(result == null){
					showMsg("删除失败");
				}else if(result.isSucceed()){
					showMsg("删除成功");
					//refresh view
					mPhotoList.remove(photoItem);
					setDataToView();
					if (mPhotoList.size() == 0) {
						showMsg("没有照片了");
					}
				}else{
					showMsg(result.getNotice());
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:" + errorResponse);
				super.onFailure(e, errorResponse);
				try {
					ResponseStatus status = new ResponseStatus(errorResponse);
					showMsg(status.getNotice());
				} catch (Exception ex) {
					ex.printStackTrace();
					showMsg(R.string.loading_server_failure);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showOperationLoading(R.string.please_wait);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideOperationLoading();
			}
		});
	}
	
	private void showConfirmSetAsAvatar(final PhotoItem photoItem){
		final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.setting_prompt), "确定要设置为头像吗？");
		dialog.setPositiveBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setAsAvatar(photoItem);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	/**
	 * On success, only the avatar fields are recorded; the photo list and pager are left
	 * unchanged.
	 */
	private void setAsAvatar(final PhotoItem photoItem){
		String interfaceUrl = UserConstants.INTERFACE_SET_USER_PHOTO;
		ContentValues values = new ContentValues();
		values.put("accountid", Constants.userId);
		values.put("photoid", photoItem.getPhotoId());
		values.put("type", "1");
		ResponseJsonClient.post(interfaceUrl, values, false, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:" + response);
				super.onSuccess(statusCode, response);
				PhotoItemListManager.Result result = new PhotoItemListManager().parseJson(response);
				if(result == null){
					showMsg("设置失败");
				}else if(result.isSucceed()){
					showMsg("设置成功");
					mAvatarHasChanged = true;
					// optString gives an empty string when the response lacks the key, so the
					// caller may receive "" rather than null.
					mNewAvatarUrl = response.optString("photourl");
					description = response.optString("description");
				}else{
					showMsg(result.getNotice());
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:" + errorResponse);
				super.onFailure(e, errorResponse);
				try {
					ResponseStatus status = new ResponseStatus(errorResponse);
					showMsg(status.getNotice());
				} catch (Exception ex) {
					ex.printStackTrace();
					showMsg(R.string.loading_server_failure);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showOperationLoading(R.string.please_wait);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideOperationLoading();
			}
		});
	}
	
	/**
	 * The result is set only after at least one successful avatar change, and the values from the
	 * last change win. Otherwise the caller gets the default cancelled result.
	 */
	@Override
	public void finish() {
		if(mAvatarHasChanged){
			Intent data = new Intent();
			data.putExtra("icon_url", mNewAvatarUrl);
			data.putExtra("description", description);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	/**
	 * Holds no data of its own and reads the outer activity's list for every call.
	 */
	private class MyPagerAdapter extends ImageViewer.Adapter {
		
		class ViewHolder{
			ImageViewerImageView bgImageView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only a null convertView gets a new image view.
			if (convertView == null) {
				ImageViewerImageView bgImageView = new ImageViewerImageView(PhotoManageActivity.this);
				convertView = bgImageView;
			}
			ImageViewerImageView bgImageView = (ImageViewerImageView) convertView;

			PhotoItem photoItem = getPhotoItem(position);
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// The flags stay on the builder, so the build call below produces options that include
			// both caching and the placeholder images.
			builder.cacheInMemory().cacheOnDisc().build();
			// The stub is shown while the photo loads, and the second drawable is used when the
			// URL is null or empty.
			builder.showStubImage(R.drawable.module_user_photo_loading);
			builder.showImageForEmptyUri(R.drawable.module_user_top_bg);
			DisplayImageOptions imageOptions = builder.build();

			ImageLoader.getInstance().displayImage(photoItem.getPhotoUrl(), bgImageView, imageOptions);
			return convertView;
		}

		/**
		 * getView returns the image view itself as the page, so this cast recovers it.
		 */
		public ImageViewerImageView getImageView(View mainView) {
			return (ImageViewerImageView) mainView;
		}

		@Override
		public long getItemId(int position) {
			// Pages are identified only by position; no per-item ids or objects are exposed.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// Follows the list live, which is why setDataToView reads getCount after installing
			// the adapter to size the indicator.
			return mPhotoList.size();
		}

	}

}
