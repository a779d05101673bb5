/*
 * Shows a zone list passed in by the caller, filters it as the user types, and returns the chosen
 * zone's code and name as this activity's result. initUIResource reads the serialized "zoneList"
 * extra and hands it to the adapter. Each edit of the search field rebuilds zoneListSearch from
 * zoneList and rebinds the click listener to that filtered list, so a tapped position always
 * indexes the list currently shown.
 */
package com.evdazo.voc.module.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;

import java.util.ArrayList;
import java.util.List;

public class RankZonePage extends BaseActivity{

	private ListView mListView;
	private String rankId;
	private EditText etCondition;
	private RankZoneAdapter adapter;
	private List<RankZoneBean> zoneList = null;
	private List<RankZoneBean> zoneListSearch = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_rank_zone);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText("");
		initUIResource();
	}
	@Override
	protected void initUIResource() {
		zoneList = new ArrayList<RankZoneBean>();
		zoneListSearch = new ArrayList<RankZoneBean>();
		mListView = (ListView) findViewById(R.id.lv_rank_zone);
		etCondition = (EditText) findViewById(R.id.et_condition);
		etCondition.addTextChangedListener(mEditTextWatcher);
		Bundle bundle = getIntent().getExtras();
		rankId = bundle.getString("rankId");
		// The extra replaces the empty list created above, so zoneList is null when the caller
		// sent no "zoneList".
		zoneList = (List<RankZoneBean>) bundle.getSerializable(
				"zoneList");
		adapter =new RankZoneAdapter(this);
		mListView.setAdapter(adapter);
		if(zoneList!=null && zoneList.size()>0){
			adapter.setZoneList(zoneList);
			adapter.notifyDataSetChanged();
		}
		// The listener keeps its own reference to the list it was built with. It must be replaced
		// whenever the adapter gets a different list, or positions would map to the wrong zone.
		mListView.setOnItemClickListener(new myOnItemClickListener(zoneList));
		
		super.initUIResource();
	}
	private class myOnItemClickListener implements AdapterView.OnItemClickListener{

		List<RankZoneBean> zoneList = new ArrayList<RankZoneBean>();
	
		/**
		 * Keeps the given list by reference, so this listener sees later in-place clearing and
		 * refilling of zoneListSearch.
		 */
		public myOnItemClickListener(List<RankZoneBean> zoneList){
			this.zoneList = zoneList;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try{
				if(zoneList!=null && zoneList.size()>0){
					// The result is written onto the intent that started this page, so the caller
					// gets its original extras back along with "zoneCode" and "zoneName".
					Intent intent=getIntent();
					 intent.putExtra("zoneCode", zoneList.get(position).getZoneCode());
					 intent.putExtra("zoneName", zoneList.get(position).getZoneName());
					 setResult(Activity.RESULT_OK, intent);
					 finish();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private TextWatcher mEditTextWatcher = new TextWatcher() {  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before , int count) {   
                // The same zoneListSearch object is cleared and refilled on every keystroke, and
                // the adapter is given that object each time.
                zoneListSearch.clear();
                String[] autoText =  { s.toString().trim()};
                // Input that is blank or only whitespace after trimming restores the full list.
                if("".equalsIgnoreCase(autoText[0])){
                	for (int i = 0; i < zoneList.size(); i++) {
						zoneListSearch.add(zoneList.get(i));
					}
                	adapter.setZoneList(zoneListSearch);
    				adapter.notifyDataSetChanged();
                	//set event
        			mListView.setOnItemClickListener(new myOnItemClickListener(zoneListSearch));
                	return;
                }
                for(int i =0;i<zoneList.size();i++){
                	// Matching is a case-sensitive substring test on the zone name. For example,
                	// with zones "North", "Northeast" and "South" and the input " North ", the
                	// trimmed "North" keeps the first two, and tapping position 1 returns
                	// "Northeast".
                	if (zoneList.get(i).getZoneName().contains(autoText[0])) {
                		zoneListSearch.add(zoneList.get(i));
                	}
                }
                adapter.setZoneList(zoneListSearch);
				adapter.notifyDataSetChanged();
            	//set event
    			mListView.setOnItemClickListener(new myOnItemClickListener(zoneListSearch));
        }      
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
              
        }      
        @Override  
        public void afterTextChanged(Editable s) {  
              
        }  
    };
}
