package com.garrora.daily.data.kit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrora.daily.R;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.common.Utils;
import com.garrora.daily.data.target.DailyDetailTarget;
import com.garrora.daily.data.target.HomeItemTarget;
import com.garrora.daily.main.entry.detail.DailyDetail;
import com.garrora.daily.main.entry.home.HomeItem;

/**
 * 图片加载器<br>
 * 基于 {@link Picasso} 的图片加载器
 */
public class ImageLoader {

	/** 默认图片资源 **/
	private static final int DEFAULT_IMAGE = R.drawable.home_image_default;
	
	/** 期望图片尺寸 **/
	private static final int DIMEN = 56;
	
	/**
	 * An empty thumbnail hides the view but still loads the default image into it.
	 */
	public static void load(Context context, HomeItem homeItem, ImageView imageView) {
		String thumbnail = homeItem.getThumbnail();
		if (TextUtils.isEmpty(thumbnail)) {
			imageView.setVisibility(View.GONE);
			Picasso.with(context).load(DEFAULT_IMAGE).into(imageView);
		} else {
			Utils.dip2px(context, DIMEN);
			if (thumbnail.startsWith("/") && FileUtil.isFileExist(thumbnail)) {
				Picasso picasso = Picasso.with(context);
				picasso.load("file://" + thumbnail).tag(context).placeholder(DEFAULT_IMAGE).into(imageView);
			} else if (URLUtil.isNetworkUrl(thumbnail)) {
				// Network URLs load into a HomeItemTarget keyed "thumbnail" rather than straight
				// into the view.
				Target target = new HomeItemTarget("thumbnail", homeItem, imageView);
				imageView.setTag(target); // Picasso holds a Target weakly: the view keeps it alive
				Picasso picasso = Picasso.with(context);
				picasso.load(thumbnail).tag(context).placeholder(DEFAULT_IMAGE).into(target);
			} else {
				// Neither an existing file nor a network URL: the default image.
				Picasso.with(context).load(DEFAULT_IMAGE).into(imageView);
			}
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any avatar that is not an existing file or a network URL falls back to the default header
	 * image.
	 */
	public static void load(Context context, DailyDetail dailyDetail, ImageView imageView) {
		String avatar = dailyDetail.getAvatar();
		if (TextUtils.isEmpty(avatar)) {
			Picasso.with(context).load(R.drawable.daily_detail_header_default).into(imageView);
		} else {
			if (avatar.startsWith("/") && FileUtil.isFileExist(avatar)) {
				Picasso.with(context).load("file://" + avatar).into(imageView);
			} else if (URLUtil.isNetworkUrl(avatar)) {
				Target target = new DailyDetailTarget("avatar", dailyDetail, imageView);
				imageView.setTag(target); // Picasso holds a Target weakly: the view keeps it alive
				Picasso.with(context).load(avatar).placeholder(R.drawable.daily_detail_header_default).into(target);
			} else {
				Picasso.with(context).load(R.drawable.daily_detail_header_default).into(imageView);
			}
		}
	}
}
