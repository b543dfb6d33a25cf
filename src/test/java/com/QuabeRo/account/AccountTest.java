package com.QuabeRo.account;

import static com.QuabeRo.start.StartApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuabeRo.AppTest;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.BindPhoneActivity;
import com.QuabeRo.activity.FindPasswordActivity;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.activity.MainActivity;
import com.QuabeRo.activity.RegisterActivity;
import com.QuabeRo.activity.SendFindActivity;
import com.QuabeRo.bean.UserBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (phone, QQ, WeChat), bind a phone, reset the password, edit the profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
	/** A code by SMS (its answer does not carry it), the form with a birthday and a gallery photo; the server refuses
	 * a wrong code and a code sent to another number, the screen a mismatch. */
	@Test
	public void registerWithSmsCode() throws Exception {
		HashMap<String, String> tel = new HashMap<String, String>();
		tel.put("telephone", "13912345678");
		String sent = SoapUtils.postSoap(Utils.getSmsService, tel);
		assertTrue(new JSONArray(sent).getJSONObject(0).getBoolean("result"));
		assertFalse(sent.contains(service.sms("13912345678")));
		LoginActivity login = login(0);
		login.findViewById(R.id.register_btn).performClick();
		Activity reg = follow(login);
		// A 40×30 gallery photo; the same width is checked again on the served avatar.
		photo(reg, false, 40, 30);
		// Picker months count from 0, so month 4 is stored as 5.
		birthday(reg, 1995, 4, 20);
		String code = code(reg, R.id.getcode_btn, "13912345678");
		// A wrong code with every other field filled in: the server refuses, and the toast shows
		// its message.
		assertEquals("验证码错误!", answer(reg, R.id.register_btn, R.id.code_edit, "0", R.id.name_edit, "新人",
				R.id.pwd_edit, "abc123", R.id.again_pwd_edit, "abc123"));
		// Fields keep the last call's values, so only the code and number change here: the right
		// code used with another number is refused too.
		assertEquals("验证码错误!", answer(reg, R.id.register_btn, R.id.code_edit, code, R.id.tel_edit, "13912345679"));
		assertNull(QuabeRoApplication.userBean);
		// The number is set back first; the mismatch is then caught on the screen without a
		// request.
		assertEquals("输入的密码不一致!", toastOf(reg, R.id.register_btn, R.id.tel_edit, "13912345678", R.id.again_pwd_edit, "abc12"));
		// Now every field is right; the toast this call returns is not the server's, so the test
		// waits on userBean instead.
		toastOf(reg, R.id.register_btn, R.id.again_pwd_edit, "abc123");
		until(() -> QuabeRoApplication.userBean != null);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		toMain(reg);
		UserBean row = stored();
		assertEquals("13912345678", row.TELEPHONE);
		assertEquals("1995-5-20", row.DATEOFBIRTH);
		assertEquals(40, served(row.HEADIMGS).getWidth());
		assertEquals("登录成功!", logIn(login(0), "13912345678", "abc123"));
	}

	/** Every field the three code screens check answers with its toast, in the code's order. */
	@Test
	public void fieldChecksAnswerWithTheirToasts() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		// Each call leaves its fields filled, so every line adds one field and expects the toast
		// of the next check.
		assertEquals("请输入手机号码!", toastOf(a, R.id.getcode_btn));
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.getcode_btn, R.id.tel_edit, "12912345678"));
		assertEquals("手机号码不能为空!", toastOf(a, R.id.register_btn, R.id.tel_edit, ""));
		assertEquals("姓名不能为空!", toastOf(a, R.id.register_btn, R.id.tel_edit, "13912345678"));
		assertEquals("请获取验证码!", toastOf(a, R.id.register_btn, R.id.name_edit, "新人"));
		String code = code(a, R.id.getcode_btn, "13912345678");
		assertEquals("密码不能为空!", toastOf(a, R.id.register_btn, R.id.code_edit, code));
		assertEquals("验证密码不能为空!", toastOf(a, R.id.register_btn, R.id.pwd_edit, "abc123"));
		// With everything else valid, a bad number fails only at the format check, which runs
		// after the code check.
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.register_btn, R.id.again_pwd_edit, "abc123", R.id.tel_edit, "12912345678"));

		a = Robolectric.buildActivity(BindPhoneActivity.class, new Intent()).setup().get();
		// This screen's empty-number text differs from the register screen's.
		assertEquals("手机号码不能为空!", toastOf(a, R.id.getcode_btn));
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.getcode_btn, R.id.tel_edit, "12912345678"));
		assertEquals("手机号码不能为空!", toastOf(a, R.id.bind_btn, R.id.tel_edit, ""));
		assertEquals("请获取验证码!", toastOf(a, R.id.bind_btn, R.id.tel_edit, "13912345678"));
		code = code(a, R.id.getcode_btn, "13912345678");
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.bind_btn, R.id.code_edit, code, R.id.tel_edit, "12912345678"));

		a = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup().get();
		assertEquals("请输入手机号码!", toastOf(a, R.id.code_btn));
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.code_btn, R.id.tel_edit, "12912345678"));
		assertEquals("手机号码不能为空!", toastOf(a, R.id.submit_btn, R.id.tel_edit, ""));
		assertEquals("请获取验证码!", toastOf(a, R.id.submit_btn, R.id.tel_edit, "13800000001"));
		code = code(a, R.id.code_btn, "13800000001");
		assertEquals("密码不能为空!", toastOf(a, R.id.submit_btn, R.id.code_edit, code));
		assertEquals("验证密码不能为空!", toastOf(a, R.id.submit_btn, R.id.pass_edit, "abc123"));
		// On this screen the mismatch is checked before the number's format.
		assertEquals("输入的密码不一致!", toastOf(a, R.id.submit_btn, R.id.pass_edit2, "abc12"));
		assertEquals("手机号码格式不正确!", toastOf(a, R.id.submit_btn, R.id.pass_edit2, "abc123", R.id.tel_edit, "12912345678"));
		// None of these checks signed anyone in.
		assertNull(QuabeRoApplication.userBean);
	}

	/** From the Mine tab a wrong password shows the server's message, the right one signs in; a gate goes on to the main screen. */
	@Test
	public void phoneLogin() throws Exception {
		ActivityController<MainActivity> mine = mineTab();
		Activity main = mine.get();
		// While signed out, the Mine tab's avatar opens the login screen.
		main.findViewById(R.id.peo_head_img).performClick();
		Activity login = follow(main);
		// Paused while the login screen is in front and resumed once that screen has ended, as the
		// system would do.
		mine.pause();
		assertEquals("手机号或密码错误", logIn(login, "13800000001", "654321"));
		assertNull(QuabeRoApplication.userBean);
		assertEquals("登录成功!", logIn(login, "13800000001", "123456"));
		assertTrue(login.isFinishing());
		// With TYPE 0 the login screen only ends; it starts nothing.
		assertNull("back to the Mine tab", shadowOf(login).getNextStartedActivity());
		assertEquals("13800000001", stored().TELEPHONE);
		mine.resume();
		settle(300);
		assertTrue(texts(main.findViewById(R.id.content)).contains("小明"));

		// A TYPE 2 gate goes on to the main screen with CLEAR_TOP once signed in.
		LoginActivity gate = login(2);
		assertEquals("登录成功!", logIn(gate, "13800000002", "123456"));
		toMain(gate);
	}

	/** Nothing signs in until QQ answers; then its user and avatar go through ThirdPartyLoginService. */
	@Test
	public void qqLogin() throws Exception {
		LoginActivity login = login(0);
		login.findViewById(R.id.qq_login_btn).performClick();
		// No QQ answer is set yet, so the click signs nobody in.
		settle(500);
		assertNull(QuabeRoApplication.userBean);
		offline(); // the server does not answer: the wait ends, nobody is signed in
		qq(login);
		until(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is closed even though the sign-in failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(QuabeRoApplication.userBean);
		Utils.WSDL_URL = service.wsdlUrl();
		qq(login);
		until(() -> QuabeRoApplication.userBean != null);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		toMain(login);
		UserBean row = stored();
		assertEquals("小企鹅", row.NICKNAME);
		// A QQ account has no telephone until one is bound, which bindPhone relies on.
		assertEquals("", row.TELEPHONE);
		assertEquals("QQ", row.THIRDPARTYNAME);
		assertEquals(80, served(row.HEADIMGS).getWidth());
	}

	/** The auth request goes out and the login screen waits; a code WeChat does not know signs nobody in and ends
	 * the wait; two codes of one WeChat user sign in to one account with that user's nickname and picture. */
	@Test
	public void weChatLogin() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("TYPE", 0)).setup();
		login.get().findViewById(R.id.weixin_login_btn).performClick();
		// The click started WXEntryActivity, which sent the auth request and finished.
		Activity asking = follow(login.get());
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sent.get(0)).scope);
		assertTrue(asking.isFinishing());
		// Resuming the login screen, as returning from WeChat would, brings up the waiting dialog.
		login.pause().resume();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());

		service.weChatUser("wx-code-1", "wx-openid-1", "微信小龙", "seed/head1.png");
		// Two codes for one openid, so the second login must land on the first account.
		service.weChatUser("wx-code-2", "wx-openid-1", "微信小龙", "seed/head1.png");
		// wx-code-0 was not seeded: the login fails, ends the wait and starts nothing.
		Activity answered = weChat("wx-code-0");
		assertFalse(waiting.isShowing());
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(answered).getNextStartedActivity());
		assertNull(QuabeRoApplication.userBean);

		toMain(weChat("wx-code-1"));
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		String account = stored().IDKEY;
		toMain(weChat("wx-code-2"));
		UserBean row = stored();
		// Same IDKEY, and stored() still finds a single DB row.
		assertEquals(account, row.IDKEY);
		assertEquals("微信小龙", row.NICKNAME);
		assertEquals("微信", row.THIRDPARTYNAME);
		assertEquals(80, served(row.HEADIMGS).getWidth());
	}

	/** A QQ user meets the publish gate, binds a phone with its code (the server refuses a wrong code and a code
	 * sent to another number), and then passes the gate. */
	@Test
	public void bindPhone() throws Exception {
		LoginActivity login = login(0);
		qq(login);
		until(() -> QuabeRoApplication.userBean != null);
		Activity main = follow(login);
		main.findViewById(R.id.find_btn).performClick();
		settle(500);
		// shown picks the visible right button, since the hidden tabs' views use the same id.
		shown(main.findViewById(R.id.content), R.id.right_btn).performClick();
		assertEquals("请先绑定手机号!", ShadowToast.getTextOfLatestToast());
		Activity bind = follow(main);
		String code = code(bind, R.id.getcode_btn, "13912345678");
		// A wrong code, and then the right code sent with another number, are both refused; the
		// user's telephone stays empty.
		assertEquals("验证码错误!", answer(bind, R.id.bind_btn, R.id.code_edit, "0"));
		assertEquals("验证码错误!", answer(bind, R.id.bind_btn, R.id.code_edit, code, R.id.tel_edit, "13912345679"));
		assertEquals("", QuabeRoApplication.userBean.TELEPHONE);
		toastOf(bind, R.id.bind_btn, R.id.tel_edit, "13912345678");
		// The screen ends once binding succeeds; both the in-memory user and the DB row then carry
		// the number.
		until(bind::isFinishing);
		assertEquals("13912345678", QuabeRoApplication.userBean.TELEPHONE);
		assertEquals("13912345678", stored().TELEPHONE);
		shown(main.findViewById(R.id.content), R.id.right_btn).performClick();
		// With a phone bound, the same button opens the publish screen.
		assertEquals(SendFindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Signed in, the user resets the password by SMS code; a wrong code and a code sent to another number change
	 * nothing; the new one signs in, the old one no longer. */
	@Test
	public void resetPassword() throws Exception {
		signIn("13800000001", "123456");
		Activity reset = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup().get();
		String code = code(reset, R.id.code_btn, "13800000001");
		assertEquals("验证码错误!", answer(reset, R.id.submit_btn, R.id.code_edit, "0", R.id.pass_edit, "654321", R.id.pass_edit2, "654321"));
		assertEquals("验证码错误!", answer(reset, R.id.submit_btn, R.id.code_edit, code, R.id.tel_edit, "13800000002"));
		// Neither refused attempt changed the signed-in user's password.
		assertEquals("123456", QuabeRoApplication.userBean.PASSWORD);
		toastOf(reset, R.id.submit_btn, R.id.tel_edit, "13800000001");
		until(reset::isFinishing);
		assertEquals("654321", QuabeRoApplication.userBean.PASSWORD);
		assertEquals("手机号或密码错误", logIn(login(0), "13800000001", "123456"));
		assertEquals("登录成功!", logIn(login(0), "13800000001", "654321"));
		// The other seeded account keeps its own password.
		assertEquals("登录成功!", logIn(login(0), "13800000002", "123456"));
	}

	/** Nickname, birthday and a camera photo are saved; the Mine tab then shows the new name and avatar. */
	@Test
	public void editProfile() throws Exception {
		signIn("13800000002", "123456");
		ActivityController<MainActivity> mine = mineTab();
		Activity main = mine.get();
		// While signed in, the avatar opens the profile editor instead of the login screen.
		main.findViewById(R.id.peo_head_img).performClick();
		Activity edit = follow(main);
		mine.pause();
		assertEquals("13800000002", ((TextView) edit.findViewById(R.id.tel_edit)).getText().toString());
		// A 48×36 camera photo; the app picks the file and the test writes the picture into it.
		photo(edit, true, 48, 36);
		birthday(edit, 1993, 6, 1);
		toastOf(edit, R.id.change_btn, R.id.name_edit, "红红");
		until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		UserBean row = stored();
		assertEquals("红红", row.NICKNAME);
		assertEquals("1993-7-1", row.DATEOFBIRTH);
		assertEquals(48, served(row.HEADIMGS).getWidth());
		mine.resume();
		ImageView head = main.findViewById(R.id.peo_head_img);
		// The avatar loads in the background, so the test waits until a 48 px wide bitmap is
		// shown.
		until(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48);
		assertTrue(texts(main.findViewById(R.id.content)).contains("红红"));
	}

	/** The main screen from the launcher, on the Mine tab. */
	static ActivityController<MainActivity> mineTab() throws Exception {
		Activity guide = launch();
		settle(4000);
		// Built from the intent the guide started, rather than followed, so the test holds a
		// controller for pause and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(passGuide(guide)).getNextStartedActivity()).setup();
		settle(1000);
		main.get().findViewById(R.id.mine_btn).performClick();
		settle(500);
		return main;
	}

	static LoginActivity login(int type) {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("TYPE", type)).setup().get();
	}

	/** Signs in with QQ once QQ answers with a user whose avatar the stand-in serves. */
	static void qq(LoginActivity login) throws Exception {
		Tencent.answer = new JSONObject().put("openid", "qq-openid-1").put("access_token", "t").put("expires_in", "7776000");
		UserInfo.answer = new JSONObject().put("nickname", "小企鹅").put("figureurl_qq_2", Utils.PIC_URL + "seed/head1.png");
		login.findViewById(R.id.qq_login_btn).performClick();
	}

	/** WeChat answers the sign-in with the auth code; returns the screen that took the answer, once it has ended. */
	static Activity weChat(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		WXAPIFactory.answer = resp;
		// The intent is empty: the answer reaches onCreate through handleIntent's hook, which
		// hands it to onResp.
		Activity answered = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		until(answered::isFinishing);
		return answered;
	}

	/** Fills the fields (id, text pairs), clicks the button and returns the toast it shows at once, or null. */
	static String toastOf(Activity a, int button, Object... fields) {
		// fields must alternate id and text; an odd count fails with an index error.
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Clearing earlier toasts makes a click that shows none return null.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the fields, clicks the button and returns the toast of the server's answer, once the loading dialog is gone. */
	static String answer(Activity a, int button, Object... fields) {
		toastOf(a, button, fields);
		until(() -> ShadowToast.getLatestToast() != null);
		// The answer must also have closed the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the login screen and returns the toast of the server's answer. */
	static String logIn(Activity login, String telephone, String password) {
		toastOf(login, R.id.login_btn, R.id.tel_edit, telephone, R.id.pwd_edit, password);
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code for the telephone and reads it from the SMS the stand-in sent. */
	static String code(Activity a, int button, String telephone) {
		toastOf(a, button, R.id.tel_edit, telephone);
		until(() -> "短信发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		return service.sms(telephone);
	}

	/** Sets the avatar: a w×h photo from the camera or the gallery, then the crop screen's answer. */
	static void photo(Activity a, boolean camera, int w, int h) throws Exception {
		// The camera path asks MediaStore's provider, and MediaScanner answers in its place.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.head_img).performClick();
		// Positive picks the camera, negative the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(camera ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(0);
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Camera: the file at the path the app put in EXTRA_OUTPUT. Gallery: a file of the test's
		// choosing, passed back as the result's data Uri.
		File file = camera ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()) : new File(a.getFilesDir(), "photo.jpg");
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data, since the picture is already in the app's own file.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop request points at the photo's file; the test answers with that picture decoded,
		// so its size stays w×h.
		try (InputStream in = new FileInputStream(crop.intent.getData().getPath())) {
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeStream(in)));
		}
	}

	static void birthday(Activity a, int year, int month, int day) {
		a.findViewById(R.id.birthday_txt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month here counts from 0.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
	}

	/** The one user row of the local DB, which is the signed-in user. */
	static UserBean stored() {
		List<UserBean> rows = QuabeRoApplication.mDBManager.queryUser();
		// Exactly one row: a repeat login must update the row, not add another.
		assertEquals(1, rows.size());
		assertEquals(QuabeRoApplication.userBean.IDKEY, rows.get(0).IDKEY);
		assertEquals(QuabeRoApplication.userBean.NICKNAME, rows.get(0).NICKNAME);
		return rows.get(0);
	}

	/** The screen opened the main screen over the ones below it and ended. */
	static void toMain(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Masking lets other flags be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(a.isFinishing());
	}

	/** The picture the stand-in serves at the path. */
	static Bitmap served(String path) throws Exception {
		try (InputStream in = new URL(Utils.PIC_URL + path).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The shown view with the id (tabs hide their fragments' views, which share ids). */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		// Searches depth first, children in order; returns the first shown match, or null when
		// there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
