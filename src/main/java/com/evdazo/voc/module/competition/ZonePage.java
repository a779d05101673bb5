/*
 * Activity that shows the zones of one activity and returns the zone the user picks. onCreate
 * reads activityId and activityName from the intent, and initUIResource builds the list and posts
 * the zone request. Both the cached and the network response go through getDateFromServer, and
 * each replaces the whole zone list. An item click puts the zone code and name, plus the two
 * activity extras, into the launching intent and finishes with RESULT_OK.
 */
package com.evdazo.voc.module.competition;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:赛区Page
 */
public class ZonePage extends BaseActivity {
	private String activityId;
	private String activityName;
	
	private ListView mListView;
	private ZoneAdapter adapter;
	
	private List<ZoneBean> zoneList = null;  //赛区列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_competition_zone);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("赛区");
		
		// Either extra may be absent. Without activityId no request is made and the list stays
		// empty.
		activityId = getIntent().getStringExtra("activityId");
		activityName = getIntent().getStringExtra("activityName");
		
		initUIResource();
	}
	
	@Override
	protected void initUIResource() {
		mListView = (ListView)findViewById(R.id.lv_zone);
		mListView.setOnItemClickListener(new myOnItemClickListener());
		
		// The list exists before the request is posted, so a response arriving early always has a
		// list to fill.
		zoneList = new ArrayList<ZoneBean>();
		adapter = new ZoneAdapter(this);
		mListView.setAdapter(adapter);
		
		getZoneFormService();		
		
		super.initUIResource();
	}
	
	/**
	 * 描述：赛区列表
	 */
	private void getZoneFormService(){
		try{
			ContentValues request=new ContentValues();
			// With no activityId nothing is posted and no message is shown.
			if (!StringUtil.isNullOrEmpty(activityId)) {
				request.put("activityid", activityId);

				ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_ACTIVITYZONE, request,true, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(JSONObject js) {
						LogUtil.d("response:"+js.toString());
						getDateFromServer(js);
						super.onSuccess(js);
					}
					@Override
					public void onCache(String response) {
						LogUtil.d("cache:"+response);
						try{
							JSONObject jCache = new JSONObject(response);
							getDateFromServer(jCache);
						}catch(Exception e){
							e.printStackTrace();
						}
						super.onCache(response);
					}


					@Override
					public void onFailure(Throwable error, JSONObject response) {
						if (response != null){

							try{
								// A missing "notice" key is caught and only printed, so the user
								// sees nothing.
								String strMsg = response.getString("notice");
								if(!StringUtil.isNullOrEmpty(strMsg)){
									showMsg(strMsg);
								}
							}catch (Exception ex){
								error.printStackTrace();
							}
						}
						super.onFailure(error, response);
					}


				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDateFromServer(JSONObject js){
		try{
			ZoneManager.Result result = new ZoneManager().parseJson(js);
			// Null means ZoneManager could not parse the response, and the list keeps its previous
			// contents.
			if(result == null){
				showMsg(getResources().getString(R.string.analyse_data_failed));
				return;
			}

			if(result.isSucceed()){

				// Clearing first means a cached response followed by a network response leaves
				// only the network data, not both copies.
				zoneList.clear();
				zoneList.addAll(result.getZoneList());

				adapter.setZoneList(zoneList);
				adapter.notifyDataSetChanged();
					
			}else{
				// An unsuccessful status only logs the notice and leaves the list unchanged.
				LogUtil.d(result.getNotice());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private class myOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try{
				//用Intent对象实现Activity2向Activity1传递参数  
				Intent it=getIntent();  
				// No header view is added, so the click position indexes zoneList directly.
				it.putExtra("zoneCode", zoneList.get(position).getZoneCode());
				it.putExtra("zoneName", zoneList.get(position).getZoneName());
				it.putExtra("activityId", activityId);
				it.putExtra("activityName", activityName);
				setResult(RESULT_OK, it); 
				ZonePage.this.finish(); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
}
