/*
 * Drives AcLogin against the server set up by TestData.server(), typing into its fields and
 * pressing login. login() returns once the activity finishes or a toast appears, and the tests
 * then check the toast, the saved XML config, the "auto" preference and AppMain's node tree. Other
 * tests check the server-address popup, the log button's file and the text LoginStateCode gives
 * each error code.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.MeldeRix.entity.LoginStateCode;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.zhongjiaan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The application context serves string lookups for expected toasts and the AcAccountManage
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestData.server();
	}

	private static AcLogin login(String user, String pass, boolean remember) {
		// Clears toasts first, so the wait below cannot be satisfied by a toast left by an earlier
		// call in the same test.
		ShadowToast.reset();
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(remember);
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
		// Success shows as the activity finishing and failure as a toast, so waiting for either
		// one covers both outcomes.
		TestData.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	// Field and password checks (a failed login saves nothing), then a login opening AcMain with the tree,
	// saved and auto-used on the next start.
	@Test
	public void loginOpensMainAndIsRememberedForTheNextStart() throws Exception {
		// An empty user is reported before the password is looked at, and an empty password gets
		// its own message.
		login("", TestData.PASS, false);
		assertEquals(app.getString(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());
		login(TestData.USER, "", false);
		assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
		// The wrong password is sent with remember ticked, so the zero "auto" below shows that a
		// failed login stores nothing even when asked to.
		assertTrue(!login(TestData.USER, "wrong99", true).isFinishing());
		assertEquals(app.getString(R.string.login_err_wrong_password), ShadowToast.getTextOfLatestToast());
		// Waits for AcLogin's threads before the preference is read, so a late write would still
		// be seen.
		TestData.threadsEnded(AcLogin.class);
		assertEquals(0, app.getSharedPreferences("AcAccountManage", Context.MODE_PRIVATE).getInt("auto", 0));

		AcLogin ok = login(TestData.USER, TestData.PASS, true);
		assertEquals(AcMain.class.getName(), TestData.next(ok).getComponent().getClassName());
		List<String> names = new ArrayList<String>();
		// The tree from the server holds exactly two nodes, Home and Door.
		for (PlayNode n : ((AppMain) app).getNodeList())
			names.add(n.getName());
		assertEquals(2, names.size());
		assertTrue(names.contains("Home") && names.contains("Door"));
		// The config file at StreamData.ConfigXmlname is read as UTF-8. The saved credentials
		// appear there as username and password attributes.
		String xml = new String(Files.readAllBytes(new File(StreamData.ConfigXmlname).toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("username=\"alice\"") && xml.contains("password=\"secret1\""));
		assertEquals(1, app.getSharedPreferences("AcAccountManage", Context.MODE_PRIVATE).getInt("auto", 0));

		// Clearing the in-memory credentials forces the next start to use what was saved. It
		// refills the user field and logs in on its own, finishing into AcMain.
		StreamData.UserName = "";
		StreamData.Password = "";
		AcLogin next = Robolectric.buildActivity(AcLogin.class).setup().get();
		assertEquals(TestData.USER, ((EditText) next.findViewById(R.id.et_user)).getText().toString());
		TestData.waitFor(next::isFinishing);
		assertEquals(AcMain.class.getName(), TestData.next(next).getComponent().getClassName());
	}

	// The server popup stores "host" and "host:" as "host:8300" and the next login goes to that server.
	@Test
	public void serverAddressFromPopupIsUsedByLogin() {
		// Adds a second account on other.example at port 8300, reachable only if the popup's
		// address is used.
		com.Player.Core.StandInServer.at("other.example", 8300).addAccount("bob", "bobpass1", "bob@example.com");
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		TestData.click(login, R.id.server_btn);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		// Both a trailing colon and a bare host must become "other.example:8300", with port 8300
		// added when none is typed.
		for (String typed : new String[] { "other.example:", "other.example" }) {
			((EditText) pw.getContentView().findViewById(R.id.server_id)).setText(typed);
			pw.getContentView().findViewById(R.id.button1_sure).performClick();
			assertEquals("other.example:8300", StreamData.ServerAddress);
		}

		// bob exists only on other.example, so reaching AcMain proves the stored address was used.
		// AppMain then reports the host without its port.
		AcLogin bob = TestData.login("bob", "bobpass1");
		assertEquals(AcMain.class.getName(), TestData.next(bob).getComponent().getClassName());
		assertEquals("other.example", ((AppMain) app).getUserInfo().getAddress());
	}

	// The log button writes the client's log to a file.
	@Test
	public void logButtonWritesClientLog() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "log");
		// A wrong password leaves a failed LoginEx with "error 2 " in the client log.
		AcLogin login = TestData.login(TestData.USER, "wrong");
		TestData.click(login, R.id.log_btn);
		String expected = ((AppMain) app).getPlayerclient().GetClientLog();
		// Waits until the file is at least as long as the expected log, since it may still be
		// being written when it first appears.
		TestData.waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0
				&& dir.listFiles()[0].length() >= expected.length());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("LoginEx " + TestData.USER) && text.contains("error 2 "));
		// The file must match GetClientLog() exactly, not just contain the two fragments.
		assertEquals(expected, text);
	}

	// LoginStateCode.GetDes gives each login error code's text, anything else the generic one.
	@Test
	public void loginStateCodeTexts() {
		// Codes 12, 2, 3 and 4 each map to their own text. Code 1 and the unknown 99 both fall
		// back to login_err_other.
		assertEquals(app.getString(R.string.login_err_unknown_user), LoginStateCode.GetDes(12, app));
		assertEquals(app.getString(R.string.login_err_wrong_password), LoginStateCode.GetDes(2, app));
		assertEquals(app.getString(R.string.login_err_server_unreachable), LoginStateCode.GetDes(3, app));
		assertEquals(app.getString(R.string.login_err_not_connected), LoginStateCode.GetDes(4, app));
		assertEquals(app.getString(R.string.login_err_other), LoginStateCode.GetDes(1, app));
		assertEquals(app.getString(R.string.login_err_other), LoginStateCode.GetDes(99, app));
	}
}
