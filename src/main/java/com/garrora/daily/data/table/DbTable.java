/*
 * Base for the concrete tables: the constructor reads the entry class from the subclass's generic
 * superclass and wraps it in an EntrySchema, which later creates or drops the table on a given
 * database.
 */
package com.garrora.daily.data.table;

import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.exception.QBDatabaseException;
import com.garrora.daily.data.kit.EntrySchema;
import com.garrora.daily.data.kit.TableProcess;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/***
 * @Description 数据库表对象
 */
public class DbTable<T> implements TableProcess {
    protected EntrySchema mSchema;

    @SuppressWarnings("unchecked")
	protected DbTable() {
        Class<T> entityClass = null;
        // This needs a subclass that names its type argument, as UserTable extends
        // DbTable<UserEntry>, because a plain DbTable has a non-parameterized superclass and
        // entityClass stays null.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        mSchema = new EntrySchema(entityClass);
    }

    @Override
    public void create(SQLiteDatabase db) throws QBDatabaseException {
        if ( mSchema == null) {
            throw new QBDatabaseException("Should new mSchema before create table!");
        }
        mSchema.createTable(db);
    }
    @Override
    public void drop(SQLiteDatabase db) throws QBDatabaseException {
        if ( mSchema == null) {
            throw new QBDatabaseException("Should new mSchema before drop table!");
        }
        mSchema.dropTable(db);
    }
}
