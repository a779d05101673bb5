package com.evdazo.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.evdazo.voc.framework.AdviceUI;

import stubserver.StubServer;

/** AdviceUI: an empty text is refused; a text is stored by the server. */
public class AdviceTest extends ServerTest {
	@Test
	public void emptyIsRefusedAndTextIsStored() throws Exception {
		AdviceUI advice = Robolectric.buildActivity(AdviceUI.class).setup().get();
		advice.tbGetImageRight().performClick();
		assertEquals("内容为空,请输入...", ShadowToast.getTextOfLatestToast());

		((EditText) advice.findViewById(R.id.setting_advice)).setText("希望多一些老歌伴奏");
		advice.tbGetImageRight().performClick();
		idleUntil("the advice to be stored", () -> StubServer.data.optJSONArray("advices").length() > 0);
		assertEquals("希望多一些老歌伴奏", StubServer.data.getJSONArray("advices").getJSONObject(0).getString("content"));
		idleUntil("the thanks", advice::isFinishing);
		assertEquals("提交成功，谢谢您!", ShadowToast.getTextOfLatestToast());
	}
}
