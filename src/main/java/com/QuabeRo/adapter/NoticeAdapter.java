/*
 * Binds a list of NoticeBean to item_notice rows, one row per bean, recycling views through a
 * ViewHolder kept in each view's tag. Tapping a row opens DefaultNoticeActivity carrying that
 * notice.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.DefaultNoticeActivity;
import com.QuabeRo.bean.NoticeBean;

import java.util.List;

public class NoticeAdapter extends BaseAdapter{

	Context context;
	List<NoticeBean> mList;
	LayoutInflater mInflater;
	ViewHolder mViewHolder;
	
	public NoticeAdapter(Context context,List<NoticeBean> list) {
		this.context = context;
		mList=list;
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// No header row here, so an empty list yields an empty ListView.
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
			mViewHolder = new ViewHolder();			
			convertView = mInflater.inflate(R.layout.item_notice, null);	
			mViewHolder.item_layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			mViewHolder.name_txt=(TextView) convertView.findViewById(R.id.name_txt);
			mViewHolder.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
			mViewHolder.time_txt=(TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder =(ViewHolder) convertView.getTag();
		}
		mViewHolder.name_txt.setText(mList.get(position).TITLE);
		mViewHolder.content_txt.setText(mList.get(position).CONTENTS);
		// TIMES must be non-null; every "T" becomes two spaces, so a stamp whose date and time are
		// joined by T shows them apart.
		mViewHolder.time_txt.setText(mList.get(position).TIMES.replace("T", "  "));
		// A new listener replaces the old one on each bind, so a recycled row opens the notice at
		// its current position; the bean goes as a Serializable under "notice" inside the Bundle
		// extra "bundle".
		mViewHolder.item_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,DefaultNoticeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("notice", mList.get(position));
				intent.putExtra("bundle",bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	//优化ListView，减轻findViewById的调用次数，缓存根结点即convertView的子节点，用以多次省去寻找的步骤
	class ViewHolder {
		/**
		 * Children of one item_notice row, looked up once at inflation and reused through the
		 * view's tag.
		 */
		LinearLayout item_layout;
		TextView name_txt,content_txt,time_txt;
	}
}
