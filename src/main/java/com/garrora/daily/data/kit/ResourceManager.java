/*
 * Rewrites the resource addresses in detail content to absolute local storage paths, and chooses
 * where those files are kept. extract walks each item's content and each option's content and
 * analysis lists. Every "img" or "tex" SourceType has its value replaced by a path from
 * buildResLocation, which buckets files under storeDir/type/first three hash characters.
 * getStoreDir prefers the last directory that was used. Failing that, it uses the app-specific
 * external "daily" directory and clears old "daily" directories on the external volumes. Otherwise
 * it takes the external volume with the most free space, and the cache directory is the last
 * resort.
 */
package com.garrora.daily.data.kit;

import android.content.Context;
import android.text.TextUtils;

import com.garrora.daily.cache.IOUtil;
import com.garrora.daily.common.FileUtil;
import com.garrora.daily.common.MD5Utils;
import com.garrora.daily.common.StorageUtil;
import com.garrora.daily.main.app.DailyApplication;
import com.garrora.daily.main.entry.detail.Items;
import com.garrora.daily.main.entry.detail.Option;
import com.garrora.daily.main.entry.detail.SourceType;
import com.garrora.daily.main.entry.detail.ThemeMeta;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源文件管理器<br>
 * 负责存储以及本地存储路径地址构建
 * 
 */
public class ResourceManager {
	
	/** 单例对象 **/
	private static ResourceManager sInstance;
	
	/** 全局对象，避免内存泄漏 **/
	private Context mAppContext;
	
	/** .nomedia 文件名 **/
	private final String NO_MEDIA_FILE_NAME = ".nomedia";
	
	/** 存储路径中间目录名 **/
	private final String MIDDLE_DIR_NAME = "daily";
	
	/** 可用空间的最小阈值 **/
	private final int DISK_DIR_MIN_SIZE = 2 * 1024 * 1024;
	
	/** 外部存储路径集合 **/
	private List<String> mExternalDirs;
	
	/** 应用外部资源存储路径  **/
	private File mExternalFile;
	
	/**
	 * - 单例对象
	 */
	private ResourceManager(Context context) {
		mAppContext = context.getApplicationContext();
		// The external storage roots are captured once, when the instance is created. getStoreDir
		// later scans or cleans these roots.
		mExternalDirs = StorageUtil.getAllExternalStorage(mAppContext);
	}

