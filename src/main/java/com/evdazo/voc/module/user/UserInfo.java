/*
 * Activity that shows and edits the signed-in user's profile: avatar, nickname, gender, birthday,
 * city and signature. It first fills the form from a serialized UserInfoItem passed in the
 * launching intent under "userInfo". A new avatar comes from the camera or the gallery, goes
 * through the system crop screen into a temp file, and is uploaded on a background thread; the
 * upload handler keeps the returned dataid. The save button posts every field plus that dataid to
 * the server. On success, mHandle returns RESULT_OK with the original intent and closes the
 * screen.
 */
package com.evdazo.voc.module.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.competition.CityPage;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.FileUploadUtil;
import com.evdazo.voc.utils.ImageUtils;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.SwitchButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能描述：修改用户的个人信息 <br>
 */
public class UserInfo extends BaseActivity {

	/**
	 * Account id used for avatar uploads: the stored user id, or a fixed id when preferences hold
	 * none.
	 */
	private String accoutid;
	private String nickName;
	private String birthday;
	/**
	 * Starts empty so the save step can replace a blank signature with the string resource
	 * default.
	 */
	private String signature = "";
	/** 人物头像 */
	private ImageView userAvatar;
	/** 昵称 */
	private TextView etNickName;
	/** 签名 */
	private EditText etSignature;
	/** 性别 */
	private SwitchButton genderSwitch;
	private TextView tvFamale;
	private TextView tvMale;
	/** 生日 */
	private TextView etBirthday;
	/**
	 * Id the upload response returns for the new avatar file; sent as "iconfiledataid" on save,
	 * and as "" until an upload succeeds.
	 */
	private String dataid;
	private Bitmap imgBitmap;

	/** 城市 */
	private TextView tvCity;
	private String getCity;
	private String cityCode;
	private PreferencesManager pref;
	private Context mContext;
	/**
	 * Holds "女" when the switch is checked and "男" when it is not; the switch listener and
	 * initUserInfo keep the two in step.
	 */
	private String gender;
	/**
	 * Request code used by goToCityPicker, whose result carries the extras "city" and "pcode"
	 * rather than the keys that request 12 reads.
	 */
	private static final int REQUESTCODE = 1711;
	/** 头像上传 */
	private Uri uri;
	private String strImgName;
	private Button topRightBtn;
	private UserInfoItem infoItems = null;

	/**
	 * Signature length limit that MyTextWatcher enforces.
	 */
	private final int MAX_WORDNUMBER = 30;
	private AsyncImageLoader asyncImageLoader;

