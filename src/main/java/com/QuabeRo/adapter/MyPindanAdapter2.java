/*
 * Binds the group orders the user joined (PindanDingdanBean) into item_pindan2 rows for
 * MyPindanListActivity. getView reuses recycled rows through the ViewHolder tag, fills in order
 * code, group-order code, head count, amount and state, and gives type_btn a listener only when
 * TYPES is 待付款. That listener opens a SelectPayWindow whose confirm click dismisses it and calls
 * WXPayEntryActivity.pay with the bean's IDKEY and the kind "partake". Unlike MyPindanAdapter, the
 * button is always visible and shows the state text, and the row itself has no click action.
 */
package com.QuabeRo.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.MyPindanListActivity;
import com.QuabeRo.bean.PindanDingdanBean;
import com.QuabeRo.view.SelectPayWindow;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

/**
 * Group orders I joined (item_pindan2 rows): order and group-order numbers, people, amount, state; an unpaid
 * one's button pays it through WeChat.
 */
public class MyPindanAdapter2 extends BaseAdapter {
	MyPindanListActivity activity;
	List<PindanDingdanBean> mList;
	/**
	 * Replaced on every pay click; the confirm listener dismisses whichever window this field
	 * holds at that moment.
	 */
	SelectPayWindow menuWindow;
	PayReq req;
	IWXAPI msgApi;
	LayoutInflater mInflater;

	public MyPindanAdapter2(MyPindanListActivity activity, List<PindanDingdanBean> list, SelectPayWindow menuWindow,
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
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when none is recycled; a recycled row keeps its ViewHolder in its
		// tag, so the lookups run once per row view.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pindan2, null);
			mHolder.order_num = (TextView) convertView.findViewById(R.id.order_num);
			mHolder.order_peo_name = (TextView) convertView.findViewById(R.id.order_peo_name);
			mHolder.order_peo_num = (TextView) convertView.findViewById(R.id.order_peo_num);
			mHolder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			mHolder.type_btn = (TextView) convertView.findViewById(R.id.type_btn);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final PindanDingdanBean bean = mList.get(position);
		mHolder.order_num.setText("订单编号:" + bean.CODES);
		mHolder.order_peo_name.setText("拼单编号:" + bean.ORDERCODE);
		mHolder.order_peo_num.setText("人数:" + bean.PERNUM);
		mHolder.order_price.setText("￥" + bean.AMOUNT);
		mHolder.type_btn.setText(bean.TYPES);
		// For any other state the listener is set to null rather than the call being skipped. For
		// example, a row bound to 待付款 and then rebound to another state loses its old pay listener
		// here.
		mHolder.type_btn.setOnClickListener(!"待付款".equals(bean.TYPES) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPayWindow(activity, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						WXPayEntryActivity.pay(msgApi, req, "YOUR_WECHAT_APP_ID", bean.IDKEY, "partake");
					}
				});
				// The popup is anchored through the tapped view's window and placed at the bottom
				// centre.
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView order_num, order_peo_name, order_peo_num, order_price, type_btn;
	}
}
