/*
 * Full-screen image pager. It reads an array of image URLs and a start index from the launching
 * intent, then builds one ImageView for each page on demand and loads the image into it with
 * Picasso. When the ViewPager drops a page, destroyItem removes that view from the container.
 */
package com.garrora.daily.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrora.daily.R;

/**
 * 全屏看图：extras "images"（图片地址数组）和 "index"（起始位置），左右滑动切换
 */
public class FullScreenImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);
		final String[] images = getIntent().getStringArrayExtra("images");
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// A missing "images" extra gives zero pages instead of a crash.
				return images == null ? 0 : images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Picasso.with(container.getContext()).load(images[position]).into(imageView);
				// The view must be added to the container here, because the pager only keeps track
				// of the returned key.
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter, so the index has pages to point at; it defaults to 0.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
