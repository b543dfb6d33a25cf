/*
 * Shares a web page link through the WeChat SDK, then closes itself. onCreate registers the API,
 * reads the type, title, content and image extras, and either finishes at once for type 0 or calls
 * sendMsg. Type 1 sends to a single chat; any other non-zero type sends to the timeline. sendMsg
 * builds the message with a 120-pixel square thumbnail and sends the request.
 */
package com.QuabeRo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.QuabeRo.R;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信好友。。。。分享
 */
public class ShareMessageActivity extends Activity{
	
	/**
	 * 分享到好友的类型，0表示不分享
	 */
	int type;
	/**
	 * 分享网址的标题
	 */
	String title;
	/**
	 * 分享的网址内容
	 */
	String content;
	/**
	 * 分享图片的有效路径
	 */
	String img;
	
	/**
	 * Created and registered in onCreate before sendMsg uses it to send the request.
	 */
	private IWXAPI api;
	
	String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Thumbnail width and height in pixels.
	 */
	int WX_THUMB_SIZE = 120;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Compresses the bitmap to PNG bytes, recycling the source afterwards when needRecycle is
	 * true; the quality value 100 has no effect for PNG.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        if (needRecycle) {  
            bmp.recycle();  
        }  
          
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
        return result;  
    }
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// Missing extras fall back to type 0 and empty strings, so a call without "type" closes
		// the screen without sharing.
		type = getIntent().getExtras().getInt("type", 0);
		title = getIntent().getExtras().getString("title","");
		content = getIntent().getExtras().getString("content", "");
		img = getIntent().getExtras().getString("img", "");
		if(type != 0){//type = 0, 不分享给好友
			if(type == 1){//分享给好友
				sendMsg(SendMessageToWX.Req.WXSceneSession);
			}else{//分享到朋友圈
				sendMsg(SendMessageToWX.Req.WXSceneTimeline);
			}
		}else{//不分享
			finish();
		}
	}
	
	public void sendMsg(int flag){
		//打开网址。。。
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://share.example/Android/index.html";
		
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		// The title and content extras become the shared card's title and description.
		msg.title = title;//标题
		msg.description = content;//内容
		Bitmap tmp;
		// Without an image path, or when it fails to load, the launcher icon is used as the thumbnail.
		if(TextUtils.isEmpty(img)){//没有图片
			tmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}else{
			// A non-empty img is treated as a path relative to Utils.PIC_URL and loaded
			// synchronously.
			tmp = imageLoader.loadImageSync(Utils.PIC_URL + img);
		}
		if(tmp == null){//图片加载失败，同样用应用图标
			tmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}
		// The picture is scaled with filtering to the thumbnail size, and the source bitmap is
		// then recycled.
		Bitmap thumb = Bitmap.createScaledBitmap(tmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
		tmp.recycle();
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;//分享到微信朋友圈或者好友
		api.sendReq(req);
		
		// The screen closes right after the request is handed to the SDK.
		finish();
	}
}
