/*
 * Table of UserEntry rows, with the schema taken from the type argument.
 */
package com.garrora.daily.data.table;

import com.garrora.daily.data.entry.UserEntry;

/***
 * @Description 用户表
 */
public class UserTable extends DbTable<UserEntry> {

    protected UserTable() {
        super();
    }

}
