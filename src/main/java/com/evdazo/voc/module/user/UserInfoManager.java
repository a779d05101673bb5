/*
 * Turns a server JSON reply into a Result whose status comes from ResponseStatus and whose
 * UserInfoItem is filled only on success. It also builds the encrypted password from a key joined
 * with Constants.imei.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.Constants;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息解析
 * 
 */
public class UserInfoManager  {

	/**
	 * 解析json
	 * @param jObj
	 * @return
	 */
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			// Any parse failure is printed and swallowed, so callers must treat a null return as
			// failure.
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据密钥和IMEI获取加密后的密码
	 * @param pwd
	 * @param key
	 * @return
	 */
	public static String getPassword(String pwd,String key){
		// The cipher key is the given key with Constants.imei appended.
		String strKey = key + Constants.imei;
		return SecurityUtil.desEncrypt(pwd, strKey);
	}
	
	/**
	 * 用户信息
	 */
	public static class Result extends ResponseStatus {

		private UserInfoItem userInfo;

		/**
		 * 构造函数，取出用户信息
		 * @param jObj
		 * @throws JSONException
		 */
		public Result(JSONObject jObj) throws JSONException{
			super(jObj);
			 // When the status is not a success, userInfo stays null.
			 if (isSucceed()) {
				 userInfo = new UserInfoItem(jObj);
			 }
		}

		public UserInfoItem getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(UserInfoItem userInfo) {
			this.userInfo = userInfo;
		}

	}
}
