/*
 * A two-level bitmap cache used as a process-wide singleton: an optional in-memory LruCache sits
 * in front of a 20 MB DiskLruImageCache stored under "lrucache". fetch checks memory first, then
 * disk, and copies disk hits into memory. addToCache writes to both levels, while loadToCache
 * starts a background download that goes straight to disk. Disk calls are serialized on one static
 * lock, which also guards creation of the singleton. If the disk cache fails to open, mDiskCache
 * stays null and the disk steps are skipped.
 */
package com.garrora.daily.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.garrora.daily.common.MD5Utils;

import java.io.IOException;

/**
 * 缓存管理中心
 */
public class ImageCacheCenter {

	// 默认磁盘缓存：20M
	private static int DISK_LRU_CACHE_SIZE = 1024 * 1024 *20;
	private static String DISK_LRU_CACHE = "lrucache";

	private DiskLruImageCache mDiskCache;// 磁盘缓存器
	private static final Object mDiskCacheLock = new Object();// 锁对象
	private LruCache<String, Bitmap> mMemoryCache;// 缓存器

	private boolean mEnableMemCache = false;// 是否使用缓存
	private Context mContext;
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile ImageCacheCenter mInstance;

	private ImageCacheCenter(Context context, boolean enableMemCache) {
		mContext = context;
		mEnableMemCache = enableMemCache;

		// 初始化内存缓存
		initMemCache();

		// 初始化磁盘缓存
		initDiskCache();
	}

	/**
	 * The first call's context and enableMemCache fix the instance; the arguments of later calls
	 * are ignored.
	 */
	public static ImageCacheCenter getInstance(Context context, boolean enableMemCache) {
		if (mInstance == null) {
			synchronized (mDiskCacheLock) {
				if (mInstance == null) {
					mInstance = new ImageCacheCenter(context, enableMemCache);
				}
			}
		}

		return mInstance;
	}

	/**
	 * 初始化内存缓存
	 */
	@SuppressLint("NewApi")
	private void initMemCache() {
		if (mEnableMemCache) {
			// maxMemory is in bytes and is converted to KB; for example, a 256 MB heap gives
			// 262144 KB and a cache of 32768 KB.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// 可用内存按KB计算，取其1/8作为缓存大小
			final int cacheSize = maxMemory / 8;

			// The limit and sizeOf are both in KB, so they compare directly. When the memory cache
			// is disabled, mMemoryCache stays null, so each use of it is guarded by
			// mEnableMemCache.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {

					// Sized in KB like the limit. A null bitmap counts as 0. Above KitKat
					// getAllocationByteCount is used, and a NullPointerException falls through to
					// the older calculation.
					if (bitmap == null) {
						return 0;
					}

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						try {
							return bitmap.getAllocationByteCount() / 1024;
						} catch (NullPointerException e) {
							// 取不到时退回旧版本的计算方式
						}

					}

					// Pre HC-MR1
					return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() : bitmap.getHeight()
							* bitmap.getRowBytes()) / 1024;
				}
			};
		}
	}

	/**
	 * 初始化磁盘缓存
	 */
	private void initDiskCache() {
		try {
			// 1024 * 1024 * 20 = 20971520 bytes.
			mDiskCache = new DiskLruImageCache(mContext, DISK_LRU_CACHE, DISK_LRU_CACHE_SIZE);
		} catch (IOException e) {
			// null marks the disk layer as unavailable, and fetch, addToCache and loadToCache all
			// check for it.
			mDiskCache = null;
		}
	}

	// //////////////////////////////////////////////////////////////
	// ////////////////// Fetch ///////////////////////
	// //////////////////////////////////////////////////////////////

	/**
	 * 获取缓存对象，优先内存缓存，其次磁盘缓存
	 */
	public Bitmap fetch(String key) {
		Bitmap bitmap = null;

		// 先检查内存缓存
		if (mEnableMemCache) {
			bitmap = mMemoryCache.get(key);
		}

		// 磁盘缓存不可用时直接返回内存中的结果
		if (mDiskCache == null) {
			return bitmap;
		} else if (bitmap == null) {

			// containsKey and getBitmap run under the same lock as addToCache's disk write, so
			// that write cannot interleave between the check and the read.
			synchronized (mDiskCacheLock) {
				if (mDiskCache.containsKey(key)) {
					bitmap = mDiskCache.getBitmap(key);

					if (mEnableMemCache && (bitmap != null)) {
						// Promotes the disk hit so the next fetch for this key is served from
						// memory.
						mMemoryCache.put(key, bitmap);// 通过后，放入到内存中
					}
				}
			}

		}

		return bitmap;
	}

	// //////////////////////////////////////////////////////////////
	// ////////////////// Load ///////////////////////
	// //////////////////////////////////////////////////////////////

	/**
	 * 将图片添加到缓存器中
	 */
	public void addToCache(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (bitmap == null) {
			return;
		}

		if (mEnableMemCache) {
			// The memory put stays outside the lock because LruCache synchronizes its own
			// operations.
			mMemoryCache.put(key, bitmap);
		}

		synchronized (mDiskCacheLock) {
			if (mDiskCache != null) {
				// JPEG compression runs on the caller's thread while the lock is held.
				mDiskCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 异步线程加载到缓存中
	 */
	public void loadToCache(String key, String imgUrl) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(imgUrl)) {
			return;
		}

		synchronized (mDiskCacheLock) {
			if (mDiskCache != null) {
				// The lock is held only while the task is started; the download itself runs later
				// on the AsyncTask thread, outside it.
				mDiskCache.put(key, imgUrl);
			}
		}

	}

	// //////////////////////////////////////////////////////////////
	// ////////////////// KeyGen ///////////////////////
	// //////////////////////////////////////////////////////////////

	/**
	 * 获取缓存的键
	 */
	public static String keyGen(String url) {
		// The key is the MD5 of the URL; null and empty URLs all hash the same input, so they
		// share one key.
		return TextUtils.isEmpty(url) ? MD5Utils.md5("") : MD5Utils.md5(url);
	}

}
