/*
 * Channel model that extends Course with an id, a name and two icon URLs. It reports its name as
 * the title and derives a key from both icon URLs.
 */
package com.garrora.daily.main.entry.base;

import android.text.TextUtils;

import com.garrora.daily.common.MD5Utils;

/**
 * 频道的相关信息
 *
 */
public class Category extends Course{

	/** 频道ID */
	private String id = null;

	/** 频道名称 */
	private String name = null;

	/** 频道未选中图片 */
	private String icon_default = null;

	/** 频道选中图片 */
	private String icon_focus = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon_default() {
		return icon_default;
	}

	public void setIcon_default(String icon_default) {
		this.icon_default = icon_default;
	}

	public String getIcon_focus() {
		return icon_focus;
	}

	public void setIcon_focus(String icon_focus) {
		this.icon_focus = icon_focus;
	}

	/**
	 * Returns the channel name as the title, which is null while no name has been set.
	 */
	@Override
	public String getTitle() {
		return getName();
	}

	/**
	 * 通过两个图片的地址，构造成一个对应的MD5作为图片删除，改变等操作的key值
	 */
	public String getKey() {
		
		String key = null;
		
		// Both icon URLs must be non-empty, otherwise the key stays null; for icons "a.png" and
		// "b.png" the string passed to MD5Utils.md5 is "a.png_b.png".
		if(!TextUtils.isEmpty(icon_default) && !TextUtils.isEmpty(icon_focus)) {
			key = MD5Utils.md5(icon_default + "_" + icon_focus);
		}
		
		return key;
	}
}
