/*
 * Holds the result of a share request as thirteen fields: ids and counts as longs, and texts and
 * the share time as strings. One constructor parses a JSON response string; one restores the
 * object from a Parcel; one takes every field directly. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, since a Parcel carries no field names. CREATOR lets
 * Android rebuild instances after they pass through an Intent or Bundle.
 */
package com.renren.api.connect.android.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.renren.api.connect.android.common.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShareShareResponseBean
 * @Description: 用来接收分享一条网页或日志的请求得到的响应
 */
public class ShareShareResponseBean extends ResponseBean implements Parcelable{
	
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String ORIGINAL_USER_ID = "original_user_id";
	public static final String RESOURCE_ID = "resource_id";
	public static final String RESOURCE_OWNER_ID = "resource_owner_id";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String THUMBNAIL_URL = "thumbnail_url";
	public static final String SUMMARY = "summary";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String SHARE_TIME = "share_time";
	public static final String MY_LIKE = "my_like";
	public static final String LIKE_COUNT = "like_count";
	/**
	 * Value stored in id when parsing the JSON fails.
	 */
	public static final int DEFAULT_ID = 0;//默认的id
	
	private long id;
	private long userId;
	private long originalUserId;
	private long resourceId;
	private long resourceOwnerId;
	private String title;
	private String url;
	private String thumbnailUrl;
	private String summary;
	private long commentCount;
	private String shareTime;
	private long mylike;
	private long likeCount;
	
	public ShareShareResponseBean(String jsonString) throws JSONException{
		super(jsonString);
		
		// Only the JSONObject constructor here can throw; the opt calls return defaults instead.
		try {
			JSONObject jsonResponse = new JSONObject(jsonString);
			
			// A missing or non-numeric key yields 0 for each long field, and a missing key yields
			// null for each string field, so a partial response still builds an object.
			id = jsonResponse.optLong(ID);
			userId = jsonResponse.optLong(USER_ID);
			originalUserId = jsonResponse.optLong(ORIGINAL_USER_ID);
			resourceId = jsonResponse.optLong(RESOURCE_ID);
			resourceOwnerId = jsonResponse.optLong(RESOURCE_OWNER_ID);
			title = jsonResponse.optString(TITLE, null);
			url = jsonResponse.optString(URL, null);
			
			thumbnailUrl = jsonResponse.optString(THUMBNAIL_URL, null);
			summary = jsonResponse.optString(SUMMARY, null);
			commentCount= jsonResponse.optLong(COMMENT_COUNT);
			shareTime = jsonResponse.optString(SHARE_TIME, null);
			mylike = jsonResponse.optLong(MY_LIKE);
			
			likeCount = jsonResponse.optLong(LIKE_COUNT);
			
		} catch (JSONException je) {
			id = DEFAULT_ID;
			throw je;
		}
	}

	/**
	 * 从parcel中恢复此类的对象
	 * @param source	有数据的parcel
	 */
	public ShareShareResponseBean(Parcel source) {
		super("");
		
		// Reads in exactly the order writeToParcel writes: five longs, two strings, two strings, a
		// long, a string, then two longs; changing either side alone would shift every later
		// field.
		id = source.readLong();
		userId = source.readLong();
		originalUserId = source.readLong();
		resourceId = source.readLong();
		resourceOwnerId = source.readLong();
		title = source.readString();
		url = source.readString();
		
		thumbnailUrl = source.readString();
		summary = source.readString();
		commentCount= source.readLong();
		shareTime = source.readString();
		mylike = source.readLong();
		
		likeCount = source.readLong();
	}

	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	/**
	 * 将此类的对象的信息写入parcel
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Order must mirror the Parcel constructor; writeString accepts null strings and
		// readString gives them back as null.
		dest.writeLong(id);
		dest.writeLong(userId);
		dest.writeLong(originalUserId);
		dest.writeLong(resourceId);
		dest.writeLong(resourceOwnerId);
		dest.writeString(title);
		dest.writeString(url);
		
		dest.writeString(thumbnailUrl);
		dest.writeString(summary);
		dest.writeLong(commentCount);
		dest.writeString(shareTime);
		dest.writeLong(mylike);
		
		dest.writeLong(likeCount);
	}
	
	/**
	 * Android looks up this static field by name to rebuild objects; createFromParcel passes the
	 * parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ShareShareResponseBean> CREATOR = new Parcelable.Creator<ShareShareResponseBean>() {  
        public ShareShareResponseBean createFromParcel(Parcel source) {  
            return new ShareShareResponseBean(source);  
        }  
  
        // The returned array has the given size with every slot null.
        public ShareShareResponseBean[] newArray(int size) {  
            return new ShareShareResponseBean[size];  
        }  
	};
	
	/**
	 * 确保外部类可以new一个ShareShareResponseBean对象
	 */
	public ShareShareResponseBean(long id, long userId,
			long originalUserId, long resourceId, long resourceOwnerId,
			String title, String url, String thumbnailUrl, String summary,
			long commentCount, String shareTime, long mylike, long likeCount) {
		super("");
		
		// Values are stored as given with no checks, so strings may be null and counts may be any
		// long.
		this.id = id;
		this.userId = userId;
		this.originalUserId = originalUserId;
		this.resourceId = resourceId;
		this.resourceOwnerId = resourceOwnerId;
		
		this.title = title;
		this.url = url;
		this.thumbnailUrl = thumbnailUrl;
		this.summary = summary;
		this.commentCount = commentCount;
		
		this.shareTime = shareTime;
		this.mylike = mylike;
		this.likeCount = likeCount;
	}

	/**
	 * 返回此对象各字段的字符串表示
	 */
	@Override
	public String toString() {
		// Null strings appear in the result as the text "null".
		return "ShareShareResponseBean [id=" + id + ", userId=" + userId
				+ ", originalUserId=" + originalUserId + ", resourceId="
				+ resourceId + ", resourceOwnerId=" + resourceOwnerId
				+ ", title=" + title + ", url=" + url + ", thumbnailUrl="
				+ thumbnailUrl + ", summary=" + summary + ", commentCount="
				+ commentCount + ", shareTime=" + shareTime + ", mylike="
				+ mylike + ", likeCount=" + likeCount + "]";
	}
	
}
