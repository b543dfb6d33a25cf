/*
 * Shows the 我的 tab, routes its rows, and keeps the header in step with
 * QuabeRoApplication.userBean. onCreateView builds the view once, wires every row to onClick and
 * fills the header with showUser. onResume and onHiddenChanged redraw the header only when
 * QuabeRoApplication.isChange is set, and clear the flag first. onClick sends signed-out users to
 * LoginActivity except for notices and recommending the app. Logout shows the shared
 * CustomProgress and runs PostOut on a worker thread; handler then dismisses the dialog and, on
 * success, marks the stored user logged out and clears userBean.
 */
package com.QuabeRo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.BusinessActivity;
import com.QuabeRo.activity.FindPasswordActivity;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.activity.MyOrderActivity;
import com.QuabeRo.activity.MyPindanListActivity;
import com.QuabeRo.activity.NoticeActivity;
import com.QuabeRo.activity.ReleaseActivity;
import com.QuabeRo.activity.SaveUserActivity;
import com.QuabeRo.activity.ShareMessageActivity;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.RoundImageView;
import com.QuabeRo.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的: header (sign in / profile), my orders, favourites, posts, group orders, notices, recommend the app,
 * version, reset password (hot_line_btn row, signed in only) and log out.
 */
public class Mine_Fragment extends BaseFragment implements View.OnClickListener {
	View view;
	RoundImageView peo_head_img;
	TextView name_txt, now_version_txt;
	View hot_line_btn, logout_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field, so the layout and its listeners are built once and the same
		// view is returned each time the fragment's view is created again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my, container, false);
			TitleView title_view = (TitleView) view.findViewById(R.id.title_view);
			title_view.setLeftBtnText(null);
			title_view.setTitleText("我的");
			peo_head_img = (RoundImageView) view.findViewById(R.id.peo_head_img);
			name_txt = (TextView) view.findViewById(R.id.name_txt);
			now_version_txt = (TextView) view.findViewById(R.id.now_version_txt);
			hot_line_btn = view.findViewById(R.id.hot_line_btn);
			logout_btn = view.findViewById(R.id.logout_btn);
			now_version_txt.setText(Utils.getVersionName(getActivity()));
			// The header picture and the name both act as the sign-in or profile target; the other
			// ids are the menu rows, each routed by onClick.
			int[] ids = { R.id.peo_head_img, R.id.name_txt, R.id.myorder_btn, R.id.my_collect_btn, R.id.release_btn,
					R.id.mypindan_btn, R.id.notice_btn, R.id.tuijian_btn, R.id.hot_line_btn, R.id.logout_btn };
			for (int id : ids) {
				view.findViewById(id).setOnClickListener(this);
			}
			showUser();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before redrawing, so one change causes one redraw, done by whichever
		// of onResume or onHiddenChanged sees it first.
		if (QuabeRoApplication.isChange) {
			QuabeRoApplication.isChange = false;
			showUser();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && QuabeRoApplication.isChange) {
			QuabeRoApplication.isChange = false;
			showUser();
		}
	}

	/** Header and the signed-in rows from the current userBean. */
	void showUser() {
		// The default picture goes in before any load, so a signed-out header, or a user without
		// HEADIMGS, does not keep the previous picture.
		peo_head_img.setImageResource(R.drawable.peo_head_default);
		if (Utils.isLogin()) {
			name_txt.setText(QuabeRoApplication.userBean.NICKNAME);
			if (!TextUtils.isEmpty(QuabeRoApplication.userBean.HEADIMGS)) {
				// HEADIMGS is appended to Utils.PIC_URL to form the image address.
				ImageLoader.getInstance().displayImage(Utils.PIC_URL + QuabeRoApplication.userBean.HEADIMGS, peo_head_img);
			}
			hot_line_btn.setVisibility(View.VISIBLE);
			logout_btn.setVisibility(View.VISIBLE);
		} else {
			name_txt.setText("点击登录");
			hot_line_btn.setVisibility(View.GONE);
			logout_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		// Only notices and recommending work while signed out. Tapping the header picture or name
		// goes straight to LoginActivity; any other row shows 请先登录 first. LoginActivity receives
		// TYPE 0 either way.
		if (id != R.id.notice_btn && id != R.id.tuijian_btn && !Utils.isLogin()) {
			if (id != R.id.peo_head_img && id != R.id.name_txt) {
				Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
			}
			intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("TYPE", 0);
			startActivity(intent);
			return;
		}
		switch (id) {
		case R.id.notice_btn:
			intent = new Intent(getActivity(), NoticeActivity.class);
			break;
		case R.id.tuijian_btn:
			intent = new Intent(getActivity(), ShareMessageActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", getString(R.string.app_share_weixin_title));
			intent.putExtra("content", getString(R.string.app_share_weixin_txt));
			intent.putExtra("img", "");
			break;
		case R.id.myorder_btn:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			break;
		case R.id.my_collect_btn:
			intent = new Intent(getActivity(), BusinessActivity.class);
			intent.putExtra("stauts", 1);
			intent.putExtra("title", "我的收藏");
			break;
		case R.id.release_btn:
			intent = new Intent(getActivity(), ReleaseActivity.class);
			break;
		case R.id.mypindan_btn:
			intent = new Intent(getActivity(), MyPindanListActivity.class);
			break;
		case R.id.hot_line_btn:
			intent = new Intent(getActivity(), FindPasswordActivity.class);
			break;
		case R.id.logout_btn:
			// The dialog cannot be cancelled, so it stays up until handler dismisses it, which
			// handler does first for either result.
			CustomProgress.getInstance(getActivity(), R.string.out_str, false);
			new PostOut().start();
			return;
		// Reached only by the header picture and name while signed in; both open SaveUserActivity.
		default:
			intent = new Intent(getActivity(), SaveUserActivity.class);
			break;
		}
		startActivity(intent);
	}

	/** what 1: logged out on the server; what 0: failed. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes because the logout click left the dialog showing.
			CustomProgress.dismiss();
			if (msg.what == 1) {
				// The stored row is updated with OUTLOGIN "1" while userBean still exists; only
				// then is the field cleared and the header redrawn.
				QuabeRoApplication.userBean.OUTLOGIN = "1";
				QuabeRoApplication.mDBManager.updateUserSqlBean(QuabeRoApplication.userBean);
				QuabeRoApplication.userBean = null;
				showUser();
				Toast.makeText(getActivity(), "已退出登录!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "退出失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the logout request off the main thread and reports to handler. It sends 1 only when
	 * the reply parses as a JSON array whose first object has result true; a null reply, a parse
	 * error or result false all give 0.
	 */
	class PostOut extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// userBean is read on this worker thread; in this class it is cleared only by handler,
			// after this thread has sent its message.
			params.put("id", QuabeRoApplication.userBean.IDKEY);
			String out_str = SoapUtils.postSoap(Utils.getOutLoginService, params);
			int what = 0;
			if (out_str != null) {
				try {
					// [{"result":true}] gives 1 and [{"result":false}] gives 0; a missing result
					// key throws JSONException, so what stays 0.
					if (new JSONArray(out_str).getJSONObject(0).getBoolean("result")) {
						what = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Nothing to set up here; everything is built in onCreateView.
	 */
	@Override
	public void init() {

	}

	@Override
	public void release() {

	}
}
