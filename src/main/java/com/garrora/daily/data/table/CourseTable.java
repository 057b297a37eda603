/*
 * Table of CourseEntry rows, with the schema taken from the type argument.
 */
package com.garrora.daily.data.table;

import com.garrora.daily.data.entry.CourseEntry;

/***
 * @Description 栏目表
 */
public class CourseTable extends DbTable<CourseEntry> {

    protected CourseTable() {
        super();
    }

}
