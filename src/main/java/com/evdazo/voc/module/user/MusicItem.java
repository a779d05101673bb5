/*
 * Model for one item of a works list, filled from a JSON object by the constructor, together with
 * the nested Comments type for the item's comments. The constructor uses the strict JSONObject
 * getters. Any missing or mistyped key, including the comments array, therefore throws
 * JSONException and no object is produced. The rest of the class is plain accessors.
 */
package com.evdazo.voc.module.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心listview加载的json数据
 */
public class MusicItem {
	private String worksName;
	/** 上传时间 */
	private String time;
	/** 收听数量 */
	private int listenedcount;
	/** 投票数 */
	private int votedcount;

	private int supportcount;
	
	
	private String description;
	
	private int worksid;

	private String fileurl;

	private int duration;

	private boolean entryflag;

	private int commentcount;
	private int favoritecount;

	private int ordernum; // 排名
	
	private int source;
	/**
	 * The constructor sets this to a new list holding the comments array in order. It is non-null
	 * unless setCommentsList replaces it with null.
	 */
	private List<Comments> commentsList=null;
	
	/**
	 * One comment, read from a JSON object whose commentid, nickname, content and addtime keys are
	 * all required: getString throws JSONException when one is absent. Serializable allows a
	 * comment to be written with Java serialization; MusicItem itself does not implement it.
	 */
	public static class Comments implements Serializable{
		private String commentId;
		private String nickName;
		private String content;
		private String addTime;
		
		public Comments(JSONObject obj) throws JSONException {
			commentId=obj.getString("commentid");
			nickName=obj.getString("nickname");
			content=obj.getString("content");
			addTime=obj.getString("addtime");
		}
		public String getCommentId() {
			return commentId;
		}
		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getAddTime() {
			return addTime;
		}
		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}
		@Override
		public String toString() {
			return "Comments [commentId=" + commentId + ", nickName=" + nickName + ", content=" + content
					+ ", addTime=" + addTime + "]";
		}
		
	}

	/**
	 * Some JSON keys differ from the field names: addtime fills time, votecount fills votedcount
	 * and worksname fills worksName.
	 */
	public MusicItem(JSONObject obj) throws JSONException{
		commentcount=obj.getInt("commentcount");
		description=obj.getString("description");
		duration=obj.getInt("duration");
		// getBoolean accepts a JSON boolean or the strings true and false.
		entryflag=obj.getBoolean("entryflag");
		favoritecount=obj.getInt("favoritecount");		     
		fileurl=obj.getString("fileurl");
		listenedcount=obj.getInt("listenedcount");
		worksName=obj.getString("worksname");	
		ordernum=obj.getInt("ordernum");
		supportcount=obj.getInt("supportcount");
		time=obj.getString("addtime");
		votedcount=obj.getInt("votecount");
		worksid=obj.getInt("worksid");
		JSONArray jArray=null;
		// getJSONArray throws instead of returning null, so once this line returns, the null check
		// below always passes.
		jArray=obj.getJSONArray("comments");
		if(jArray!=null){
            commentsList=new ArrayList<MusicItem.Comments>();
            commentsList.clear();
            // An empty array gives an empty list. Each element must be an object, or getJSONObject
            // throws and construction fails.
            for(int i=0;i<jArray.length();i++){
            	commentsList.add(new Comments(jArray.getJSONObject(i)));
            }
        }
	}
	public List<Comments> getCommentsList() {
		return commentsList;
	}
	public void setCommentsList(List<Comments> commentsList) {
		this.commentsList = commentsList;
	}
	public String getworksName() {
		return worksName;
	}

	public void setworksName(String musicName) {
		this.worksName = musicName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * getVoted/setVoted and getVotedcount/setVotedcount read and write the same votedcount field.
	 */
	public int getVoted() {
		return votedcount;
	}

	public void setVoted(int voted) {
		this.votedcount = voted;
	}

	public int getListenedcount() {
		return listenedcount;
	}

	public void setListenedcount(int listenedcount) {
		this.listenedcount = listenedcount;
	}

	public int getVotedcount() {
		return votedcount;
	}

	public void setVotedcount(int votedcount) {
		this.votedcount = votedcount;
	}

	public int getSupportcount() {
		return supportcount;
	}

	public void setSupportcount(int supportcount) {
		this.supportcount = supportcount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWorksid() {
		return worksid;
	}

	public void setWorksid(int worksid) {
		this.worksid = worksid;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isEntryflag() {
		return entryflag;
	}

	public void setEntryflag(boolean entryflag) {
		this.entryflag = entryflag;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getFavoritecount() {
		return favoritecount;
	}

	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	/**
	 * Lists the scalar fields only; the comments list and source are left out.
	 */
	@Override
	public String toString() {
        return "MusicItem [musicName=" + worksName + "time=" + time
				+ ", listenedcount=" + listenedcount + ", votedcount="
				+ votedcount + ", supportcount=" + supportcount
				+ ", description=" + description + ", worksid=" + worksid
				+ ", fileurl=" + fileurl + ", duration=" + duration
				+ ", entryflag=" + entryflag + ", commentcount=" + commentcount
				+ ", favoritecount=" + favoritecount + ", ordernum=" + ordernum
				+ "]";
	}

	
}
