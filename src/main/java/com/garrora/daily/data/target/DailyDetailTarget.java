/*
 * Receives a Picasso-loaded author avatar, shows it in the given ImageView, then saves it to a
 * local file. ResourceManager builds the file path from the type and the detail's current avatar
 * value, and the file's suffix picks the compression format. When the write succeeds, the detail's
 * avatar is pointed at that local file. If the write fails, the error is printed and the avatar
 * value stays as it was.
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
import com.garrora.daily.main.entry.detail.DailyDetail;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 动态图片下载处理类
 *
 */
public class DailyDetailTarget implements Target {

	private DailyDetail mDailyDetail;

	private String mType;
	// 动态作者头像
	private ImageView mIvAuthorAvatar;

	public DailyDetailTarget(String type, DailyDetail dailyDetail, ImageView ivAuthorAvatar) {
		mType = type;
		mDailyDetail = dailyDetail;
		mIvAuthorAvatar = ivAuthorAvatar;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {

	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		// The view is set before saving, so the image still shows when writing the file fails.
		mIvAuthorAvatar.setImageBitmap(bitmap);

		// 存储每日图片
		String pic = mDailyDetail.getAvatar();
		// The path is built from the avatar value as it is before this save, since setAvatar below
		// replaces it.
		String picPath = ResourceManager.getInstance().buildResLocation(mType, pic);

		String suffix = FileUtil.getFileSuffix(picPath);
		Bitmap.CompressFormat format = FileUtil.format(suffix);

		OutputStream stream = null;
		try {
			stream = new FileOutputStream(picPath);
			// Quality 100 is the highest Bitmap.compress accepts; lossless formats such as PNG
			// ignore it.
			bitmap.compress(format, 100, stream);
			// 将缓存地址的头像，替换为本地图片文件
			mDailyDetail.setAvatar(picPath);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips setAvatar, so a failed write never makes the avatar point at a
			// missing file.
			return;
		} finally {
			IOUtil.closeQuietly(stream);
		}
	}

}
