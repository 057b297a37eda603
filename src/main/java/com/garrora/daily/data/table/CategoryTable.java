/*
 * Table of CategoryEntry rows, whose schema DbTable builds from this type argument.
 */
package com.garrora.daily.data.table;

import com.garrora.daily.data.entry.CategoryEntry;

/***
 * @Description 分类表
 */
public class CategoryTable extends DbTable<CategoryEntry> {

    protected CategoryTable() {
        super();
    }

}