	/**
	 * 获取 ResourceManager 的单例
	 * 
	 * @return ResourceManager
	 */
	public static ResourceManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResourceManager(DailyApplication.getInstance());
		}
		return sInstance;
	}
	
	/**
	 * 资源属性地址本地化
	 * 
	 * @param tcates TCategoryList
	 * @param tmeta TMetaList
	 */
	public void extract(List<Items> tcates, ThemeMeta tmeta) {
		// The SourceType objects are changed in place, so after this call the caller's tcates hold
		// local paths instead of the original values.
		for(Items item : tcates) {
			// 仅仅分类的提问
			bulkInsert(item.getContent(), tmeta);
			// 选项或解析 
			ArrayList<Option> options = item.getOptions();
			for(Option option : options) {
				bulkInsert(option.getContentList(), tmeta);
				bulkInsert(option.getAnalysis(), tmeta);
			}
		}
	}
	
	/**
	 * 地址重构,准备本地存储地址 <br>
	 * [types] img
	 * 
	 * @param type 资源类型
	 * @param path 地址（相对地址）
	 * @return String 本地存储地址 (绝对地址）
	 */
	public String reformVal(String type, String path) {
		return buildResLocation(type, path);
	}
	
	
	/**
	 * 地址重构,准备本地存储  <br>
	 * [types] tex
	 * 
	 * @param type 资源类型
	 * @param path 地址（相对地址）
	 * @param tmeta 资源属性
	 * @return String 本地存储地址 (绝对地址）
	 */
	public String reformVal(String type, String path, ThemeMeta tmeta) {
		// For a tex resource, the meta suffix and file type are appended before the path is built.
		// For example, path "a", suffix "_s" and filetype "png" give the name "a_s.png".
		String name = path + tmeta.getSuffix() + "." + tmeta.getFiletype();
		return buildResLocation(type, name);
	}
	
	/**
	 * 本地存储路径构建
	 * 
	 * @param type 资源类型
	 * @param path 地址（相对地址）
	 * @return String 本地存储地址 (绝对地址）
	 */
	public String buildResLocation(String type, String path) {
		// The bucket comes from the basename's hash. For example, a hash beginning "3fa" places
		// the file at storeDir/img/3fa/filename, which spreads files across up to 4096
		// subdirectories.
		String basename = FileUtil.getFileBasename(path);
		String md5 = buildHash(type, basename);
		String filename = FileUtil.getFilename(path);
		File parent = getStoreDir();
		File dir = FileUtil.getFile(parent, type, md5.substring(0, 3));
		// path 短路径
		File res = FileUtil.getFile(dir, filename);
		// A plain file that occupies the bucket's name is deleted first, so that mkdirs can create
		// the directory in its place.
		if (dir.exists() && dir.isFile()) {
			dir.delete();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the directory is created here. The returned path names a file that may not exist
		// yet.
		return res.getPath();
	}
	
	/***
	 * 
	 * 构建Hash<br/>
	 * [types] tex: 文件名长度不小于32时取前32位<br/>
	 * 其他：MD5<br/>
	 * 
	 * @param type 文件类型
	 * @param md5Str 需要hash的字符串
	 * @return String hash后的字符串
	 */
	private String buildHash(String type, String md5Str) {
		String md5 = null;
		// A tex basename of at least 32 characters is used directly as its own hash, taking its
		// first 32 characters. Shorter tex basenames, and every other type, are hashed with MD5.
		if (TextUtils.equals(type, "tex") && md5Str.length() >= 32) {
			md5 = md5Str.substring(0, 32);
		} else {
			md5 = MD5Utils.md5(md5Str);
		}
		return md5;
	}
	
	/**
	 * 获取可写目录
	 * 
	 * @return 可用的可写存储空间
	 */
	private File getStoreDir(){
		//使用上次的路径
		if(mExternalFile != null && StorageUtil.getAvailableSpace(mExternalFile.getPath()) > DISK_DIR_MIN_SIZE){
			// The previous store directory is reused while it still has more than 2 MiB (2,097,152
			// bytes) free.
			return mExternalFile;
		}
		File storeFile = null;
		// getExternalFilesDir can return null, for example when external storage is not mounted,
		// and that case falls through to the scan branch.
		File flexFile = mAppContext.getExternalFilesDir(MIDDLE_DIR_NAME);
		//内部存储设备
		if (flexFile != null && StorageUtil.getAvailableSpace(flexFile.getPath()) > DISK_DIR_MIN_SIZE ) {
			storeFile = flexFile;
			//清除外部存储路径下的旧目录
			for (String dir : mExternalDirs) {
				File baseDir = new File(dir, MIDDLE_DIR_NAME);
				try {
					if (baseDir.exists() && baseDir.isDirectory()) {
						IOUtil.deleteContents(baseDir);
					}
					baseDir.delete();
				} catch (IOException e) {
					// When clearing a directory fails, a .nomedia file is placed there instead, so
					// media scanners skip the leftover files.
					createNoMediaFile(baseDir);
				}
			}
		} else {
			// Starting from the threshold, a root must have strictly more than 2 MiB free to be
			// picked. Among the qualifying roots, the one with the most space wins, and a tie
			// keeps the earlier root.
			long maxSpace = DISK_DIR_MIN_SIZE;
			//搜索多路径
			for (String dir : mExternalDirs) {
				long space = StorageUtil.getAvailableSpace(dir);
				if (space > maxSpace) {
					maxSpace = space;
					storeFile = new File(dir, MIDDLE_DIR_NAME);
				}
			}
			// If no root qualified, storeFile is still null here, and createNoMediaFile does
			// nothing with it.
			createNoMediaFile(storeFile);
		}
		if(storeFile != null){
			mExternalFile = storeFile;
		} else {
			// The cache directory is returned but not remembered, so the next call searches again.
			storeFile = mAppContext.getCacheDir();
		}
		return storeFile;
	}
	
	//创建 .nomedia 文件
	private boolean createNoMediaFile(File file){
		boolean success = false;
		// The directory is created when missing. The result is true only when a new .nomedia file
		// was actually created, and an existing one gives false.
		if(file != null && (file.isDirectory() || file.mkdirs())){
			File noMediaFile = new File(file, NO_MEDIA_FILE_NAME);
			if(!noMediaFile.exists()){
				try {
					success = noMediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * 资源类型处理
	 * 
	 * @param sources 资源
	 * @param tmeta 资源属性
	 */
	private void bulkInsert(List<SourceType> sources, ThemeMeta tmeta) {
		// A null or empty list returns without doing anything, because option content and analysis
		// may be absent.
		if (sources == null || sources.isEmpty()) {
			return;
		}
		for(SourceType source : sources) {
			String type = source.getType();
			String value = source.getValue();
			// Only "img" and "tex" values are rewritten, and sources of any other type keep their
			// original value.
			if (TextUtils.equals(type, "img")) {
				value = reformVal(type, value);
				source.setValue(value);
			} else if (TextUtils.equals(type, "tex")) {
				value = reformVal(type, value, tmeta);
				source.setValue(value);
			}
		}
	}
	
}
