/*
 * Binds a list of FindBean posts to rows of R.layout.item_find, each showing the poster's head
 * image, name, text, praise and comment counts and up to three pictures. Tapping a row or its
 * comment icon opens FindActivity. Tapping the praise button while logged in shows a progress
 * dialog and starts a PostFind thread that posts to the praise service. That thread hands its
 * outcome to the adapter's Handler, which dismisses the dialog and, on success, raises the row's
 * PRAISENUM by one in the shared list and redraws. The list given to the constructor is kept by
 * reference, so the owner's changes show after notifyDataSetChanged.
 */
package com.QuabeRo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.activity.FindActivity;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.bean.FindBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.ImageHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发现
 * 
 */
public class FindAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<FindBean> findList;
	Fragment fragment;
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call, so it is
	 * only meaningful within that call.
	 */
	ViewHolder mHolder;
	DisplayImageOptions options;
	DisplayImageOptions peo_options;
	/**
	 * Side length in pixels of each of the three square picture slots, fixed once in the
	 * constructor.
	 */
	int img_width;

	public FindAdapter(Fragment fragment, List<FindBean> findlist) {
		this.fragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		findList = findlist;
		// Screen width minus the value dip2px returns for 80, split three ways; e.g. a 1080-pixel
		// screen with dip2px giving 240 yields (1080 - 240) / 3 = 280.
		img_width = (QuabeRoApplication.screen_width - ImageHandler
				.dip2px(fragment.getActivity(), 80)) / 3;
		// Pictures show default_img while loading, for an empty URI and on failure, and head
		// images use peo_head_default the same way; both cache in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
		peo_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.peo_head_default)
				.showImageForEmptyUri(R.drawable.peo_head_default)
				.showImageOnFail(R.drawable.peo_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// One row per bean, so an empty list shows no rows.
		return findList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the FindBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in a ViewHolder tag; recycled
		// rows read the tag instead of searching again.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_find, null);
			mHolder.item_linear = (LinearLayout) convertView
					.findViewById(R.id.item_linear);
			mHolder.pic_img1 = (ImageView) convertView
					.findViewById(R.id.pic_img1);
			mHolder.pic_img2 = (ImageView) convertView
					.findViewById(R.id.pic_img2);
			mHolder.pic_img3 = (ImageView) convertView
					.findViewById(R.id.pic_img3);
			mHolder.nickname_txt = (TextView) convertView
					.findViewById(R.id.nickname_txt);
			mHolder.pinglun_content_txt = (TextView) convertView
					.findViewById(R.id.pinglun_content_txt);
			mHolder.peo_head_img = (ImageView) convertView
					.findViewById(R.id.peo_head_img);
			mHolder.commend_img = (ImageView) convertView
					.findViewById(R.id.commend_img);
			mHolder.zan_btn = (ImageView) convertView.findViewById(R.id.zan_btn);
			mHolder.zan_num = (TextView) convertView
					.findViewById(R.id.zan_num);
			mHolder.pinglun_num = (TextView) convertView
					.findViewById(R.id.pinglun_num);
			// One LayoutParams object, resized to img_width square, is handed to all three picture
			// views so they share the same size.
			ViewGroup.LayoutParams params = mHolder.pic_img1.getLayoutParams();
			params.width = img_width;
			params.height = img_width;
			mHolder.pic_img1.setLayoutParams(params);
			mHolder.pic_img2.setLayoutParams(params);
			mHolder.pic_img3.setLayoutParams(params);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Every field below is set on each call, because a recycled row still shows the previous
		// bean's values until overwritten.
		imageLoader.displayImage(Utils.PIC_URL
				+ findList.get(position).USERIMG, mHolder.peo_head_img,
				peo_options, null);
		mHolder.nickname_txt.setText(findList.get(position).USERNAME);
		mHolder.pinglun_content_txt
				.setText(findList.get(position).CONTENTS);
		mHolder.zan_num.setText(findList.get(position).PRAISENUM + "");
		mHolder.pinglun_num.setText(findList.get(position).EVALUATIONNUM+"");

		// Tapping the row opens FindActivity with the bean and the position. The call
		// goes through the Fragment, so the fragment receives the result for request code 20.
		mHolder.item_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(fragment.getActivity(),
						FindActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("findbean", findList
						.get(position));
				mIntent.putExtra("bundle", mBundle);
				mIntent.putExtra("position",position);
				fragment.startActivityForResult(mIntent, 20);
			}
		});
		// The comment icon opens the same screen with the same extras and request code as the row
		// tap.
		mHolder.commend_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(fragment.getActivity(),
						FindActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("findbean", findList
						.get(position));
				mIntent.putExtra("bundle", mBundle);
				mIntent.putExtra("position",position);
				fragment.startActivityForResult(mIntent, 20);
			}
		});
		mHolder.zan_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged in: show the progress dialog, then post the praise on a worker thread;
				// the Handler dismisses the dialog when the reply arrives. Otherwise show a toast
				// and open LoginActivity with TYPE 2.
				if (Utils.isLogin()) {
					CustomProgress.getInstance(fragment.getActivity(),R.string.submit_str, false);
					new PostFind(findList.get(position).IDKEY,position).start();
				} else {
					Toast.makeText(fragment.getActivity(), "请先登录!",
							Toast.LENGTH_SHORT).show();
					Intent mIntent = new Intent(fragment.getActivity(),
							LoginActivity.class);
					mIntent.putExtra("TYPE", 2);
					fragment.getActivity().startActivity(mIntent);
				}
				
			}
		});
		// TextUtils.isEmpty treats null and "" alike, and both hide all three picture views with
		// GONE so the row collapses.
		if (TextUtils.isEmpty(findList.get(position).IMGS)) {
			mHolder.pic_img1.setVisibility(View.GONE);
			mHolder.pic_img2.setVisibility(View.GONE);
			mHolder.pic_img3.setVisibility(View.GONE);
		} else {
			// IMGS holds '#'-separated image names, each appended to Utils.PIC_URL. split drops
			// trailing empty parts, so "a#b#" gives 2. Of more than three, the first three are drawn.
			String[] urls = findList.get(position).IMGS
					.split("#");
			// Unused slots become INVISIBLE, not GONE, so the pictures that are shown keep their
			// place and size in the row.
			switch (Math.min(urls.length, 3)) {
			case 1:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.INVISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				break;
			case 2:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[1],
						mHolder.pic_img2, options, null);
				break;
			case 3:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[1],
						mHolder.pic_img2, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[2],
						mHolder.pic_img3, options, null);
				break;
			}
		}

		return convertView;
	}

	/**
	 * Cached child views of one item_find row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView peo_head_img,pic_img1, pic_img2, pic_img3,zan_btn,commend_img;
		TextView nickname_txt, pinglun_content_txt,zan_num,pinglun_num;
		LinearLayout item_linear;
	}
	
	/**
	 * Worker thread that submits one praise for the post with key idkey; position travels with it
	 * so the Handler knows which bean to update.
	 */
	class PostFind extends Thread {

		String idkey;
		int position;
		public PostFind(String idkey,int position) {
			this.idkey = idkey;
			this.position = position;
		}

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// The SOAP parameters are the logged-in user's IDKEY, the post's IDKEY and a fixed
			// type string.
			params.put("useridkey",
					QuabeRoApplication.userBean.IDKEY);
			params.put("parentid", idkey);
			params.put("types", "发现");
			String result = SoapUtils.postSoap(
					Utils.getAddPraiseListService, params);
			System.out.println("result---->>" + result);
			Message msg = new Message();
			// The reply is read as a JSON array whose first object holds a boolean result and, on
			// success, a contents string. Message 1 carries contents and the position in arg1;
			// message 0 carries a toast text for a false result, a parse error or a null reply.
			if (result != null) {
				try {
					if (new JSONArray(result).getJSONObject(0)
							.getBoolean("result")) {
						msg.what = 1;
						msg.obj = new JSONArray(result).getJSONObject(0)
								.getString("contents");
						msg.arg1 = position;
					} else {
						msg.what = 0;
						msg.obj = "数据获取失败!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = "数据获取失败!";
				}
			} else {
				msg.what = 0;
				msg.obj = "暂无数据!";
			}
			// The Handler runs handleMessage on the thread of the Looper it is bound to, so the
			// list and views are changed there, not on this worker.
			handler.sendMessage(msg);
		}

	}

	/**
	 * Built with the no-argument Handler constructor while the adapter is constructed, so it binds
	 * to that thread's Looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int position;
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(fragment.getActivity(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				// A success whose contents equals "已经点赞" only shows that text and leaves the count
				// unchanged.
				if(((String) msg.obj).equals("已经点赞")){
					Toast.makeText(fragment.getActivity(), (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Any other success adds one to that bean's PRAISENUM, e.g. 7 becomes 8, and
				// redraws so zan_num shows the new value.
				position = msg.arg1;
				int praisenum = findList.get(position).PRAISENUM;
				praisenum = praisenum + 1;
				findList.get(position).PRAISENUM = praisenum;
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
}