	public UserInfo() {
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_info);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("个人资料");
		tbGetButtonLeft();
		tbShowButtonLeft(true);
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_save);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(this);
		mContext = getApplicationContext();
		pref = new PreferencesManager(mContext);

		String uId = pref.getUserId("");
		// Compares against "" because getUserId("") returns that default when no id is stored.
		if (uId.equals("")) {
			accoutid = "123456";
		} else {
			accoutid = pref.getUserId("");
		}
		userAvatar = (ImageView) findViewById(R.id.img_user_avatar);
		userAvatar.setOnClickListener(this);
		etNickName = (TextView) findViewById(R.id.et_user_nickname);
		etBirthday = (TextView) findViewById(R.id.tv_user_birthday);
		etBirthday.setOnClickListener(this);
		etSignature = (EditText) findViewById(R.id.et_user_signature);
		tvMale = (TextView) findViewById(R.id.tv_gender_male);
		tvFamale = (TextView) findViewById(R.id.tv_gender_famale);
		tvCity = (TextView) findViewById(R.id.tv_user_address);
		tvCity.setOnClickListener(this);

		genderSwitch = (SwitchButton) findViewById(R.id.gender_switcher);

		// Female is the default until initUserInfo reads a gender from the intent; a checked
		// switch means "女".
		genderSwitch.setChecked(true);
		tvFamale.setTextColor(getResources().getColor(R.color.homepage_color));
		gender = "女";
		genderSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							gender = "女";
							tvFamale.setTextColor(getResources().getColor(
									R.color.homepage_color));
							tvMale.setTextColor(getResources().getColor(
									R.color.darkslategray));
						} else {
							gender = "男";
							tvMale.setTextColor(getResources().getColor(
									R.color.homepage_color));
							tvFamale.setTextColor(getResources().getColor(
									R.color.darkslategray));
						}
					}
				});
		initUserInfo();
	}

	// 初始化页面显示信息
	private void initUserInfo() {
		// getExtras() is not null-checked, so the launching intent must carry extras.
		infoItems = (UserInfoItem) this.getIntent().getExtras()
				.getSerializable("userInfo");

		if (infoItems != null) {
			if (!StringUtil.isNullOrEmpty(infoItems.getIconUrl())) {
				Bitmap icon = loadImage(infoItems.getIconUrl(), userAvatar);
				if (icon != null) {
					// The returned bitmap is shown at once with 10px rounded corners; the loader's
					// callback in loadImage handles an image that arrives later.
					userAvatar.setImageBitmap(RoundCornerManager
							.getRoundedCornerBitmap(icon, 10.0f, 10.0f));
				}
			}

			if (infoItems.getNickName() != null) {
				etNickName.setText(infoItems.getNickName());
				nickName = etNickName.getText().toString();
			}
			if (infoItems.getGender() != null) {

				gender = infoItems.getGender();
				if (gender.equals("男")) {
					// 男 为false
					genderSwitch.setChecked(false);
					tvMale.setTextColor(getResources().getColor(
							R.color.homepage_color));
					tvFamale.setTextColor(getResources().getColor(
							R.color.darkslategray));
				} else {
					// 女 为true
					genderSwitch.setChecked(true);
					tvFamale.setTextColor(getResources().getColor(
							R.color.homepage_color));
					tvMale.setTextColor(getResources().getColor(
							R.color.darkslategray));
				}
			}
			if (!StringUtil.isNullOrEmpty(infoItems.getBirthday())) {
				// The server sends yyyy-MM-dd, shown here as e.g. "1990年05月12日"; the raw value
				// stays in birthday.
				etBirthday.setText(getBirth(infoItems.getBirthday()));
				birthday = infoItems.getBirthday();
			} else {
				etBirthday.setText("");
				birthday = "";
			}
			// The city text and code are copied only when the address field is non-null, although
			// the name shown is getCityName().
			if (infoItems.getAddress() != null) {
				tvCity.setText(infoItems.getCityName());
				getCity = infoItems.getCityName();
				cityCode = infoItems.getCityCode();
			}
			// The signature is copied only when StringUtil.IsManyUserNumber returns false for it.
			if (!StringUtil.IsManyUserNumber(infoItems.getSignature())) {
				etSignature.setText(infoItems.getSignature());
				signature = etSignature.getText().toString();
			}
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// initUserInfo runs here a second time, after onCreate, resetting the form fields and
		// gender colours from the intent.
		initUserInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_top_right:
			// Text is trimmed here, but setUserInfoToServer rereads the birthday straight from the
			// view.
			nickName = etNickName.getText().toString().trim();
			birthday = etBirthday.getText().toString().trim();
			signature = etSignature.getText().toString().trim();
			setUserInfoToServer();
			break;
		case R.id.tv_user_address:
			intent.setClass(mContext, CityPage.class);
			// Request 12 expects "cityName" and "cityCode" extras back in onActivityResult.
			startActivityForResult(intent, 12);
			break;
		case R.id.img_user_avatar:
			showPopMenu();
			break;
		case R.id.tv_user_birthday:
			// Id 1 matches the date-picker case in onCreateDialog.
			showDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-null, non-empty string.
	 */
	public boolean isNull(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 跳转到选择城市的界面
	 */
	public void goToCityPicker() {
		Intent itent = new Intent();
		itent.setClass(this, CityPage.class);
		startActivityForResult(itent, REQUESTCODE);
	}

	/**
	 * 上传图片
	 * 
	 * @param accountId
	 * @param filepath
	 * @param handler
	 */
	protected void uplodePic(final String accountId, final String filepath,
			final Handler handler) {
		// Loading stays visible until hander receives message 0 and calls hideLoading.
		showLoading();
		// 开启一个线程用于联网
		new Thread() {
			public void run() {
				File file = new File(filepath);

				// 使用Map封装请求参数
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("accountid", accountId);
				params.put("filename", file.getName());
				String ext = "";
				// Extension is taken from the last dot only when the first dot is past index 0,
				// e.g. "temp.jpg" gives ".jpg"; a name with no dot or a leading dot gives "".
				if (file.getName().indexOf(".") > 0) {
					ext = file.getName().substring(file.getName().lastIndexOf("."));
				}

				// 上传文件
				FileUploadUtil.httpUpload(
						UserConstants.INTERFACE_UPLOAD_UPLOADFILE, params,
						filepath,ext, handler);
			};
		}.start();
	}

	/**
	 * 根据图库图片uri获取图片文件路径
	 * 
	 * @param imgUri
	 * @return 图片文件路径
	 */
	private String getFilePath(Uri imgUri) {
		String fPicPath = imgUri.getPath();
		File fPic = new File(fPicPath);
		// If the Uri path is not a real file, as with a content Uri, the path is looked up in the
		// MediaStore DATA column instead; with no row, the Uri path is returned unchanged.
		if (fPic == null || !fPic.exists()) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cr.query(imgUri, null, null, null, null);
				if (cursor.moveToFirst()) {
					fPicPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					fPic = new File(fPicPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fPicPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so uri and the city fields keep their old
		// values.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUESTCODE:
				// 获取城市名与城市代码
				getCity = data.getStringExtra("city");
				cityCode = data.getStringExtra("pcode");
				if (getCity != null) {
					tvCity.setText(getCity);
				}
				break;
			// 拍照的uri 保存原图
			case 1:
				// The camera wrote the photo to uri, set in showPopMenu, so no data intent is read
				// here.
				startPhotoZoom(uri);
				break;
			case 2:
				// A gallery pick returns its content Uri in the data intent.
				startPhotoZoom(data.getData());

				LogUtil.d("-----userInfo----相册Uri-----------" + data.getData());
				break;
			case 3:
				// 裁剪后的图片显示并上传
				if (uri != null) {
					// uri now points at temp.jpg, because startPhotoZoom replaced it before
					// launching the crop.
					Bitmap bmp = decodeUriAsBitmap(uri);
					userAvatar.setImageBitmap(bmp);

					uplodePic(accoutid,
							ImageUtils.saveBitMap2Pic(bmp), hander);
				}
				break;
			case 12:
				// 获取城市名与城市代码
				getCity = data.getStringExtra("cityName");
				// The city name is shown only when non-empty, but cityCode is overwritten in
				// either case.
				if (!StringUtil.isNullOrEmpty(getCity)) {
					tvCity.setText(getCity);
				}
				cityCode = data.getStringExtra("cityCode");
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = new Bundle();
				b = msg.getData();
				String resultStr = b.getString("response");
				String filename = b.getString("filename");
				try {
					// Message 0 carries the upload response JSON under "response"; a failed upload
					// sends it with none.
					JSONObject result = new JSONObject(resultStr);
					boolean bool = result.getBoolean("result");
					if (bool) {
						// dataid changes only when the response's "result" is true; a parse error
						// leaves the previous value in place.
						dataid = result.getString("dataid");
					}
				} catch (Exception e) {
					LogUtil.ex(e);
				}
				// Runs whether or not parsing succeeded, closing the spinner opened in uplodePic.
				hideLoading();
				break;

			}
		};
	};

	/**
	 * 裁剪图片
	 * 
	 * @param uriInput
	 */
	public void startPhotoZoom(Uri uriInput) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriInput, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// Asks for a 640×640 square crop; with return-data false the cropper writes the image to
		// the "output" Uri instead of returning a bitmap.
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		// Every crop reuses the same cache file, so each new crop overwrites the previous one.
		uri = Uri.parse("file://" + Constants.STORE_CACHE + "temp.jpg");
		intent.putExtra("output", uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * 将uri解析为Bitmap
	 * 
	 * @param uri
	 * @return 解析失败时返回null
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file yields null, and request 3 still sets null on the avatar view and
			// passes it on for saving.
			return null;
		}
		return bitmap;
	}

	/**
	 * 设置到服务器
	 */
	private void setUserInfoToServer() {
		try {
			ContentValues request = new ContentValues();
			String birthStr = etBirthday.getText().toString().trim();

			// The account id here is Constants.userId, not accoutid.
			request.put("accountid", Constants.userId);
			request.put("nickname", nickName);
			request.put("gender", gender);
			// Converts the displayed "2001年03月05日" back to "2001-03-05"; an empty field sends "".
			request.put("birthday", getBirths(birthStr));
			request.put("address", getCity);
			request
					.put("citycode", cityCode == null ? "" : cityCode);
			System.out.println("ssss=" + signature);
			if (StringUtil.isNullOrEmpty(signature)) {
				// A blank signature is replaced with the R.string.user_signature text before
				// sending.
				request.put("signature", getString(R.string.user_signature));
			} else {
				request.put("signature", signature);
			}
			request.put("iconfiledataid", dataid == null ? "" : dataid);
			ResponseJsonClient.post(
					UserConstants.INTERFACE_SET_USERINFO, request, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							showOperationLoading("保存中，请稍候...");
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							LogUtil.d("set_userinfo:" + response.toString());
							dealUserInfoResult(response);
							super.onSuccess(statusCode, response);
						}

						@Override
						public void onFailure(Throwable e,
								org.json.JSONObject errorResponse) {
							if(errorResponse != null){
								// The server's "notice" text is shown only when the error body has
								// one; otherwise nothing is shown.
								String eMsg = errorResponse.optString("notice");
								if(!StringUtil.isNullOrEmpty(eMsg)){
									showMsg(eMsg);
								}
							}
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFinish() {
							hideOperationLoading();
							super.onFinish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理保存结果
	 * 
	 * @param response
	 */
	private void dealUserInfoResult(JSONObject response) {
		try {
			// A missing "result" key makes getBoolean throw, which is caught below without sending
			// either message.
			if (response != null && response.getBoolean("result")) {
				mHandle.sendEmptyMessage(UserConstants.SET_USERINFO_SUCCESS);
			} else {
				mHandle.sendEmptyMessage(UserConstants.SET_USERINFO_FAILURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UserConstants.SET_USERINFO_SUCCESS:
				showMsg("保存成功！");
				Intent intent = getIntent();
				// Passes back the launching intent unchanged, so the caller sees RESULT_OK and has
				// to reload the data itself.
				UserInfo.this.setResult(RESULT_OK, intent);
				UserInfo.this.finish();
				break;
			case UserConstants.SET_USERINFO_FAILURE:
				showMsg("保存失败！");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener;

		switch (id) {
		case 1:
			dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {

					// DatePicker months are 0-based, so 1 is added; a one-digit month or day gets
					// a leading "0", e.g. 2001, 2, 5 becomes "2001年03月05日". getBirths depends on
					// this fixed width.
					String month1 = String.valueOf((month + 1));

					String day = String.valueOf(dayOfMonth);
					if (month1.length() == 1) {
						if (day.length() == 1) {
							etBirthday
									.setText(year + "年0" + (month + 1) + "月0"
											+ dayOfMonth + "日");
						} else {

							etBirthday
									.setText(year + "年0" + (month + 1) + "月"
											+ dayOfMonth + "日");
						}
					} else {
						if (day.length() == 1) {
							etBirthday.setText(year + "年" + (month + 1) + "月0"
									+ dayOfMonth + "日");
						} else {
							etBirthday.setText(year + "年" + (month + 1) + "月"
									+ dayOfMonth + "日");
						}
					}
				}
			};
			// The picker opens on today's date, not on the current birthday.
			dialog = new DatePickerDialog(this, dateListener, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showPopMenu() {
		View view = View.inflate(UserInfo.this,
				R.layout.module_user_photo_popmenu, null);
		// Popup spans the screen width and is focusable, so a touch outside dismisses it.
		final PopupWindow pw = new PopupWindow(view, screenWidth,
				LayoutParams.WRAP_CONTENT, true);

		View.OnClickListener onItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int id = v.getId();
				switch (id) {
				case R.id.btn_camera_pic: {
					// 调用系统相机拍照
					if (Engine.hasSDCard()) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String strImgPath = Constants.STORE_CACHE;
						SimpleDateFormat sdf = new SimpleDateFormat(
								"'IMG'_yyyyMMdd_HHmmss");
						// The file name is "IMG_" followed by the current date and time digits,
						// plus ".jpg".
						strImgName = sdf.format(new Date()) + ".jpg";
						File destDir = new File(strImgPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}
						File pictrueFile = new File(strImgPath, strImgName);
						// Stored in the uri field so that request 1 can crop this file.
						uri = Uri.fromFile(pictrueFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(getApplicationContext(), "存储卡不可用", 1)
								.show();
					}
					pw.dismiss();
				}
					break;
				case R.id.btn_local_pic:
					// 打开系统相册
					Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
					innerIntent
							.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
					// Request 2 reads the picked image's Uri from the result data.
					startActivityForResult(innerIntent, 2);
					pw.dismiss();

					break;
				case R.id.btn_shared_cancel:
					pw.dismiss();
					break;
				default:
					break;
				}
			}
		};

		view.findViewById(R.id.btn_camera_pic).setOnClickListener(
				onItemClickListener);
		view.findViewById(R.id.btn_local_pic).setOnClickListener(
				onItemClickListener);
		view.findViewById(R.id.btn_shared_cancel).setOnClickListener(
				onItemClickListener);
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 将yyyy-MM-dd格式的生日转换为显示格式
	 * 
	 * @param birthStr
	 * @return
	 */
	private String getBirth(String birthStr) {
		String year = null;
		String month = null;
		String day = null;
		if (!StringUtil.isNullOrEmpty(birthStr)) {
			// Fixed offsets need yyyy-MM-dd: "1990-05-12" gives 1990, 05 and 12. The only caller
			// passes non-empty values.
			year = birthStr.substring(0, 4);
			month = birthStr.substring(5, 7);
			day = birthStr.substring(8, 10);
		}

		return year + "年" + month + "月" + day + "日";

	}

	/**
	 * 将显示格式的生日转换为yyyy-MM-dd格式
	 * 
	 * @param birthStr
	 * @return
	 */
	private String getBirths(String birthStr) {
		String year = null;
		String month = null;
		String day = null;
		if (!StringUtil.isNullOrEmpty(birthStr)) {
			// Offsets 0–4, 5–7 and 8–10 skip the 年 and 月 characters in the zero-padded display
			// text, e.g. "1990年05月12日" gives "1990-05-12".
			year = birthStr.substring(0, 4);
			month = birthStr.substring(5, 7);
			day = birthStr.substring(8, 10);
		}

		return year == null ? "" : year + "-" + month + "-" + day;

	}

	private Bitmap loadImage(String imageUrl, final ImageView img) {
		// The callback sets a rounded copy of whatever bitmap the loader passes to it on the given
		// view.
		Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(RoundCornerManager
								.getRoundedCornerBitmap(imageDrawable, 10.0f,
										10.0f));
					}
				});

		return cacheImage;
	}

	public class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.d("shared+" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, 32 characters give −2, so the text is cut to 30; the resulting setText
			// calls the watcher again with remainNumber 0.
			int remainNumber = MAX_WORDNUMBER - s.length();
			if (remainNumber < 0) {
				// 签名最多30字，超出部分截掉
				etSignature.setText(s.toString().substring(0, 30));
				etSignature.setSelection(30);
				showMsg("签名只能输入30字内");
			} else {
				etSignature.setSelection(30);
			}

		}
	}

}
