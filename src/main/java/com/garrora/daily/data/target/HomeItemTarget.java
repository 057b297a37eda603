/*
 * Receives a Picasso-loaded thumbnail, shows it in the given ImageView, then saves it to a local
 * file. ResourceManager builds the file path from the type and the item's current thumbnail value,
 * and the file's suffix picks the compression format. When the write succeeds, the item's
 * thumbnail is pointed at that local file. If the write fails, the error is printed and the
 * thumbnail value is left unchanged.
 */
package com.garrora.daily.data.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrora.daily.cache.IOUtil;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.main.entry.home.HomeItem;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 动态图片下载处理类
 *
 */
public class HomeItemTarget implements Target {

	private HomeItem mHomeItem;

	private String mType;
	// 缩略图
	private ImageView mIvThumbnail;

	public HomeItemTarget(String type, HomeItem homeItem, ImageView ivThumbnail) {
		mType = type;
		mHomeItem = homeItem;
		mIvThumbnail = ivThumbnail;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		// The view is updated first, so the thumbnail appears even if saving fails.
		mIvThumbnail.setImageBitmap(bitmap);

		// 存储每日图片
		String pic = mHomeItem.getThumbnail();
		String picPath = ResourceManager.getInstance().buildResLocation(mType, pic);

		String suffix = FileUtil.getFileSuffix(picPath);
		Bitmap.CompressFormat format = FileUtil.format(suffix);

		OutputStream stream = null;
		try {
			// The stream is always closed in the finally block, including when compress or the
			// open throws.
			stream = new FileOutputStream(picPath);
			bitmap.compress(format, 100, stream);
			// 将缓存地址的封面，替换为本地图片文件
			mHomeItem.setThumbnail(picPath);
		} catch (Exception e) {
			e.printStackTrace();
			// setThumbnail is skipped on failure, so the item keeps its earlier address.
			return;
		} finally {
			IOUtil.closeQuietly(stream);
		}
	}


}
