/*
 * Uploads a recorded work on a background AsyncTask while a ProgressView shows over the HomePage.
 * upload stores the caller's callback in callBack and starts UploadTask with fileUploadHandler.
 * That handler's onStart, onProgress, onFinish, onSuccess and onFail show, update and dismiss the
 * dialog and report the result. Each of them touches the dialog or the activity only while the
 * activity is not finishing, and catches its own exceptions.
 */
package com.evdazo.voc.module.sing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.FileUploadHander;
import com.evdazo.voc.utils.FileUploadUtil;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.view.ProgressView;

import java.util.HashMap;

public class AsyncUploader {

	private HomePage context;
	private ProgressView progressDialog;
	/**
	 * Holds the callback of the latest upload call; onSuccess reports to it, so a later upload
	 * replaces the target of an earlier upload that is still running.
	 */
	private UploadCallback callBack;
	
	public AsyncUploader(HomePage context) {
		this.context = context;
		progressDialog=new ProgressView(context);
	}
	
	public void upload(final UploadInfoModel uploadInfo,final UploadCallback uploadCallback) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = new Bundle();
				b = msg.getData();
				String response = b.getString("response");
				String workInfo = b.getString("filename");
				uploadCallback.uploaded(response,workInfo);
			};
		};
		this.callBack=uploadCallback;
		// fileUploadHandler is set during construction, so it is never null here and
		// doInBackground always takes the uploadBreakpoint branch. The Message handler above is
		// reached only through the httpUpload branch.
		UploadTask uploadTask = new UploadTask(uploadInfo, handler,fileUploadHandler);
		uploadTask.execute("");
	}
    final FileUploadHander fileUploadHandler=new FileUploadHander() {
		
		@Override
		protected void onSuccess(String msg) {
			try {
				LogManager.d("upload success");
				if(progressDialog!=null&&progressDialog.isShowing()){
					if(context!=null&&!context.isFinishing()){
						progressDialog.dismiss();
					}
				}
				// On this path workInfo is always the empty string.
				callBack.uploaded(msg, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onStart() {
			try {
				if(context!=null&&!context.isFinishing()){
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onProgress(int progress) {
			try {
				if(context!=null&&!context.isFinishing()){
					progressDialog.setProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onFinish() {
			try {
				LogManager.d("upload finish,dismiss dialog");
				if(progressDialog!=null&&progressDialog.isShowing()){
					if(context!=null&&!context.isFinishing()){
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		protected void onFail(String message) {
			try {
				if(context!=null&&!context.isFinishing()){
					context.showMsg(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class UploadTask extends AsyncTask<Object, Object, Object> {

		private UploadInfoModel uploadInfo;
		private Handler handler;
		private FileUploadHander uploadHandler=null;

		public UploadTask(UploadInfoModel uploadInfo, Handler handler) {
			this.uploadInfo = uploadInfo;
			this.handler = handler;
		}
		
		public UploadTask(UploadInfoModel uploadInfo, Handler handler,FileUploadHander uploadHandler) {
			this.uploadInfo = uploadInfo;
			this.handler = handler;
			this.uploadHandler=uploadHandler;
		}

		@Override
		protected Object doInBackground(Object... params) {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("accountid", Constants.userId);
			hashMap.put("filename", uploadInfo.getWorkName());
			// The accountid and filename parameters go only to httpUpload; uploadBreakpoint
			// receives just the file path and the handler.
			if(uploadHandler==null){
			FileUploadUtil.httpUpload(SingConstants.UPLOAD_STRAIT_FILE,
					hashMap, uploadInfo.getWorkPath(), "aac", handler);
			}else{
				FileUploadUtil.uploadBreakpoint(uploadInfo.getWorkPath(), uploadHandler);
			}
			return null;
		}
	}

	public interface UploadCallback {
		public abstract void uploaded(String response, String workInfo);
	}
}
