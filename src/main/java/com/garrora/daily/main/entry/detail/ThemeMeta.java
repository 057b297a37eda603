/*
 * A read-only pair of a file-name suffix and a file type, held by DailyDetail as its themeMeta.
 */
package com.garrora.daily.main.entry.detail;

/**
 * 公式图片的资源属性：文件名后缀与文件类型
 */
public class ThemeMeta {

	private String suffix;

	private String filetype;

	public String getSuffix() {
		return suffix;
	}

	public String getFiletype() {
		return filetype;
	}

}
