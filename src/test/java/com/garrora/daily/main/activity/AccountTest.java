/*
 * Drives third-party sign-in, the personal centre, nickname and sex edits, and logout through the
 * real activities against the local API server. Each test presets the QQ or WeChat sign-in answer
 * on Platform. Robolectric only records activity and service starts. So each step builds the next
 * activity from the Intent the previous one recorded, and runs the started services through
 * TestEnv.runStartedServices. signIn leaves the server account with a nickname and sex that differ
 * from the local ones, so openCentre can show that the centre reloads them from the server.
 */
package com.garrora.daily.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.garrora.daily.R;
import com.garrora.daily.TestEnv;
import com.garrora.daily.apiserver.ApiServer;
import com.garrora.daily.common.SPUtil;
import com.garrora.daily.main.Dialog.SexDialog;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.service.DataService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Third-party sign-in, the personal centre, nickname, sex and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private ApiServer server;
	private DailyApplication app;
	/**
	 * This is the app's own SPUtil, so values the activities store can be read here at once.
	 */
	private SPUtil sp;

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		app = DailyApplication.getInstance();
		sp = app.getSpUtil();
	}

	@After
	public void tearDown() {
		Platform.resetStandIn();
		TestEnv.stopServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signed in with QQ as LoginActivity does it; the server holds another nickname and a sex. */
	private ApiServer.Account signIn() {
		// Calling login with an auth site and uid takes the third-party path; the wait ends when
		// isLoginThird turns true.
		app.login(DailyApplication.AuthSite.qq, "qq_1001", null);
		assertTrue(TestEnv.idleUntil(app::isLoginThird, 10000));
		shadowOf(app).clearStartedServices(); // base info after login: not what these tests look at
		ApiServer.Account account = server.accountByTicket(sp.getTicket());
		// The server account is changed directly, so its nickname and sex "F" differ from the
		// local nickname set below. The centre can then show 女 only if it read the sex from the
		// server.
		account.nickname = "晨读者";
		account.sex = "F";
		// The avatar, on this server's files/ path, and the nickname are written locally as a QQ
		// sign-in would leave them.
		sp.setAvatar(server.url() + "files/avatar_u2.png");
		sp.setNickName("QQ读者");
		return account;
	}

	/** Signed in, the side header opens the centre. */
	private PersonalCenterActivity openCentre(MainActivity main) {
		main.findViewById(R.id.MainSide_PersonalCenter).performClick();
		// The centre is built from the recorded Intent, since Robolectric does not launch it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), started.getComponent().getClassName());
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class, started).setup().get();
		// Opening the centre must have started DataService with GET_USER_INFO_ACTION. Running that
		// service fetches the server's nickname and sex, and the wait ends once the sex reads 女.
		assertTrue(TestEnv.runStartedServices().contains(DataService.GET_USER_INFO_ACTION));
		assertTrue(TestEnv.idleUntil(() -> text(pc, R.id.PersonalCenter_Sex_Value).equals("女"), 10000));
		return pc;
	}

	@Test
	public void signInWithQQStoresTheAccountAndTheTicketAndReloadsBaseInfo() {
		String icon = server.url() + "files/avatar_u2.png";
		// The QQ sign-in will answer with uid qq_7, nickname QQ读者 and this icon. The test later
		// finds these values both in preferences and on the server.
		Platform.setStandInAccount(QQ.NAME, "qq_7", "QQ读者", icon);
		// not signed in: the side header opens sign-in
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.MainSide_PersonalCenter).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		login.findViewById(R.id.LoginActivity_QQ).performClick();
		// The login screen finishes with RESULT_OK once the server sign-in completes.
		assertTrue(TestEnv.idleUntil(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// what a restart reads back
		SPUtil stored = new SPUtil(app);
		assertTrue(stored.isLoginThird());
		assertEquals("QQ读者", stored.getNickName());
		assertEquals(icon, stored.getAvatar());
		// The stored ticket finds the server account. Its authSite and authUid are the ones QQ
		// gave, and its uid matches the one stored locally.
		ApiServer.Account account = server.accountByTicket(stored.getTicket());
		assertEquals("qq", account.authSite);
		assertEquals("qq_7", account.authUid);
		assertEquals(account.uid, stored.getUid());

		// Sign-in starts DataService with BASE_INFO_ACTION. Running it reloads base info, so the
		// user uid becomes the new account's, and the side header then shows the QQ nickname.
		assertTrue(TestEnv.runStartedServices().contains(DataService.BASE_INFO_ACTION));
		assertTrue(TestEnv.idleUntil(() -> account.uid.equals(app.getBaseInfoUser().getUid()), 10000));
		assertTrue(TestEnv.idleUntil(() -> "QQ读者".equals(text(main, R.id.MainSide_PersonalCenter_NickName)), 5000));
	}

	@Test
	public void aFailedSignInShowsWhyAndTheButtonsStayUsableAndCloseCloses() {
		// QQ fails with a plain Throwable and WeChat with WechatClientNotExistException, and each
		// failure gets its own toast.
		Platform.setStandInFailure(QQ.NAME, new Throwable("denied"));
		Platform.setStandInFailure(Wechat.NAME, new WechatClientNotExistException());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		login.findViewById(R.id.LoginActivity_QQ).performClick();
		assertTrue(TestEnv.idleUntil(() -> "授权失败，请尝试其它登录方式".equals(ShadowToast.getTextOfLatestToast()), 5000));
		login.findViewById(R.id.LoginActivity_WeiXin).performClick();
		assertTrue(TestEnv.idleUntil(() -> "尚未安装微信客户端，请尝试其它登录方式".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Neither failure closes the screen, signs in or leaves the sign-in buttons disabled.
		assertFalse(login.isFinishing());
		assertFalse(app.isLoginThird());
		assertTrue(login.findViewById(R.id.LoginActivity_QQ).isEnabled());
		assertTrue(login.findViewById(R.id.LoginActivity_WeiBo).isEnabled());

		login.findViewById(R.id.LoginActivity_Close).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}

	@Test
	public void personalCentreShowsTheAccountReadBackFromTheServer() {
		signIn();
		PersonalCenterActivity pc = openCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("个人中心", text(pc, R.id.SimpleTopBar_Title));
		// The centre shows the server's nickname instead of the local QQ读者, and writes both the
		// nickname and the sex, F shown as 女, back into preferences.
		assertEquals("晨读者", text(pc, R.id.PersonalCenter_NickName_Value));
		assertEquals("晨读者", sp.getNickName());
		assertEquals("女", sp.getSex());
	}

	@Test
	public void nicknameSavedOnTheServerAndShownInTheCentre() {
		ApiServer.Account account = signIn();
		PersonalCenterActivity pc = openCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
		pc.findViewById(R.id.PersonalCenter_NickName).performClick();
		Intent started = shadowOf(pc).getNextStartedActivity();
		// Clicking the nickname row opens NickNameActivity, and its field is prefilled with the
		// current nickname.
		assertEquals(NickNameActivity.class.getName(), started.getComponent().getClassName());

		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, started).setup().get();
		EditText input = (EditText) nick.findViewById(R.id.ActivityNick_Input);
		assertEquals("晨读者", input.getText().toString());
		input.setText("夜读者");
		nick.findViewById(R.id.ActivityNick_Save).performClick();
		// Save posts the new name, and the screen closes only on the server's answer. By then the
		// server account, preferences and the still-open centre all hold 夜读者.
		assertTrue(TestEnv.idleUntil(nick::isFinishing, 10000));
		assertEquals("夜读者", account.nickname);
		assertEquals("夜读者", sp.getNickName());
		assertEquals("夜读者", text(pc, R.id.PersonalCenter_NickName_Value));
	}

	@Test
	public void nicknameEmptyUnchangedOfflineAndDelete() {
		sp.setNickName("晨读者"); // none of these branches reaches the server
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		EditText input = (EditText) nick.findViewById(R.id.ActivityNick_Input);
		View delete = nick.findViewById(R.id.ActivityNick_Delete);
		View save = nick.findViewById(R.id.ActivityNick_Save);

		// The delete button shows while the field has text and hides once it is cleared. Saving an
		// empty name only shows a toast.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());
		save.performClick();
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());

		input.setText("离线名");
		// Offline, a changed name shows a network-error toast and the screen stays open. The
		// network is turned back on for the unchanged-name case.
		TestEnv.offline();
		save.performClick();
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		TestEnv.online(true);

		// unchanged: it closes at once, without a request (a post would close on the server's answer)
		input.setText("晨读者");
		save.performClick();
		assertTrue(nick.isFinishing());
	}

	@Test
	public void sexDialogPostsTheChoiceAndOfflineKeepsTheDialog() {
		ApiServer.Account account = signIn();
		PersonalCenterActivity pc = openCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
		pc.findViewById(R.id.PersonalCenter_Sex).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SexDialog);
		assertTrue(dialog.isShowing());
		// The option matching the current sex is disabled. After openCentre the sex is F, so only
		// Male can be clicked.
		assertFalse(dialog.findViewById(R.id.DialogSex_Female).isEnabled());
		assertTrue(dialog.findViewById(R.id.DialogSex_Male).isEnabled());

		dialog.findViewById(R.id.DialogSex_Male).performClick();
		// Choosing Male closes the dialog and updates preferences and the centre at once. The
		// server gets M only once the POST_USER_INFO_ACTION service has run, so the check waits
		// for it.
		assertFalse(dialog.isShowing());
		assertEquals("男", sp.getSex());
		assertEquals("男", text(pc, R.id.PersonalCenter_Sex_Value));
		assertTrue(TestEnv.runStartedServices().contains(DataService.POST_USER_INFO_ACTION));
		assertTrue(TestEnv.idleUntil(() -> "M".equals(account.sex), 10000));

		// Offline, reopening shows the dialog held from before, now with Male disabled. Choosing
		// Female shows a toast, and both the dialog and the stored sex stay as they were.
		TestEnv.offline();
		pc.findViewById(R.id.PersonalCenter_Sex).performClick();
		assertFalse(dialog.findViewById(R.id.DialogSex_Male).isEnabled());
		dialog.findViewById(R.id.DialogSex_Female).performClick();
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals("男", sp.getSex());
	}

	@Test
	public void logoutEndsTheThirdPartySignIn() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("QQ读者", text(main, R.id.MainSide_PersonalCenter_NickName));
		PersonalCenterActivity pc = openCentre(main);
		// Logout finishes the centre and ends the third-party sign-in. It clears the local avatar
		// and nickname, starts DataService with CLOSE_LEAN_CLOUD as the next service, and sends
		// HEADER_IMAGE_CHANGED_ACTION as its last broadcast.
		pc.findViewById(R.id.PersonalCenter_LogOut).performClick();
		assertTrue(pc.isFinishing());
		assertFalse(app.isLoginThird());
		assertEquals("", sp.getAvatar());
		assertEquals("", sp.getNickName());
		assertEquals(DataService.CLOSE_LEAN_CLOUD, shadowOf(app).getNextStartedService().getAction());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("HEADER_IMAGE_CHANGED_ACTION", sent.get(sent.size() - 1).getAction());

		// the side header: no account, and sign-in again
		assertTrue(TestEnv.idleUntil(() -> "".equals(text(main, R.id.MainSide_PersonalCenter_NickName)), 5000));
		// Once the header shows no nickname, the side header again leads to LoginActivity.
		main.findViewById(R.id.MainSide_PersonalCenter).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
