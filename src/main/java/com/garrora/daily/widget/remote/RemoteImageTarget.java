/*
 * Receives Picasso's result for one RemoteDrawable, puts the bitmap into it and forces the owning
 * TextView to lay its text out again so the image appears. After that, bitmaps from an http source
 * are also written to a local cache path built from the drawable's tag and URL. Failure and
 * prepare callbacks do nothing.
 */
package com.garrora.daily.widget.remote;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrora.daily.cache.IOUtil;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.data.kit.ResourceManager;
import com.garrora.daily.widget.text.MTextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 远端图片Target，其实是一个对象持有者
 *
 * Picasso加载图片文件成功后，触发这个target的onBitmapLoaded，并将结果设置给remoteDrawable
 * 而target持有需要做图片刷新的TextView
 */

public class RemoteImageTarget implements Target {

	TextView textView;
	RemoteDrawable remoteDrawable;

	public RemoteImageTarget(RemoteDrawable remoteDrawable, TextView textView) {
		this.remoteDrawable = remoteDrawable;
		this.textView = textView;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		// A null bitmap or a missing view skips both the refresh and the disk cache.
		if (bitmap != null && textView != null) {
			remoteDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());// 设置边界矩形，否则不会显示
			remoteDrawable.drawable = new BitmapDrawable(textView.getResources(), bitmap);// 生成支持高清屏图片显示的drawable
			remoteDrawable.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());// 按图片原始尺寸设置绘制边界
			// Setting the same text again makes the view measure the spans once more, now with the
			// drawable's new bounds.
			if (textView instanceof MTextView) {// 重新设置内容来刷新MTextView
				MTextView mTextView = (MTextView) textView;
				mTextView.setMText(mTextView.getMText());
			} else {
				textView.setText(textView.getText());// 重新设置text，来刷新textview的内容
			}

			// 得到链接，将数据缓存到硬盘上
			String url = remoteDrawable.getSource();
			// Only sources starting with "http" are cached, so local paths are not copied into the
			// cache.
			if (!TextUtils.isEmpty(url) && url.startsWith("http")) {// 表示是网络数据，需要缓存到本地图片
				String tag = remoteDrawable.getTag();// 资源类型标签
				String path = ResourceManager.getInstance().buildResLocation(tag, url);//url对应的文件缓存路径
				this.storeToDisk(path, bitmap);
			}
		}
	}

	@Override
	public void onBitmapFailed(Drawable drawable) {

	}

	@Override
	public void onPrepareLoad(Drawable drawable) {

	}

	/**
	 * Writes the bitmap to path in the compress format chosen from the path's suffix, and returns
	 * false for an empty path, a null bitmap or a file that cannot be opened.
	 */
	private boolean storeToDisk(String path, Bitmap bitmap) {
		boolean flag = false;
		if (TextUtils.isEmpty(path) || bitmap == null) {
			return flag;
		}
		String suffix = FileUtil.getFileSuffix(path);
		Bitmap.CompressFormat format = FileUtil.format(suffix);
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			// Quality 100 is the highest setting and lossless formats ignore it.
			flag = bitmap.compress(format, 100, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(outputStream);
		}
		return flag;
	}
}
