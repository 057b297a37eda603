/*
 * Supplies a Html.ImageGetter that turns an img source into a placeholder drawable and starts an
 * asynchronous Picasso load into a RemoteImageTarget tied to the same drawable and TextView.
 * getDrawable returns at once, and the placeholder is filled only when the target gets the bitmap.
 * Target size depends on the tag ("tex" for formula images, "img" for ordinary ones), on the
 * screen size and density, and on the optional appearance scale. Each parser owns one drawable and
 * one target, so it is meant for a single image.
 */
package com.garrora.daily.widget.remote;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.garrora.daily.common.Utils;
import com.garrora.daily.widget.text.MTextView;

/**
 * 远端图片代理类，实现Html.ImageGetter接口，当调用
 * Html.fromHtml(HTMLSTRING, new RemoteImageParser(...), null);
 * 会在onBitmapLoaded时调用target的回调，在其内部刷新TEXT_VIEW，
 * 每个RemoteImageParser对应一个target
 */
public class RemoteImageParser implements Html.ImageGetter {
	private final String TAG = RemoteImageParser.class.getSimpleName();
	RemoteDrawable drawable;
	TextView textView;
	Context context;
	RemoteImageTarget target;

	int width, height;
	String mTag;
	boolean isEnlarge;// 是否按屏幕宽度调整常规图片尺寸
	boolean resizeEnable;

	public RemoteImageParser(TextView v, Context context, String path, String tag, int width, int height, boolean isEnlarge,
			boolean resizeEnable) {
		this.textView = v;
		this.context = context;
		this.drawable = new RemoteDrawable(path, tag);
		this.target = new RemoteImageTarget(drawable, textView);
		this.width = width;
		this.height = height;
		this.mTag = tag;
		this.isEnlarge = isEnlarge;
		this.resizeEnable = resizeEnable;

		// Picasso keeps only a weak reference to a Target, so handing the target to an MTextView
		// gives it a stronger holder while the load runs.
		if (v instanceof MTextView) {
			((MTextView) v).storeRemoteImage(target); // 保留target引用
		}
	}

	@Override
	public Drawable getDrawable(String source) {
		RequestCreator requestCreator = Picasso.with(context).load(source);
		if (resizeEnable) {
			// 按外观缩放比例调整图片尺寸
			float scale = Utils.getAppearanceScale();
			width = (int) (width * scale);
			height = (int) (height * scale);
		}

		// Density factor: PPI between 250 and 350 keeps 1.0, otherwise it is PPI times 0.00375,
		// for example PPI 400 gives 1.5 and PPI 160 gives 0.6.
		float offet = 1.0f;// 根据屏幕像素密度给出不同的倍率，保证展示质量
		if (Utils.getPPI(context) < 250 || Utils.getPPI(context) > 350) {
			offet = Utils.getPPI(context) * 0.00375f;
		}

		int minOffset = Utils.dip2px(context, 16.0f);
		Point size = Utils.getScreenSize(context);
		// Width and height limits are three quarters of the screen, and soffet is the widest an
		// enlarged image may be, for example 1080 - 80 = 1000, or 980 when density is above 2.
		int option = (int) (size.x * 0.75);
		int height_option = (int) (size.y * 0.75);
		int soffet = size.x - 80;
		if (Utils.getDensity(context) > 2.0f) {
			soffet = size.x - 100;
		}

		if (drawable.getTag().equalsIgnoreCase("tex")) {// 公式图片过高时限制高度
			height_option = minOffset * 4;
		}

		// A formula is first sized to width and height times the factor; if that is wider than
		// option it is refit to option width, else if too tall to height_option height, keeping
		// the aspect ratio from the unscaled width and height.
		if (drawable.getTag().equalsIgnoreCase("tex") && height != 0) {// 公式图片
			requestCreator = requestCreator.resize((int) (width * offet), (int) (height * offet));
			if (width * offet > option) {
				requestCreator = requestCreator.resize(option, height * option / width);
			} else if (height * offet > height_option) {
				requestCreator = requestCreator.resize(width * height_option / height, height_option);
			}
		} else if (drawable.getTag().equalsIgnoreCase("img") && height != 0) {// 常规图片
			if (isEnlarge) {
				// Small images grow to a third of the screen width, for example width 200, height
				// 100 on a 1080 screen gives 360 by 360 * 100 / 200 = 180.
				if (width <= size.x / 3) {
					requestCreator = requestCreator.resize(size.x / 3, (size.x / 3 * height / width));
				} else if (width > soffet) {
					requestCreator = requestCreator.resize(soffet, height * soffet / width).centerInside();
				}
			} else {
				if (height > height_option || width > option) {
					requestCreator = requestCreator.resize(option, height_option).centerInside();
				}
			}
		}
		// 异步加载图片，完成后回调target
		requestCreator.into(target);

		// The returned drawable is a placeholder that the target fills once the bitmap arrives.
		return drawable;
	}
}
