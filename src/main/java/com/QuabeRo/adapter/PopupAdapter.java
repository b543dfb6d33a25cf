/*
 * Shows each string of a list as the text of one item_popup row, reusing views through a
 * ViewHolder kept in the view's tag.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QuabeRo.R;

import java.util.List;

public class PopupAdapter extends BaseAdapter{
	
	Context context;
	List<String> mlist;
	LayoutInflater mInflater;
	ViewHolder mHolder;

	public PopupAdapter(Context context,List<String> list) {
		this.context = context;
		mlist=list;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed: getItem gives null and getItemId 0 for every row, so callers
		// must use the position to index the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			mHolder = new ViewHolder();			
			convertView = mInflater.inflate(R.layout.item_popup, null);	
			mHolder.txtview = (TextView) convertView.findViewById(R.id.txtview);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as is, with no prefix or formatting.
		mHolder.txtview.setText(mlist.get(position));
		return convertView;
	}
	
	//优化ListView，减轻findViewById的调用次数，缓存根结点即convertView的子节点，用以多次省去寻找的步骤
	class ViewHolder {
		TextView txtview;
	}

}
