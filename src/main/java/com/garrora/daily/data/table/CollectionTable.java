/*
 * Table of CollectionEntry rows, whose schema DbTable builds from this type argument.
 */
package com.garrora.daily.data.table;

import com.garrora.daily.data.entry.CollectionEntry;

/***
 * @Description 收藏相关
 */
public class CollectionTable extends DbTable<CollectionEntry> {

    protected CollectionTable() {
        super();
    }

}
