/* Part of the stand-in back end (StubServer): sign-in, registration and binding of third-party accounts. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		case "more/loginclient": {
			// the app sends the password DES'd with "zst" + its phone id
			JSONObject a = StubServer.find("accounts", "loginname", q.optString("loginname"));
			String password = des(Cipher.DECRYPT_MODE, q.optString("password"), "zst" + q.optString("phoneid"));
			if (a == null || !a.getString("password").equals(password)) {
				return r.put("result", "false").put("notice", "账户或密码错误");
			}
			return r.put("accountid", a.getString("accountid"));
		}
		case "more/checkbindthirdaccount": {
			JSONObject a = bound(q.optString("thirdtype"), q.optString("thirdaccount"));
			if (a == null) {
				return r.put("result", "false").put("notice", "该账户尚未绑定");
			}
			return signedIn(a, q, r);
		}
		case "more/ThirdBindAccount": {
			// a new account for the third-party one, bound to it; one already bound signs in as itself
			String type = q.optString("thirdtype"), third = q.optString("thirdaccount");
			if (q.optString("nickname").isEmpty() || type.isEmpty() || third.isEmpty()) {
				return r.put("result", "false").put("notice", q.optString("nickname").isEmpty() ? "请填写昵称" : "第三方账户为空");
			}
			JSONObject a = bound(type, third);
			if (a == null) {
				long id = StubServer.nextId("accounts", "accountid");
				a = new JSONObject().put("accountid", String.valueOf(id)).put("loginname", type + "_" + third)
						.put("password", String.format("%06d", Math.floorMod((type + third).hashCode(), 1000000)))
						.put("nickname", q.getString("nickname")).put("username", "").put("gender", q.optString("gender"))
						.put("msisdn", "").put("idnumber", "").put("iconurl", "").put("levelnum", 1).put("birthday", "")
						.put("citycode", "").put("cityname", "").put("address", "").put("signature", "").put("resume", "")
						.put("photourl", "").put("goldcoinamount", 0).put("binds", new JSONObject().put(type, third))
						.put("attentions", new JSONArray()).put("favorites", new JSONArray()).put("photos", new JSONArray());
				StubServer.data.getJSONArray("accounts").put(a);
			}
			return signedIn(a, q, r);
		}
		default:
			return null;
		}
	}

	/** The account that has this third-party account bound under the type, or null. */
	private static JSONObject bound(String type, String third) throws Exception {
		JSONArray all = StubServer.data.getJSONArray("accounts");
		for (int i = 0; i < all.length() && !third.isEmpty(); i++) {
			if (third.equals(all.getJSONObject(i).optJSONObject("binds").optString(type))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The account's id and its password DES'd as the app reads it ("9588" + phone id). */
	private static JSONObject signedIn(JSONObject a, JSONObject q, JSONObject r) throws Exception {
		return r.put("accountid", a.getString("accountid"))
				.put("password", des(Cipher.ENCRYPT_MODE, a.getString("password"), "9588" + q.optString("phoneid")));
	}

	/**
	 * The app's DES (utils/SecurityUtil): DES/ECB/PKCS5Padding, the key the first 8 UTF-8 bytes (0-padded), the
	 * cipher text Base64. Text that does not decrypt gives null.
	 */
	static String des(int mode, String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
