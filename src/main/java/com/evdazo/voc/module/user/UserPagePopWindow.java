/*
 * Lets the user take an avatar photo with the camera or pick one from the gallery, and returns the
 * choice to the activity that started this one. onClick launches the chosen picker with request
 * code 1 (camera) or 2 (gallery). onActivityResult uses the same codes to tell the two apart. The
 * uri and strImgName fields carry state from the launch to the result. Both paths return RESULT_OK
 * through the shared intent field, with the extra "cameraPic" holding a file name or "localPic"
 * holding a URI path.
 */
package com.evdazo.voc.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户头像拍照页
 * 
 */
public class UserPagePopWindow extends BaseActivity {

	private Button btnCamera;
	private Button btnLocal;
	private Button btnCancel;
	/**
	 * Reused: the intent that launched the picker is later passed to setResult, so the result also
	 * carries the picker's action and extras.
	 */
	private Intent intent = new Intent();
	/**
	 * For the camera, holds the target file set before launch; for the gallery, it is overwritten
	 * with the URI the picker returns.
	 */
	private Uri uri;
	private Bitmap imgBitmap;
	private Handler hander;
	private String strImgName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_user_homepage_popwindow);
		super.onCreate(savedInstanceState);
		btnCamera = (Button) findViewById(R.id.btn_camera_pic);
		btnLocal = (Button) findViewById(R.id.btn_local_pic);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCamera.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_pic:
			if (Engine.hasSDCard()) {
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				String strImgPath=Constants.STORE_CACHE+"/DCIM/Camera";
				// The quoted IMG is literal text, so names look like IMG_ followed by date and
				// time digits and .jpg; two captures within the same second get the same name.
				strImgName= new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";	
				File out = new File(strImgPath);
				// mkdirs also creates missing parent directories; its result is not checked.
				if (!out.exists()) {
					out.mkdirs();
				}
				File out1 = new File(strImgPath, strImgName);
				uri = Uri.fromFile(out1);
				// EXTRA_OUTPUT makes the camera app write the full image to this file instead of
				// returning it in the result data, which is why case 1 reads uri and not data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getApplicationContext(), "存储卡不可用",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_local_pic:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled camera or picker leaves this window open with
		// nothing returned.
		if (resultCode == -1) {
			switch (requestCode) {
			//照相
			case 1:
				try {	
					if (uri != null) {						
						// The file is decoded with the sampling options ImageUtils.getOptions
						// computes for a 320 by 240 target rather than at full size.
						imgBitmap = BitmapFactory.decodeFile(uri.getPath(),ImageUtils.getOptions(uri.getPath(),320,240));
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						// Only the file name goes back, not its directory under
						// Constants.STORE_CACHE.
						intent.putExtra("cameraPic", strImgName);
						setResult(-1, intent);
						finish();
					}
				 
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				//本地图库
			case 2:
				// The gallery reports its choice as a URI in the returned data rather than a file
				// path.
				uri = data.getData();
				if (uri != null) {				
					try {
						imgBitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), uri);
						imgBitmap = ImageUtils.fixImage(imgBitmap,600, 0);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						String localPicName=uri.getPath();
						// localPic is the URI's path component, not a file name on storage.
						intent.putExtra("localPic", localPicName);
						setResult(-1, intent);
						finish();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
