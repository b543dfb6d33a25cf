/*
 * Binds the user's published group orders (PindanBean) into item_pindan rows for
 * MyPindanListActivity. getView reuses a recycled row through its ViewHolder tag, fills in name,
 * summary and per-person price, and sets two listeners on every bind. The row serializes the bean
 * as "pindanbean" in a Bundle stored under "bundle" and starts DefaultMyPindanActivity with it.
 * type_btn opens a SelectPayWindow whose confirm click dismisses it and calls
 * WXPayEntryActivity.pay with the caller's IWXAPI and PayReq, the bean's IDKEY and the kind
 * "pindan". The list, PayReq and IWXAPI belong to the caller and are held by reference.
 */
package com.QuabeRo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.DefaultMyPindanActivity;
import com.QuabeRo.activity.MyPindanListActivity;
import com.QuabeRo.bean.PindanBean;
import com.QuabeRo.view.SelectPayWindow;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

/**
 * Group orders I published (item_pindan rows): a row opens DefaultMyPindanActivity; an unpaid one shows
 * type_btn, which pays it through WeChat.
 */
public class MyPindanAdapter extends BaseAdapter {
	MyPindanListActivity activity;
	List<PindanBean> mList;
	/**
	 * Replaced by a new SelectPayWindow on every type_btn click; the confirm listener dismisses
	 * whichever window this field holds at that moment.
	 */
	SelectPayWindow menuWindow;
	PayReq req;
	IWXAPI msgApi;
	LayoutInflater mInflater;

	public MyPindanAdapter(MyPindanListActivity activity, List<PindanBean> list, SelectPayWindow menuWindow,
			PayReq req, IWXAPI msgApi) {
		this.activity = activity;
		mList = list;
		this.menuWindow = menuWindow;
		this.req = req;
		this.msgApi = msgApi;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The caller's list is read on every call, so after changing it the caller must notify the
		// adapter before the ListView sees the new count.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; there are no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when the ListView has none to recycle; a recycled row carries its
		// ViewHolder in its tag, so the findViewById lookups run once per row view.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pindan, null);
			mHolder.item_layout = convertView.findViewById(R.id.item_layout);
			mHolder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			mHolder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			mHolder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
			mHolder.type_btn = (TextView) convertView.findViewById(R.id.type_btn);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both listeners are set again on every bind because a recycled row still holds the ones
		// for the bean it showed before.
		final PindanBean bean = mList.get(position);
		mHolder.name_txt.setText("名称:" + bean.MERCHANTNAME);
		mHolder.content_txt.setText("简介:" + bean.CONTENTS);
		mHolder.price_txt.setText("￥" + bean.PERCAPITA);
		mHolder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DefaultMyPindanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("pindanbean", bean);
				intent.putExtra("bundle", bundle);
				activity.startActivity(intent);
			}
		});
		// Visibility is set both ways, since a recycled row whose previous bean was unpaid would
		// otherwise keep showing the button.
		mHolder.type_btn.setVisibility("待付款".equals(bean.TYPES) ? View.VISIBLE : View.GONE);
		mHolder.type_btn.setText(bean.TYPES);
		mHolder.type_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPayWindow(activity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						// The same shared PayReq is handed over on every payment; "pindan" is the
						// kind passed here, where MyPindanAdapter2 passes "partake".
						WXPayEntryActivity.pay(msgApi, req, "YOUR_WECHAT_APP_ID", bean.IDKEY, "pindan");
					}
				});
				// The tapped view only supplies the window token; the gravity puts the popup at
				// the bottom centre with no offset.
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View item_layout;
		TextView name_txt, content_txt, price_txt, type_btn;
	}
}
