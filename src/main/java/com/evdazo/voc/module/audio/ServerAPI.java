/*
 * Calls the music server: artist rankings, hot artists, an artist's track list, artist search and
 * play-count reporting, parsing each JSON reply into Artist or Music objects. The ranking and hot
 * lists are fetched with a plain HttpGet, while the other calls post JSON parameters through
 * Response.execute. Ranking and track lists are also written to the local database through
 * DBTools, and the hot list is not. Every method blocks on the network and so must run off the
 * main thread.
 */
package com.evdazo.voc.module.audio;

import android.content.Context;
import android.util.Log;

import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.net.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAPI {

	private final String URL = "http://api.example/";

	private Context context;

	public ServerAPI(Context context) {
		this.context = context;
	}

	public static final String MULTIPART_FORM_DATA = "Multipart/form-data";

	/**
	 * 获取歌手排行
	 */
	public ArrayList<Artist> getArtist() throws ClientProtocolException, IOException, JSONException {

		String Url = URL + "music/gettoplist";

		// If the status is not 200, temp stays empty and the parser's new JSONObject("") throws
		// JSONException, so a failed request ends in an exception rather than an empty list.
		String temp = "";
		HttpGet request = new HttpGet(Url);
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			temp = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		}

		return paserArtist(temp);
	}

	/**
	 * Each entry needs all five keys; a missing one throws part-way, after the earlier artists
	 * have already been inserted into the database.
	 */
	public ArrayList<Artist> paserArtist(String str) throws JSONException {
		ArrayList<Artist> artist_list = new ArrayList<Artist>();
		JSONObject temp = new JSONObject(str);
		JSONArray toplist = temp.getJSONArray("toplist");
		DBTools tool = DBTools.getObj(context);
		for (int i = 0; i < toplist.length(); i++) {
			JSONObject obj = toplist.getJSONObject(i);
			String starname = obj.getString("starname");
			int starid = obj.getInt("starid");
			String img01 = obj.getString("img01");
			String img02 = obj.getString("img02");
			String img03 = obj.getString("img03");
			Artist artist = new Artist(starname, starid, img01, img02, img03);
			artist_list.add(artist);
			tool.insertMusicStarTitle(artist);
		}

		return artist_list;
	}

	/**
	 * 根据歌手，获取音频
	 */
	public ArrayList<Music> getMusic(Artist art) throws ClientProtocolException, IOException, JSONException {

		int cid = art.getStarid();

		String Url = URL + "music/getmusiclistbyid";

		JSONObject params = new JSONObject();

		params.put("cid", cid);

		JSONObject result = new Response().execute(Url, params);

		// The reply object is turned back into a string for paserMusic; no reply gives null
		// instead of a list.
		return result == null ? null : paserMusic(art, result.toString());

	}

	/**
	 * The artist's stored tracks are deleted before parsing and each parsed track is inserted, so
	 * the database mirrors the latest reply; a parse failure after the delete leaves only the
	 * tracks read so far.
	 */
	public ArrayList<Music> paserMusic(Artist art, String str) throws JSONException {

		DBTools db = DBTools.getObj(context);
		db.deleteMusics(art.getStarid());

		ArrayList<Music> music_list = new ArrayList<Music>();
		int sid = art.getStarid();
		JSONObject temp = new JSONObject(str);
		JSONArray toplist = temp.getJSONArray("musiclist");
		for (int i = 0; i < toplist.length(); i++) {
			JSONObject obj = toplist.getJSONObject(i);
			int mid = obj.getInt("mid");
			String mname = obj.getString("mname");
			String actor = obj.getString("actor");
			int count = obj.getInt("count");
			String murl = obj.getString("murl");
			String mlrc = obj.getString("mlrc");
			// Track entries carry no images, so each track takes the three images of its artist.
			String img01 = art.getImg01();
			String img02 = art.getImg02();
			String img03 = art.getImg03();
			Music music = new Music(sid, mid, mname, actor, count, murl, mlrc, img01, img02, img03, 0, -1, 0);
			music_list.add(music);

			db.insertMusic(music, 3);
		}

		return music_list;
	}

	/**
	 * 获取热门歌手
	 */
	public ArrayList<Artist> getMusicHotStar() throws ClientProtocolException, IOException, JSONException {

		String Url = URL + "music/gethotstarlist";

		String temp = "";
		HttpGet request = new HttpGet(Url);
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);

		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			temp = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		}

		return paserArtistWithHot(temp);

	}

	public ArrayList<Artist> paserArtistWithHot(String str) throws JSONException {
		ArrayList<Artist> hot_list = new ArrayList<Artist>();
		JSONObject temp = new JSONObject(str);
		JSONArray toplist = temp.getJSONArray("hotlist");
		// The database object is fetched but unused; hot artists are not stored.
		DBTools.getObj(context);
		for (int i = 0; i < toplist.length(); i++) {
			JSONObject obj = toplist.getJSONObject(i);
			String starname = obj.getString("starname");
			int starid = obj.getInt("starid");
			String img01 = obj.getString("img01");
			String img02 = obj.getString("img02");
			String img03 = obj.getString("img03");
			Artist artist = new Artist(starname, starid, img01, img02, img03);
			hot_list.add(artist);
		}

		return hot_list;
	}

	/**
	 * 寻找歌手
	 */
	public Artist getSearchMusicStar(String name) throws ClientProtocolException, IOException, JSONException {

		Artist artist = null;

		String Url = URL + "music/getmusiclistbysearch";

		JSONObject params = new JSONObject();

		params.put("sname", name);

		JSONObject result = new Response().execute(Url, params);

		// A null reply (an error status or a body that is not JSON) fails the search as a network
		// error does, rather than throwing on toString().
		if (result == null) {
			throw new IOException("no reply");
		}
		Log.i("info", result.toString());

		// Only the first match is used, and its tracks are parsed and cached from the musiclist of
		// this same reply; with no match the method returns null.
		JSONArray stararray = result.getJSONArray("starlist");

		if (stararray != null && stararray.length() > 0) {
			JSONObject obj = stararray.getJSONObject(0);
			String starname = obj.getString("starname");
			int starid = obj.getInt("starid");
			String img01 = obj.getString("img01");
			String img02 = obj.getString("img02");
			String img03 = obj.getString("img03");

			artist = new Artist(starname, starid, img01, img02, img03);

			paserMusic(artist, result.toString());
		}

		return artist;

	}

	/**
	 * 更新MUSIC点击数量
	 */
	public int getMusicCount(int mid) throws ClientProtocolException, IOException, JSONException {
		// The track id is sent under the key cid; the server's new count is saved locally and
		// returned, or -1 when there is no reply.
		String Url = URL + "music/addclickbyid";
		JSONObject params = new JSONObject();
		params.put("cid", mid);
		JSONObject result = new Response().execute(Url, params);
		if (result == null) {
			return -1;
		} else {
			int count = result.getInt("count");
			DBTools.getObj(context).updateMusicCount(mid, count);
			return count;
		}
	}
}
