/*
 * Supplies rows for a ranking detail list. Row data comes from rankDetails, and rankType chooses
 * which count is shown in each row. The top three rows show gold, silver and copper images, and
 * every other row shows its 1-based position number. Tapping a row opens PlayActivity for that
 * work. setRankType and the data setters only store values, so the list must be refreshed for them
 * to take effect.
 */
package com.evdazo.voc.module.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行类型界面的Adapter
 */
public class RankDetailAdapter extends BaseAdapter {

	private RankDetailPage mContext;
	/**
	 * setRankDetails stores the caller's list reference. addMoreData then appends to that same
	 * list, so the caller's list grows as well.
	 */
	private List<RankDetailBean> rankDetails=new ArrayList<RankDetailBean>();
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
	/**
	 * When rankType matches none of the three RankDetailPage constants, the count text is left as
	 * it was.
	 */
	private int rankType;

	/**
	 * 构造函数
	 * @param context
	 */
	public RankDetailAdapter(RankDetailPage context){
		this.mContext=context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * @return the rankDetails
	 */
	public List<RankDetailBean> getRankDetails() {
		return rankDetails;
	}

	/**
	 * @param details the rankDetails to set
	 */
	public void setRankDetails(List<RankDetailBean> details) {
		this.rankDetails = details;
	}
	
	/**
	 * @param details
	 */
	public void addMoreData(List<RankDetailBean> details){
		
		for(RankDetailBean bean:details){
			rankDetails.add(bean);
		}
	}

	@Override
	public int getCount() {
		return rankDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return rankDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.module_rank_detail_item, null);
				holder.songName=(TextView)convertView.findViewById(R.id.tv_rankdetail_songname);
				holder.userName=(TextView)convertView.findViewById(R.id.tv_rankdetail_username);
				holder.zone=(TextView)convertView.findViewById(R.id.tv_rankdetail_zone);
				holder.num=(TextView)convertView.findViewById(R.id.tv_rankdetail_num);
				holder.gender=(ImageView)convertView.findViewById(R.id.iv_rankdetail_gender);
				holder.icon=(ImageView)convertView.findViewById(R.id.iv_rankdetail_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_position);
				holder.tvZone = (TextView) convertView.findViewById(R.id.tv_rankdetail_zone);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.all = (RelativeLayout) convertView.findViewById(R.id.all);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if (rankDetails != null && rankDetails.size() > 0) {
				final RankDetailBean bean = rankDetails.get(position);
				// Only positions 0 to 2 get a medal image with the number panel hidden. For
				// example, position 3 shows the text "4".
				if (position == 0) {
					holder.iv.setVisibility(View.VISIBLE);
					holder.rl.setVisibility(View.GONE);
					holder.iv.setImageResource(R.drawable.module_competition_gold);
				} else if (position == 1) {
					holder.iv.setVisibility(View.VISIBLE);
					holder.rl.setVisibility(View.GONE);
					holder.iv.setImageResource(R.drawable.module_competition_silver);
				} else if (position == 2) {
					holder.iv.setVisibility(View.VISIBLE);
					holder.rl.setVisibility(View.GONE);
					holder.iv.setImageResource(R.drawable.module_competition_copper);
				} else {
					holder.iv.setVisibility(View.GONE);
					holder.rl.setVisibility(View.VISIBLE);
					holder.tv.setText(position+1+"");
				}
				holder.songName.setText(bean.getWorksName());
				holder.userName.setText(bean.getNickname());
				String voteCount = bean.getVoteCount();
				String listenCount = bean.getListenedCount();
				String rankincount = bean.getRankincrCount();
				// Given rankincount "3", the text is "升3名". Given "-2", s becomes 2 and the text
				// is "降2名". Given "0", the text is "升0名". Non-numeric text throws, and the outer
				// catch returns the row partly filled.
				if (rankType == RankDetailPage.RANK_BY_FASTEST) {
					int s = Integer.parseInt(rankincount);
					if (s >= 0) {
						holder.num.setText("升" + rankincount +"名");
					} else {
						s = -s;
						holder.num.setText("降" + s + "名");
					}
				} else if (rankType == RankDetailPage.RANK_BY_LISTEN_MOST) {
					holder.num.setText(listenCount + "次");
				} else if (rankType == RankDetailPage.RANK_BY_VOTE_MOST) {
					holder.num.setText(voteCount + "吻");
				}
				holder.tvZone.setText(bean.getZoneName());

				// Gender is compared with the male string resource. Any other value, including
				// null, shows the female icon.
				if(mContext.getResources().getString(R.string.sex_male).equals(bean.getGender())){//男
					holder.gender.setImageResource(R.drawable.sex_male);
				}else{//女
					holder.gender.setImageResource(R.drawable.sex_female);
				}

				loadImage(bean.getIconUrl(), holder.icon);
				
				// A new listener is set on every bind, so a reused view always opens the bean
				// currently at this position.
				holder.all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PlayActivity.class);
						intent.putExtra("accountId",bean.getAccountId());
						intent.putExtra("worksId", bean.getWorksId());
						mContext.startActivity(intent);
					}
				});
				
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	static class ViewHolder{

		TextView tv, songName, userName, zone, num, tvZone;
		RelativeLayout rl, all;
		ImageView iv, icon, gender;
		
	}

	private void loadImage(String url,final ImageView img){

		asyncImageLoader.loadDrawable(img, R.drawable.list_icon, R.drawable.list_icon, url, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				// The loaded bitmap is set on the ImageView captured when the load began.
				img.setImageBitmap(imageDrawable);
			}
		});
	}
	
	public int getRankType() {
		return rankType;
	}

	/**
	 * Only stores the value. Rows pick up the new count text the next time getView runs.
	 */
	public void setRankType(int rankType) {
		this.rankType = rankType;
	}
}
