/*
 * Drives the account screens end to end under Robolectric against the StandInServer that
 * TestData.server() returns. It covers registering, the checks on register fields, the
 * forgotten-password reset, the auto-login toggle and changing the password. Screens are chained
 * by building each next activity from the Intent that TestData.next returns. Assertions check both
 * the toast or field error shown and the password the server holds afterwards. ShadowToast is
 * reset before each step whose toast is checked, so an earlier message cannot satisfy the assert.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MeldeRix.zhongjiaan.R;
import com.Player.Core.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		// Each test gets its server from TestData before any screen is built.
		server = TestData.server();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Every call starts from a new login screen and opens registration through its link. It fills
	 * all four fields and taps register, so each case is independent of the last. The registration
	 * screen is returned so callers can read its field errors or whether it is finishing.
	 */
	private static AcRegister register(String user, String pass, String confirm, String email) {
		ShadowToast.reset();
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		TestData.click(login, R.id.txt_register);
		AcRegister reg = Robolectric.buildActivity(AcRegister.class, TestData.next(login)).setup().get();
		type(reg, R.id.et_user, user);
		type(reg, R.id.et_pass, pass);
		type(reg, R.id.et_pass_confirm, confirm);
		type(reg, R.id.et_email, email);
		TestData.click(reg, R.id.btn_register);
		return reg;
	}

	private static CharSequence error(AcRegister reg, int id) {
		return ((EditText) reg.findViewById(id)).getError();
	}

	// A new account registered through AcRegister exists on the server and can log in.
	@Test
	public void registerCreatesAccountThatCanLogIn() {
		AcRegister reg = register("bob", "bobpass1", "bobpass1", "bob@example.com");
		// Registration runs asynchronously, so the test waits for the screen to finish before
		// checking the toast.
		TestData.waitFor(reg::isFinishing);
		assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		// The server is checked directly for the stored password, not only through the success
		// message.
		assertEquals("bobpass1", server.getPassword("bob"));
		ShadowToast.reset();
		AcLogin login = TestData.login("bob", "bobpass1");
		assertEquals(AcMain.class.getName(), TestData.next(login).getComponent().getClassName());
	}

	// AcRegister's field checks, each with its message and no account made.
	@Test
	public void registerFieldRules() {
		String empty = app.getString(R.string.input_not_empty);
		// Each of the four fields is left empty in turn, and all four cases give the same toast.
		register("bob", "bobpass1", "bobpass1", "");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		register("", "bobpass1", "bobpass1", "bob@example.com");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		register("bob", "", "bobpass1", "bob@example.com");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		register("bob", "bobpass1", "", "bob@example.com");
		assertEquals(empty, ShadowToast.getTextOfLatestToast());
		// A five-character password is rejected with an error on the password field, not a toast.
		AcRegister reg = register("bob", "bob12", "bob12", "bob@example.com");
		assertEquals(app.getString(R.string.error_invalid_password), error(reg, R.id.et_pass).toString());
		reg = register("bob", "bobpass1", "bobpass2", "bob@example.com");
		assertEquals(app.getString(R.string.pass_not_match), error(reg, R.id.et_pass_confirm).toString());
		reg = register("bob", "bobpass1", "bobpass1", "bob.example.com");
		assertEquals(app.getString(R.string.error_invalid_email), error(reg, R.id.et_email).toString());
		// After all seven refusals, the last screen is still open and the server has no password
		// for that user.
		assertFalse(reg.isFinishing());
		assertNull(server.getPassword("bob"));
	}

	// The forget link passes the user on; a matching e-mail resets the password and shows the answer.
	@Test
	public void forgetPasswordResetsOnServer() {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		type(login, R.id.et_user, TestData.USER);
		TestData.click(login, R.id.txt_forget);
		Intent it = TestData.next(login);
		// The user name typed on the login screen travels to the next screen in the "user" extra.
		assertEquals(TestData.USER, it.getStringExtra("user"));
		AcForgetPassword fp = Robolectric.buildActivity(AcForgetPassword.class, it).setup().get();
		TextView result = fp.findViewById(R.id.tv_result);
		assertEquals(TestData.USER, ((EditText) fp.findViewById(R.id.et_user)).getText().toString());

		type(fp, R.id.et_email, "eve@example.com");
		TestData.click(fp, R.id.btn_submit);
		TestData.waitFor(() -> result.length() > 0);
		// A non-matching e-mail leaves the stored password as it was.
		assertEquals("The e-mail address does not match the account", result.getText().toString());
		assertEquals(TestData.PASS, server.getPassword(TestData.USER));

		type(fp, R.id.et_email, "alice@example.com");
		TestData.click(fp, R.id.btn_submit);
		TestData.waitFor(() -> result.getText().toString().equals(app.getString(R.string.forget_reset_sent)));
		assertEquals(app.getString(R.string.forget_reset_sent), result.getText().toString());
		String newPass = server.getPassword(TestData.USER);
		assertFalse(TestData.PASS.equals(newPass));
		// A matching e-mail gives a new password, and the text of the reset mail contains it.
		assertTrue(server.lastResetMail(TestData.USER).contains(newPass));
	}

	// The auto-login toggle is kept; a changed password is the one the next login needs.
	@Test
	public void accountToggleKeptAndChangedPasswordNeededToLogIn() {
		TestData.login(TestData.USER, TestData.PASS);
		AcAccountManage am = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		assertFalse(((ToggleButton) am.findViewById(R.id.auto_login)).isChecked());
		((ToggleButton) am.findViewById(R.id.auto_login)).setChecked(true);
		// The toggle writes 1 at once to the "auto" key. The default passed to getInt is the
		// opposite of the expected value, so a missing key fails the assert.
		assertEquals(1, app.getSharedPreferences("AcAccountManage", Context.MODE_PRIVATE).getInt("auto", 0));
		// A second screen is built to show that the saved value is read back when the screen
		// starts.
		am = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		ToggleButton auto = am.findViewById(R.id.auto_login);
		assertTrue(auto.isChecked());
		auto.setChecked(false);
		assertEquals(0, app.getSharedPreferences("AcAccountManage", Context.MODE_PRIVATE).getInt("auto", 1));

		TestData.click(am, R.id.rl_changepassword);
		AcChangPassword cp = Robolectric.buildActivity(AcChangPassword.class, TestData.next(am)).setup().get();
		type(cp, R.id.et_old_pass, TestData.PASS);
		type(cp, R.id.et_pass, "newpass7");
		type(cp, R.id.et_pass_confirm, "newpass7");
		ShadowToast.reset();
		TestData.click(cp, R.id.btn_save);
		TestData.waitFor(cp::isFinishing);
		assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass7", server.getPassword(TestData.USER));

		ShadowToast.reset();
		// The old password is now refused: the login screen stays open and shows the
		// wrong-password toast.
		assertFalse(TestData.login(TestData.USER, TestData.PASS).isFinishing());
		assertEquals(app.getString(R.string.login_err_wrong_password), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AcLogin login = TestData.login(TestData.USER, "newpass7");
		assertEquals(AcMain.class.getName(), TestData.next(login).getComponent().getClassName());
	}
}
