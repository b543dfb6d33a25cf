/*
 * List adapter for the user's orders. Each row shows the order number, title, quantity, price,
 * time and a state label that doubles as a button. For a row whose state is "待付款", tapping the
 * label opens a SelectPayWindow. Its confirm click dismisses the window and hands the order's
 * IDKEY to WXPayEntryActivity.pay with the kind "order", using the PayReq and IWXAPI the activity
 * supplied.
 */
package com.QuabeRo.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.MyOrderActivity;
import com.QuabeRo.bean.MyOrderBean;
import com.QuabeRo.view.SelectPayWindow;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

/**
 * My orders: number, title, people, price, time and state; an unpaid order's button pays it through WeChat.
 */
public class MyOrderAdapter extends BaseAdapter {
	MyOrderActivity activity;
	List<MyOrderBean> mList;
	/**
	 * Shared by every row. The window is replaced on each tap, and the same PayReq object is
	 * passed to every payment.
	 */
	SelectPayWindow menuWindow;
	PayReq req;
	IWXAPI msgApi;
	LayoutInflater mInflater;

	public MyOrderAdapter(MyOrderActivity activity, List<MyOrderBean> list, SelectPayWindow menuWindow, PayReq req,
			IWXAPI msgApi) {
		this.activity = activity;
		mList = list;
		this.menuWindow = menuWindow;
		this.req = req;
		this.msgApi = msgApi;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Rows are recycled: a new view builds its ViewHolder once and stores it as the tag, and
		// reused views take the holder back from the tag.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_myorder, null);
			mHolder.order_num = (TextView) convertView.findViewById(R.id.order_num);
			mHolder.order_peo_name = (TextView) convertView.findViewById(R.id.order_peo_name);
			mHolder.order_peo_num = (TextView) convertView.findViewById(R.id.order_peo_num);
			mHolder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			mHolder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			mHolder.type_btn = (TextView) convertView.findViewById(R.id.type_btn);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MyOrderBean bean = mList.get(position);
		mHolder.order_num.setText("订单编号:" + bean.CODES);
		mHolder.order_peo_name.setText(bean.ACTIVITYTITLE);
		mHolder.order_peo_num.setText("数量:" + bean.NUMS);
		mHolder.order_price.setText("￥" + bean.PRICE);
		// The "T" between date and time becomes two spaces.
		mHolder.time_txt.setText(bean.TIMES.replace("T", "  "));
		mHolder.type_btn.setText(bean.TYPES);
		// Recycled rows keep their old listener, so other states get null explicitly. Otherwise a
		// row reusing an unpaid row's view would still open payment.
		mHolder.type_btn.setOnClickListener(!"待付款".equals(bean.TYPES) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPayWindow(activity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the window created by this tap, which the field holds until
						// the next tap replaces it.
						menuWindow.dismiss();
						WXPayEntryActivity.pay(msgApi, req, "WX_APP_ID_PLACEHOLDER", bean.IDKEY, "order");
					}
				});
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView order_num, order_peo_name, order_peo_num, order_price, time_txt, type_btn;
	}
}
