/*
 * Shows the partners passed in the partnerList extra as a list of buttons and opens the one the
 * user taps. Partner id 1 starts WorksPage for a result and relays the chosen works back to this
 * activity's caller before closing. Other partners open through their native URI, with a download
 * prompt when no app handles it, or else through their wap URL. The exit button, or any touch that
 * reaches the activity itself, closes the page.
 */
package com.evdazo.voc.module.competition;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PartnerPage extends BaseActivity implements View.OnClickListener {
	private ListView lv;
	private List<PartnerBean> partnerList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_competition_partner);
		super.onCreate(savedInstanceState);
		findViewById(R.id.exit).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		partnerList = new ArrayList<PartnerBean>();
		// The caller must put a serializable list of PartnerBean under partnerList in the extras;
		// the cast is unchecked.
		partnerList = (List<PartnerBean>) getIntent().getExtras().getSerializable("partnerList");
		// Builds a new row holding one centred button on every call, without reusing convertView.
		BaseAdapter ba = new BaseAdapter() {
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				LinearLayout ll = null;
				try {
					if (partnerList != null && partnerList.size() > 0) {
						ll = new LinearLayout(PartnerPage.this);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.setPadding(0, 5, 0, 0);
						ll.setGravity(Gravity.CENTER);
						Button button = new Button(PartnerPage.this); 
						button.setText(partnerList.get(position).getPartnerName());
						button.setTextSize(20);
						button.setTextColor(getResources().getColor(R.color.black));
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.entry_dialog_btn));
						button.setGravity(Gravity.CENTER);
						button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Partner id 1 opens WorksPage for a result; every other partner
								// is opened through its own app or web address.
								String partnerId = partnerList.get(position).getPartnerId();
								if("1".equalsIgnoreCase(partnerId)){  //跳转到作品选择页面
									Intent intent = new Intent(PartnerPage.this,WorksPage.class);
									intent.putExtra("s", partnerList.get(position).getPartnerId());
									startActivityForResult(intent, CompetitionConstants.FLAG_WORKS);
								}else{ //其他合作方
									String nativeUri = partnerList.get(position).getNativeUri();  //partner的本地地址
									if(!StringUtil.isNullOrEmpty(nativeUri)){  //如果partner有本地地址，优先打开本地的APP
										// ACTION_VIEW on the partner's URI; when no installed app
										// can handle it, startActivity throws
										// ActivityNotFoundException and the download prompt below
										// is shown.
										try {
											Intent intent = new Intent(); 
											intent.setAction("android.intent.action.VIEW");    
											Uri content_url = Uri.parse(nativeUri);   
											intent.setData(content_url);  
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											//如果异常，提示用户没有安装对应的APP
											ConfirmDialog dialog = new ConfirmDialog.Builder(PartnerPage.this)
											.setTitle("作品选择提示")
											.setMessage(partnerList.get(position).getAlertMsg())
											.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					                                // Hands the partner's download URL to
					                                // Engine.openDownload.
					                                public void onClick(DialogInterface dialog, int whichButton) {
					                                	//下载Partner的APK
					                                	Engine.openDownload(PartnerPage.this, partnerList.get(position).getDownloadUrl());
					                                }
					                            }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
										                // Cancel has no action of its own.
										                public void onClick(DialogInterface dialog, int whichButton) {
										                }})
											.create();
							                dialog.show();
											e.printStackTrace();
										}
									}else{  //没有配置partner的本地地址，通过wap地址打开
										 // Without a native URI the wap address is opened through
										 // Engine.viewUrl, titled with the partner name; an empty
										 // address does nothing.
										 String onlieUri = partnerList.get(position).getPartnerUrl();
										 if (!StringUtil.isNullOrEmpty(onlieUri)) {
											 Engine.viewUrl(PartnerPage.this, onlieUri,partnerList.get(position).getPartnerName());
				                         }
									}
									
								}
							}
						});
						ll.addView(button);
					}else{
						showMsg("获取作品合作方失败！");
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ll;
			}
			
			// Rows carry no item objects or ids; only getCount and getView matter to the list.
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return partnerList.size();
			}
		};
		lv.setAdapter(ba);
	}
	
	/**
	 * The exit button closes the page, and every click is also passed on to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Only a successful works choice is relayed: worksName, worksId (1 when absent) and s are
	 * copied onto this activity's own intent, returned as the result, and the page closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == CompetitionConstants.FLAG_WORKS){
			String worksName = data.getStringExtra("worksName");
			Long worksId = data.getLongExtra("worksId", 1L);
			String source = data.getStringExtra("s");
			Intent intent = getIntent();
			intent.putExtra("worksName", worksName);
			intent.putExtra("worksId", worksId);
			intent.putExtra("s", source);
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any touch that reaches the activity itself, i.e. one no child view consumed, closes the
	 * page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
