/*
 * Binds a list of recorded works to rows that show the name, singer, time, cover image and a
 * status button, and runs the upload flow from that button. A tap requires login. It then opens
 * the entry page for a finished work, ignores one already entered, and for any other status
 * uploads the recording if its duration is at least 30. The uploader's callback feeds uploadInfo,
 * which stores the returned data id and file URL and then calls addWorkToServer to register the
 * work. That request's reply sets the work id and the done status and saves the bean through
 * WorkDBManager. The hosting fragment supplies the activity, resources and loading indicator used
 * throughout.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.competition.EntryPage;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ZuopinAdapter extends BaseAdapter {

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Backing list held by reference; row positions index into it directly.
	 */
	private List<UploadInfoModel> beanList;
	private ZuopinFragment fragment;
	private AsyncUploader uploader;
	
	PreferencesManager manager = null;
	
	/**
	 * Loading text read once from resources in the constructor and reused each time the busy
	 * indicator is shown.
	 */
	String strProcessing = "";
	
	public ZuopinAdapter(ZuopinFragment context, List<UploadInfoModel> beanList) {
		asyncImageLoader = new AsyncImageLoader();
		strProcessing = context.getResources().getString(R.string.processing);
		this.fragment = context;
		this.beanList = beanList;
		// These casts require the fragment to be hosted by HomePage; any other activity throws
		// ClassCastException here.
		uploader = new AsyncUploader((HomePage)fragment.getActivity());
		 manager = new PreferencesManager((HomePage)fragment.getActivity());
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_songPic;
		TextView tv_songName;
		TextView tv_singerName;
		TextView tv_workTime;
		Button downloadBtn;
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay attached to a work when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final UploadInfoModel bean = beanList.get(position);
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// attached; otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.module_sing_work_listitem, null);
			holder.iv_songPic = (ImageView)convertView.findViewById(R.id.songimage);
			holder.tv_songName = (TextView)convertView.findViewById(R.id.songName);
			holder.tv_singerName = (TextView)convertView.findViewById(R.id.singerName);
			holder.downloadBtn = (Button)convertView.findViewById(R.id.download);
			holder.tv_workTime = (TextView)convertView.findViewById(R.id.worktime);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_songName.setText(bean.getWorkName());
		holder.tv_singerName.setText(bean.getSongItem().getSingerName());
		holder.tv_workTime.setText(bean.getWorkTime());
		// Only a gender value equal to 男 gets the male icon; every other value gets the female
		// icon. Bounds are set explicitly because setCompoundDrawables draws nothing without them.
		if(bean.getSongItem().getGender().equals("男")){
			Drawable d = fragment.getActivity().getResources().getDrawable(R.drawable.module_sing_gender_male);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.tv_singerName.setCompoundDrawables(null, null, d, null);
		}else{
			Drawable d = fragment.getActivity().getResources().getDrawable(R.drawable.module_sing_gender_female);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			holder.tv_singerName.setCompoundDrawables(null, null, d, null);
		}
		loadImage(bean.getSongItem().getSongPicUrlStr(), holder.iv_songPic);
		// Maps the status to the button image for entered, not yet uploaded, and uploaded but not
		// entered; any other status leaves the image the recycled row last had.
		if(bean.getWorkStatus() == UploadInfoModel.STATUS_CANSAI){
			holder.downloadBtn.setBackgroundResource(R.drawable.module_sing_yicansai);
		}else if(bean.getWorkStatus() == UploadInfoModel.STATUS_INIT){
			holder.downloadBtn.setBackgroundResource(R.drawable.btn_module_sing_upload);
		}else if(bean.getWorkStatus() == UploadInfoModel.STATUS_DONE){
			holder.downloadBtn.setBackgroundResource(R.drawable.module_sing_cansai);
		}
		// The listener is replaced on every bind so that it captures this row's bean, holder and
		// position.
		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if
				(!((HomePage)fragment.getActivity()).hasLogin()) {
					Toast.makeText(fragment.getActivity(), "您还没有登陆，请先登陆", Toast.LENGTH_SHORT).show();
					gotoLoginActivity();
				} else {
					if(bean.getWorkStatus() == UploadInfoModel.STATUS_DONE){
						gotoEntryPage(bean, position);
					} else if(bean.getWorkStatus() == UploadInfoModel.STATUS_CANSAI){
						// already entered, nothing to do
					} else {
						
						// Example: a duration of 29 is refused with a toast, while 30 goes on to
						// upload.
						if(bean.getDuration()<30)
						{
							Toast.makeText(fragment.getActivity(), "亲，对不起，录音时间小于30秒的作品不能上传哦", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Each callback result is passed to uploadInfo, which treats an empty
							// info string as still in progress.
							uploader.upload(bean, new AsyncUploader.UploadCallback() {
								@Override
								public void uploaded(String info, String filename) {
									uploadInfo(bean, holder, info);
								}
							});
						}
					}
				}
			}

		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayBackActivity.start(fragment.getActivity(), bean);	
			}
		});
		// Registered on every bind, including recycled rows, so each row view can open a context
		// menu.
		fragment.getActivity().registerForContextMenu(convertView);
		return convertView;

	}

	/**
	 * An empty info string only shows the loading indicator. Otherwise the indicator is hidden and
	 * the JSON must have result true, and the returned dataid and fileurl are stored on the bean
	 * before the work is registered. Login is checked again because the upload may finish after the
	 * user has logged out. A refusal or a parse error shows the upload failure message.
	 */
	private void uploadInfo(final UploadInfoModel bean, final ViewHolder holder, String info) {
		try {
			if (StringUtil.isNullOrEmpty(info)) {
				fragment.showLoading(strProcessing);
			} else {
				fragment.hideLoading();
				JSONObject obj = new JSONObject(info);
              boolean result = obj.getBoolean("result");
              if (result) {
                  String dataid = obj.getString("dataid");
                  String fileurl = obj.getString("fileurl");
                  bean.setDataId(dataid);
                  bean.setWorkUrl(fileurl);
					if
					(!((HomePage)fragment.getActivity()).hasLogin()) {
						Toast.makeText(fragment.getActivity(), "您还没有登陆，请先登陆", Toast.LENGTH_SHORT).show();
						gotoLoginActivity();
					} else {
						addWorkToServer(holder, bean);
					}
              } else {
					// Shows the server's notice text when it is present, otherwise a generic
					// failure message.
					Toast.makeText(fragment.getActivity(), obj.optString("notice", "上传失败，请稍后重试"), Toast.LENGTH_SHORT).show();
              }
			}
		} catch (Exception e) {
			LogUtil.ex(e);
			Toast.makeText(fragment.getActivity(), "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void gotoEntryPage(UploadInfoModel uploadInfo, int position) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), EntryPage.class);
		// Extras passed to EntryPage: the server work id set by addWorkToServer, the work name and
		// this row's position.
		intent.putExtra("worksId", uploadInfo.getWorkId());
		intent.putExtra("worksName", uploadInfo.getWorkName());
		intent.putExtra("position", position);
		fragment.getActivity().startActivity(intent);
	}
	
	protected void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), LoginActivity.class);
		fragment.getActivity().startActivity(intent);
	}
	
	private void loadImage(String imgUrl, final ImageView img) {

		// Passes two drawable resources to the loader; the callback puts the loaded bitmap on the
		// same ImageView that was passed in.
		asyncImageLoader.loadDrawable(img, R.drawable.list_icon, R.drawable.framework_img_loading_110_110, imgUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				img.setImageBitmap(imageDrawable);
			}
		});

	}
	
	protected void addWorkToServer(final ViewHolder holder, final UploadInfoModel item) {
		// Registration fields: the user id from Constants, the work name and duration, a fixed
		// source value of 1, and the data id returned by the file upload.
		ContentValues cv = new ContentValues();
		cv.put("accountid", Constants.userId);
		cv.put("worksname", item.getWorkName());
		cv.put("duration", Integer.valueOf(item.getDuration()));
		cv.put("source", Integer.valueOf(1));
		cv.put("dataid", item.getDataId());
		ResponseJsonClient.post(SingConstants.UPLOAD_WORK, cv, Boolean.valueOf(false), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("addwork", response.toString());
				// Hidden here as well as in onFinish so that the indicator is gone before the
				// result toast appears.
				fragment.hideLoading();
				try {
					boolean result = response.getBoolean("result");
					if (result) {
						String worksId = response.getString("worksid");
						String description = response.optString("description");
						// The reply's worksid becomes the work id that gotoEntryPage later sends,
						// and the done status makes the next tap open the entry page instead of
						// uploading again.
						item.setWorkId(worksId);
						item.setWorkStatus(UploadInfoModel.STATUS_DONE);
						// Saves the updated bean; a false return is reported as a failure, but the
						// button image below still switches.
						boolean updateFlag = WorkDBManager.UpdateData(fragment.getActivity(), item);
						if(!updateFlag){
							Toast.makeText(fragment.getActivity(), "上传作品失败", Toast.LENGTH_SHORT).show();
						}else{
							System.out.println("zuopinadapter ...isReward="+description);
							// A non-empty description from the server replaces the default success
							// message.
							if(!StringUtil.isNullOrEmpty(description))
							{
								Toast.makeText(fragment.getActivity(), description, 5).show();
							}
							else
							{
								Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.upload_works_success), 5).show();
							}
						}
						// Changes the captured holder's button directly, so the new image shows
						// without calling notifyDataSetChanged.
						holder.downloadBtn.setBackgroundResource(R.drawable.module_sing_cansai);
						item.setWorkStatus(UploadInfoModel.STATUS_DONE);
					}
				} catch (Exception e) {
					LogUtil.ex(e);
				}
			}
			@Override
			public void onStart() {
				// Shows the busy indicator before the request begins; onFinish hides it on both
				// success and failure.
				fragment.showLoading(strProcessing);
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				fragment.hideLoading();
				super.onFinish();
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject content) {
				Log.d("addwork", content.toString());
				super.onFailure(error, content);
			}
		});

	}
	
	protected void gotoPlayBackActivity() {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), PlayBackActivity.class);
		fragment.startActivity(intent);
	}
	
	public boolean isToday()
	{
		long createdTimeLong = System.currentTimeMillis();
		Date createdDate = new Date(createdTimeLong);
		Date currDate = new Date();
		
		long diff = (currDate.getTime() - createdDate.getTime()) / (1000L*3600*24);

		return diff == 0;
	}
	
}
