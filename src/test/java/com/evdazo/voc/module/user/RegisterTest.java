/*
 * Drives the registration form opened with third-party extras. It checks that saving with an empty
 * nickname stops at the nickname field and creates no account. It then checks that a filled form
 * with the gender switch flipped once creates an account whose stored gender is 男. The account
 * count read before the first save is what proves the refused save sent nothing.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;

import stubserver.StubServer;

/** RegisterActivity's form, opened as LoginActivity opens it for an unbound QQ account. */
public class RegisterTest extends ServerTest {
	@Test
	public void emptyNicknameIsRefusedOnItsFieldAndTheSwitchSendsItsGender() throws Exception {
		// The form gets "third_type" 4 and "third_account" instead of a login, and no password is
		// typed; the check on the password field shows it raises no error in this case.
		Intent intent = new Intent().putExtra("third_type", "4").putExtra("third_account", "qq-new");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// The count is taken before any save, so an equal count afterwards means the refused save
		// added no row.
		int accounts = StubServer.data.getJSONArray("accounts").length();

		register.tbGetImageRight().performClick();
		assertEquals("请填写昵称", ((EditText) register.findViewById(R.id.module_user_register_et_nickname)).getError());
		assertNull(((EditText) register.findViewById(R.id.module_user_register_et_password)).getError());
		assertEquals(accounts, StubServer.data.getJSONArray("accounts").length());

		// the form starts on 女; one flip of the switch is 男
		((CompoundButton) register.findViewById(R.id.gender_switcher)).toggle();
		((EditText) register.findViewById(R.id.module_user_register_et_nickname)).setText("新人");
		register.tbGetImageRight().performClick();
		// The activity finishes only after the account is created, so waiting on isFinishing puts
		// the server lookup after the request.
		idleUntil("the account", register::isFinishing);
		assertEquals("男", StubServer.find("accounts", "nickname", "新人").getString("gender"));
	}
}
