/*
 * Table of ArticleEntry rows, whose schema DbTable builds from this type argument.
 */
package com.garrora.daily.data.table;

import com.garrora.daily.data.entry.ArticleEntry;

/***
 * @Description 文章表
 */
public class ArticleTable extends DbTable<ArticleEntry> {

    protected ArticleTable() {
        super();
    }
}
