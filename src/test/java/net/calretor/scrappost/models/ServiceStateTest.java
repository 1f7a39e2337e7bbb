/*
 * Checks how the post model tracks the Scrapbox login and post switches, what it reports with the
 * network off, which services it counts as registered, how it words the last login, and what
 * clearing a session wipes. Several asserts write straight into the ScrapBoxRequest preferences
 * file and then read the value back through the model, so the model and the request read the same
 * stored values.
 */
package net.calretor.scrappost.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import net.calretor.framework.util.DateUtil;
import net.calretor.scrappost.R;
import net.calretor.scrappost.exception.BridgeValidatorException;
import net.calretor.scrappost.models.request.RequestBase;
import net.calretor.scrappost.models.request.SessionStore;
import net.calretor.scrappost.util.PreferenceHelper;

import org.junit.Test;

public class ServiceStateTest extends ModelTestBase {

	static final int SCRAP_BOX = PostModel.SNS_TYPE_SCRAP_BOX;

	@Test
	public void loginLogoutAndTheSwitches() throws Exception {
		// A fresh model starts logged out, and login with a null second argument is enough to log
		// in.
		assertFalse(model.isLogin(SCRAP_BOX));
		model.login(SCRAP_BOX, null);
		assertTrue(model.isLogin(SCRAP_BOX));
		model.logout(SCRAP_BOX);
		assertFalse(model.isLogin(SCRAP_BOX));

		// loginSwitch toggles the login and returns the state it leaves. Switching off also resets
		// a saved post state to false, as the asserts after the second switch show.
		assertTrue(model.loginSwitch(SCRAP_BOX));
		assertTrue(model.isLogin(SCRAP_BOX));
		assertFalse(model.loadPostState(SCRAP_BOX));
		model.savePostState(SCRAP_BOX, true);
		assertFalse(model.loginSwitch(SCRAP_BOX));
		assertFalse(model.isLogin(SCRAP_BOX));
		assertFalse(model.loadPostState(SCRAP_BOX));

		// sendSwitch(true) logs in as a side effect. sendSwitch(false) clears only the post state
		// and leaves the login as it was.
		model.sendSwitch(SCRAP_BOX, true);
		assertTrue(model.isLogin(SCRAP_BOX));
		model.savePostState(SCRAP_BOX, true);
		model.sendSwitch(SCRAP_BOX, false);
		assertFalse(model.loadPostState(SCRAP_BOX));
		assertTrue(model.isLogin(SCRAP_BOX));
	}

	@Test
	public void offlineSwitchingOnAndLoginFail() throws Exception {
		offline();
		// Offline, sendSwitch throws the network error with that message as its own.
		try {
			model.sendSwitch(SCRAP_BOX, true);
			fail();
		} catch (BridgeValidatorException e) {
			assertEquals(app.getString(R.string.err_connect_network), e.getMessage());
		}
		// login reports the same network error, but wrapped as the cause rather than as its own
		// message, and the model stays logged out.
		try {
			model.login(SCRAP_BOX, null);
			fail();
		} catch (BridgeValidatorException e) {
			assertEquals(app.getString(R.string.err_connect_network), e.getCause().getMessage());
		}
		assertFalse(model.isLogin(SCRAP_BOX));
		// Switching off needs no network; if this call threw, the test would fail.
		model.sendSwitch(SCRAP_BOX, false);
	}

	@Test
	public void onlyScrapboxIsRegistered() {
		// Only Scrapbox counts as enabled; Twitter is neither enabled, posting nor authorised.
		// getSnsType maps any name, even an unknown one, to Scrapbox.
		assertTrue(model.getEnableState(SCRAP_BOX));
		assertFalse(model.getEnableState(PostModel.SNS_TYPE_TWITTER));
		assertFalse(model.loadPostState(PostModel.SNS_TYPE_TWITTER));
		assertFalse(model.isAuth(PostModel.SNS_TYPE_TWITTER));
		assertEquals(SCRAP_BOX, model.getSnsType("anything"));
		assertEquals(app.getString(R.string.sns_name_twitter), RequestBase.getSnsName(app, "ScrapBoxRequest"));
	}

	@Test
	public void lastLoginTextAndActionName() {
		// With no auth date saved, the last-login text is the login hint, and both that hint and
		// an empty text give the login action.
		String hint = model.getLastLoginDateString(SCRAP_BOX);
		assertEquals(app.getString(R.string.action_login_hint), hint);
		assertFalse(model.isAuth(SCRAP_BOX));
		assertEquals(app.getString(R.string.action_login), model.getLoginActionName(hint));
		assertEquals(app.getString(R.string.action_login), model.getLoginActionName(""));

		// Saving the auth date into the request's preferences is enough for isAuth and
		// getLastLogin to see it. The text then wraps the date as ConvertLongToDateString formats
		// it, and that text gives the logout action.
		app.getSharedPreferences("ScrapBoxRequest", Context.MODE_PRIVATE).edit()
				.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, 1700000000000L).commit();
		assertTrue(model.isAuth(SCRAP_BOX));
		assertEquals(1700000000000L, model.getRequest(SCRAP_BOX).getLastLogin());
		String text = model.getLastLoginDateString(SCRAP_BOX);
		assertEquals(app.getString(R.string.logined_date, DateUtil.ConvertLongToDateString(1700000000000L)), text);
		assertEquals(app.getString(R.string.action_logout), model.getLoginActionName(text));
	}

	@Test
	public void sessionsAreCleared() throws Exception {
		RequestBase request = model.getRequest(SCRAP_BOX);
		model.login(SCRAP_BOX, null);
		app.getSharedPreferences("ScrapBoxRequest", Context.MODE_PRIVATE).edit()
				.putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, 5L).putBoolean("is_post", true).commit();
		// clearSession wipes the login flag, the auth date and the is_post flag, so all three read
		// back as cleared.
		request.clearSession(app);
		assertFalse(request.isLogin());
		assertEquals(0, request.getLastLogin());
		assertFalse(request.loadPostState());

		app.getSharedPreferences("ScrapBoxRequest", Context.MODE_PRIVATE).edit().putLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, 5L).commit();
		// SessionStore.clear, given the preference file name, clears the auth date without going
		// through the request.
		SessionStore.clear("ScrapBoxRequest", app);
		assertEquals(0, request.getLastLogin());

		// enableSns reads true while the key is unset and false once it holds "1".
		assertTrue(request.enableSns("key_sns_scrapbox"));
		PreferenceHelper.saveString(app, "key_sns_scrapbox", "1");
		assertFalse(request.enableSns("key_sns_scrapbox"));
	}
}
