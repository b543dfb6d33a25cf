// Stand-in for the Tencent WeChat SDK (not the SDK itself): the shared message with its thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap itself; the SDK compresses it into thumbData bytes instead.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
