/*
 * Builds a pressed/disabled/enabled StateListDrawable from two network images loaded with Picasso,
 * for use inside adapter rows. The constructor starts both loads at once, and each MyTarget keeps
 * its decoded drawable. Only after both drawables have arrived does a target notify the adapter,
 * so rows call getStateListDrawable again and receive the finished drawable. Until then
 * getStateListDrawable returns null. Network images that load are also written to disk at the
 * resource location, so normalize can serve them as local files on later loads.
 */
package com.garrora.daily.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrora.daily.cache.IOUtil;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.data.kit.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 用于加载selector所需要的Drawable
 *
 */
public class LoadStateDrawable {
	private Context context = null;
	private String url_Default = null;
	private String url_Focus = null;

	private int w = 0;
	private int h = 0;

	private BaseAdapter baseAdapter = null;

	// 只有当该值为true，并且两个drawable加载完时，getStateListDrawable才会有值
	// false的话表示配置参数有问题
	private boolean isInitSuccess = false;

	/**
	 * Built lazily on the first call after both images load, then reused; changing URLs through
	 * the setters never rebuilds it.
	 */
	private StateListDrawable stateListDrawable = null;
	private MyTarget mTarget_Default = null;
	private MyTarget mTarget_Focus = null;

	public LoadStateDrawable(Context context, String url_Default,
			String url_Focus, int w, int h, BaseAdapter listAdapter) {
		super();
		this.context = context;
		this.setUrl_Default(url_Default);
		this.setUrl_Focus(url_Focus);
		this.w = w;
		this.h = h;
		this.baseAdapter = listAdapter;
		// Loading starts here only; setting URLs after construction does not trigger a new load.
		loadDrawable();
	}

	public LoadStateDrawable(Context context, String url_Default,
			String url_Focus, BaseAdapter listAdapter) {
		this(context, url_Default, url_Focus, 0, 0, listAdapter);
	}

	private void loadDrawable() {
		// Both URLs must be network URLs, otherwise nothing loads, isInitSuccess stays false and
		// getStateListDrawable always returns null.
		if (URLUtil.isNetworkUrl(getUrl_Default())
				&& URLUtil.isNetworkUrl(getUrl_Focus())) {
			this.isInitSuccess = true;

			String path_Default = normalize(getUrl_Default());
			String path_Focus = normalize(getUrl_Focus());

			mTarget_Default = new MyTarget(path_Default);
			mTarget_Focus = new MyTarget(path_Focus);

			// 假如有传w,h，那么按指定参数缩放加载
			if (w > 0 && h > 0) {
				Picasso.with(context).load(path_Default).resize(w, h)
						.into(mTarget_Default);
				Picasso.with(context).load(path_Focus).resize(w, h)
						.into(mTarget_Focus);
			} else {
				Picasso.with(context).load(getUrl_Default())
						.into(mTarget_Default);
				Picasso.with(context).load(getUrl_Focus()).into(mTarget_Focus);
			}
		}
	}

	private boolean isLoadSuccess() {
		return this.isInitSuccess && (this.mTarget_Default != null)
				&& (this.mTarget_Focus != null)
				&& (this.mTarget_Default.getDrawable() != null)
				&& (this.mTarget_Focus.getDrawable() != null);
	}

	public StateListDrawable getStateListDrawable() {
		if ((this.stateListDrawable == null) && isLoadSuccess()) {
			// Construct StateListDrawable
			this.stateListDrawable = new StateListDrawable();
			// StateListDrawable picks the first entry whose states match, so a pressed, enabled
			// view hits this pressed entry before the enabled one below.
			this.stateListDrawable.addState(
					new int[] { android.R.attr.state_pressed },
					this.mTarget_Focus.getDrawable());
			this.stateListDrawable.addState(
					new int[] { -android.R.attr.state_enabled },
					this.mTarget_Focus.getDrawable());
			this.stateListDrawable.addState(
					new int[] { android.R.attr.state_enabled },
					this.mTarget_Default.getDrawable());
		}
		return this.stateListDrawable;
	}

	public String getUrl_Default() {
		return url_Default;
	}

	public void setUrl_Default(String url_Default) {
		this.url_Default = url_Default;
	}

	public String getUrl_Focus() {
		return url_Focus;
	}

	public void setUrl_Focus(String url_Focus) {
		this.url_Focus = url_Focus;
	}

	private String normalize(String url) {
		String path = ResourceManager.getInstance().buildResLocation("icon",
				url);
		File target = new File(path);
		if (target.exists()) {
			return "file://" + path;
		}
		return url;
	}

	private class MyTarget implements Target {

		Drawable drawable = null;
		String source = "";

		public MyTarget(String source) {
			this.source = source;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
			// The adapter is refreshed only when the second image lands; the first arrival alone
			// leaves isLoadSuccess false.
			if (isLoadSuccess()) {
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			setDrawable(new BitmapDrawable(context.getResources(), bitmap));
			// 当该图片缓存到内存中之后，同步一份到磁盘上
			if (bitmap != null && !source.startsWith("file://")) {
				storeToDisk(bitmap, "icon", source);
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		private void storeToDisk(final Bitmap bitmap, final String type,
				final String source) {

			OutputStream out = null;
			String pathname = ResourceManager.getInstance().buildResLocation(
					type, source);
			// The compression format follows the target file's suffix, and quality is always 100.
			String suffix = FileUtil.getFileSuffix(pathname);
			Bitmap.CompressFormat format = FileUtil.format(suffix);
			try {
				out = new FileOutputStream(pathname);
				bitmap.compress(format, 100, out);
			} catch (Exception ioex) {
				ioex.printStackTrace();
			} finally {
				// Runs even when opening or compressing throws; out is still null if the stream
				// never opened.
				IOUtil.closeQuietly(out);
			}
		}
	}

}
