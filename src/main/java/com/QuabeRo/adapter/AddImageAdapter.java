/*
 * Backs the picture grid of SendFindActivity: cells for up to three chosen local images, followed
 * by an add tile while there is room. The add tile opens a SelectPicPopupWindow. Its itemsOnClick
 * prepares the activity's photo_path and m_photo_path, then starts the camera (request 10) or the
 * gallery (request 20). A long press on a picture drops it from imgList and from the activity's
 * uploadimgList at one shared index, which keeps both lists in step.
 */
package com.QuabeRo.adapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.activity.SendFindActivity;
import com.QuabeRo.tools.BitmapTools;
import com.QuabeRo.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class AddImageAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<String> imgList;
	/**
	 * Typed as SendFindActivity because the click handlers assign its photo_path, m_photo_path and
	 * uploadimgList fields directly.
	 */
	SendFindActivity context;
	LayoutInflater mInflater;
	ViewHolder mViewHolder;
	SelectPicPopupWindow menuWindow;

	DisplayImageOptions options;

	public AddImageAdapter(SendFindActivity context, List<String> imgList,SelectPicPopupWindow menuWindow) {
		this.context = context;
		this.imgList = imgList;
		this.mInflater = LayoutInflater.from(context);
		this.menuWindow = menuWindow;
		
		options = new DisplayImageOptions.Builder()
		
		// 加载中显示的图片
		.showImageOnLoading(R.drawable.add_pic)
		// 图片URL为空的时候
		.showImageForEmptyUri(R.drawable.add_pic)
		// 加载图片过程中出错
		.showImageOnFail(R.drawable.add_pic)
		// 是否缓存到内存
		.cacheInMemory(false)
		// 判断是否下载到本地SD卡
		.cacheOnDisc(true)
		.build();

	}
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					context.photo_path = context.d_maxpath;
					context.m_photo_path = context.d_minpath;
					// One millisecond-time name is appended to both the d_maxpath and d_minpath
					// folders, so the large and the small copy share a file name.
					String fileName = "/" + System.currentTimeMillis() + ".jpg";
					context.photo_path += fileName;
					context.m_photo_path += fileName;
					Uri imageUri1 = Uri.fromFile(new File(context.photo_path));
					// 调用系统拍照命令
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri1);
					// EXTRA_OUTPUT makes the camera save straight to photo_path, and code 10 marks
					// the result as a camera shot for the activity.
					context.startActivityForResult(intent1, 10);
					break;
				
				case R.id.btn_pick_photo:
					context.photo_path = context.d_maxpath;
					context.m_photo_path = context.d_minpath;
					String sFileName = "/" + System.currentTimeMillis() + ".jpg";
					context.photo_path += sFileName;
					context.m_photo_path += sFileName;
					// Paths are prepared here as well, so after a gallery pick the activity finds
					// new target paths just as it does after a camera shot.
					choseHeadImageFromGallery();
					break;
			}
		}
		
	};
	
		/**
		 * 打开所有相册
		 */
		private void choseHeadImageFromGallery() {
			Intent openAlbumIntent = new Intent();
			openAlbumIntent.setType("image/*");
			openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
			context.startActivityForResult(openAlbumIntent, 20);
		}

	@Override
	public int getCount() {
		// Cell count: an empty list shows only the add tile, 1 or 2 pictures show them plus the
		// tile (for example 2 give 3 cells), and from 3 pictures on there is no tile.
		if (imgList.size() == 0) {
			return 1;
		} else if (3 > imgList.size() && imgList.size() > 0) {
			return imgList.size() + 1;
		} else {
			return imgList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_send_find, null);
			mViewHolder.imgview = (ImageView) convertView.findViewById(R.id.add_img);
			// Each side is one third of the screen width left after subtracting dip2px(context,
			// 50); for example a width of 720 and a margin of 90 give (720 - 90) / 3 = 210.
			int w = (QuabeRoApplication.screen_width - BitmapTools.dip2px(context, 50)) / 3;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
			mViewHolder.imgview.setLayoutParams(params);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		if (position < imgList.size()) {
			mViewHolder.imgview.setImageURI(Uri.fromFile(new File(imgList
					.get(position))));
			// Views are recycled between picture and tile cells, so the click listener is cleared
			// here and the tile branch below clears the long-press listener; otherwise a stale
			// handler would fire.
			mViewHolder.imgview.setOnClickListener(null);
			
			
			mViewHolder.imgview.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The removal uses the position captured at bind time, and
					// notifyDataSetChanged then rebinds every cell with its new index.
					imgList.remove(position);
					context.uploadimgList.remove(position);
					notifyDataSetChanged();
					return true;
				}
			});
			
		} else {
			mViewHolder.imgview.setImageResource(R.drawable.add_pic);
			mViewHolder.imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 实例化SelectPicPopupWindow
					menuWindow = new SelectPicPopupWindow(context, itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation((View) context.findViewById(R.id.send_find),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				}
			});
			
			mViewHolder.imgview.setOnLongClickListener(null);
			
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imgview;
	}

}
