/*
 * Binds a list of PindanBean to item_pindan rows showing name, summary and per-capita price,
 * recycling views through a ViewHolder kept in each view's tag. Tapping a row opens
 * DefaultPindanActivity carrying the bean for that position.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.DefaultPindanActivity;
import com.QuabeRo.bean.PindanBean;

import java.util.List;

public class PindanAdapter extends BaseAdapter{

	Context context;
	List<PindanBean> mList;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	public PindanAdapter(Context context,List<PindanBean> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mList=list;
	}
	@Override
	public int getCount() {
		// One row per bean; an empty list gives an empty ListView.
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			mHolder = new ViewHolder();		
			convertView = mInflater.inflate(R.layout.item_pindan, null);
			mHolder.item_layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			mHolder.name_txt=(TextView) convertView.findViewById(R.id.name_txt);
			mHolder.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
			mHolder.price_txt=(TextView) convertView.findViewById(R.id.price_txt);
			mHolder.type_btn=(Button) convertView.findViewById(R.id.type_btn);
			// type_btn is hidden once at inflation and this adapter never shows it again, so
			// recycled rows keep it hidden.
			mHolder.type_btn.setVisibility(View.GONE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.name_txt.setText("名称:"+mList.get(position).MERCHANTNAME);
		mHolder.content_txt.setText("简介:"+mList.get(position).CONTENTS);
		// PERCAPITA is appended as is, without formatting, so "35" shows as "￥35".
		mHolder.price_txt.setText("￥"+mList.get(position).PERCAPITA);
		// The listener is set again on every bind so the captured position matches the row now
		// shown.
		mHolder.item_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,DefaultPindanActivity.class);
				Bundle bundle=new Bundle();
				// The bean goes as a Serializable under "pindanbean" inside the Bundle extra
				// "bundle".
				bundle.putSerializable("pindanbean", mList.get(position));
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	//优化ListView，减轻findViewById的调用次数，缓存根结点即convertView的子节点，用以多次省去寻找的步骤
	class ViewHolder {
		LinearLayout item_layout;
		TextView name_txt;
		TextView content_txt;
		TextView price_txt;
		Button type_btn;
	}
	
}
