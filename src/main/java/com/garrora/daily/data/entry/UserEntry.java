/*
 * Maps the user table with columns uid, avatar and nickname. The long uid is the primary key, so
 * it is created as INTEGER PRIMARY KEY.
 */
package com.garrora.daily.data.entry;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

/**
 * 用户表<br/>
 */
@Table("user")
public class UserEntry {

	/** 字段name **/
	public static final String UID = "uid";
	public static final String AVATAR = "avatar";
	public static final String NICKNAME = "nickname";
	
	/** 主键，用户的ID**/
	@Column(value = UID, primaryKey=true)
	public long uid;
	@Column(AVATAR)
	public String avatar;
	@Column(NICKNAME)
	public String nickname;

}
