/*
 * Builds SQLite DDL from an entity class by reflection. The constructor reads the class's @Table
 * name and turns each public @Column field into a TableColumn, mapping the Java type to one of the
 * TYPE_* codes. A field with any other type throws. Primary-key columns are also collected
 * separately. createTable then emits CREATE TABLE IF NOT EXISTS plus one CREATE INDEX for each
 * indexed column, and dropTable emits DROP TABLE IF EXISTS. Because both statements use IF [NOT]
 * EXISTS, each can be repeated.
 */
package com.garrora.daily.data.kit;

import android.database.sqlite.SQLiteDatabase;

import com.garrora.daily.data.annotation.Column;
import com.garrora.daily.data.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Table info 
 */
public class EntrySchema {
	
	/**
	 * These are format templates, and buildCreateSQL fills them with String.format to produce the
	 * table head, each column, an optional table-level key, and the closing parenthesis.
	 */
	private static final String CREATE_TABLE_HEAD = "CREATE TABLE IF NOT EXISTS `%s` ( ";
	
	private static final String CREATE_TABLE_COLUMN = "`%s` %s";
	
	private static final String CREATE_TABLE_PRIMARY_KEY = " PRIMARY KEY (%s) ";
	
	private static final String CREATE_TABLE_END = " );";
	
	/**
	 * Each TYPE_* value is used as an index into COLUMN_TYPES, so the order of these constants
	 * must match that array. For example, TYPE_FLOAT, which is 5, selects "REAL".
	 */
	public static final int TYPE_STRING = 0;
	
	public static final int TYPE_BOOLEAN = 1;
	
	public static final int TYPE_SHORT = 2;
	
	public static final int TYPE_INT = 3;
	
	public static final int TYPE_LONG = 4;
	
	public static final int TYPE_FLOAT = 5;
	
	public static final int TYPE_DOUBLE = 6;
	
	public static final int TYPE_BLOB = 7;
	
	/**
	 * Suggested column types for some commonly used Java types:
	 * 
	 * <pre>
	 * Java Type         SQLite3 Type
	 * =================================
	 * String            TEXT
	 * boolean           INTEGER (*)
	 * short             INTEGER
	 * int               INTEGER
	 * long              INTEGER
	 * float             REAL
	 * double            REAL
	 * byte[]            NONE
	 * </pre>
	 */
	public static final String[] COLUMN_TYPES = {
		"TEXT", 
		"INTEGER", 
		"INTEGER", 
		"INTEGER", 
		"INTEGER", 
		"REAL",
		"REAL", 
		"NONE",
		};
	
	private String mTableName;
	
	/**
	 * Holds every annotated column. mPkColumns holds the subset marked primaryKey, and its size
	 * decides between an inline key and a table-level key.
	 */
	private List<TableColumn> mTableColumns;
	
	private List<TableColumn> mPkColumns;
	
	public EntrySchema(Class<?> clazz) {
		// The order of these two calls does not matter, because each one reads the class
		// independently. Both must run before any build method is used.
		initTable(clazz);
		initColumn(clazz);
	}
	
	public String getTableName() {
		return mTableName;
	}
	
	public List<TableColumn> getTableColumns() {
		return mTableColumns;
	}
	
	public void createTable(SQLiteDatabase db) {
		// This returns without executing anything when no table name was read. The CREATE TABLE
		// statement is run before the index statements, because an index needs its table to exist.
		if (mTableName != null) {
			String createSQL = buildCreateSQL();
			db.execSQL(createSQL);
			for (TableColumn column : mTableColumns) {
				if (column.index) {
					String indexSQL = buildIndexSQL(column.name);
					db.execSQL(indexSQL);
				}
			}
		}
	}
	
	public void dropTable(SQLiteDatabase db) {
		// Dropping a table in SQLite also drops its indexes, so no separate index cleanup is
		// needed here.
		String dropSQL = buildDropTableSQL();
		db.execSQL(dropSQL);
	}
	
	@SuppressWarnings("ConstantConditions")
	private void initTable(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// A Java assert runs only when assertions are enabled. When they are disabled, the null
		// check is skipped and table.value() is called directly.
		assert table != null;
		mTableName = table.value();
	}

	private void initColumn(Class<?> clazz) {
		mTableColumns = new ArrayList<TableColumn>();
		mPkColumns = new ArrayList<TableColumn>();
		// getFields returns only public fields, including inherited ones. Fields without @Column
		// are skipped, and columns are emitted in the order getFields returns them.
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				Class<?> type = field.getType();
				int dataType;
				if (type == String.class) {
					dataType = TYPE_STRING;
				} else if (type == Boolean.TYPE) {
					dataType = TYPE_BOOLEAN;
				} else if (type == Short.TYPE) {
					dataType = TYPE_SHORT;
				} else if (type == Integer.TYPE) {
					dataType = TYPE_INT;
				} else if (type == Long.TYPE) {
					dataType = TYPE_LONG;
				} else if (type == Float.TYPE) {
					dataType = TYPE_FLOAT;
				} else if (type == Double.TYPE) {
					dataType = TYPE_DOUBLE;
				} else if (type == byte[].class) {
					dataType = TYPE_BLOB;
				} else {
					// Only these eight exact types are accepted. A boxed type such as Integer, or
					// any other class, stops schema construction with an exception.
					throw new IllegalArgumentException("Unsupported field type for column: "+ type.getName());
				}
				TableColumn tableColumn = new TableColumn(column.value(), dataType,
						column.index(), column.primaryKey(), 
						column.autoincrement(), column.unique(), column.notNull());
				mTableColumns.add(tableColumn);
				if (column.primaryKey()) {
					mPkColumns.add(tableColumn);
				}
			}
		}
	}

	private String buildCreateSQL() {
		//columns data
		int count = mTableColumns.size();
		//multi key
		boolean multiPk = mPkColumns.size() > 1;
		//build create sql
		StringBuilder sb = new StringBuilder();
		String column_sql = null;
		//append table name
		sb.append(String.format(CREATE_TABLE_HEAD, mTableName));
		//append columns
		for(int i = 0; i < count; i++) {
			TableColumn column = mTableColumns.get(i);
			column_sql = String.format(CREATE_TABLE_COLUMN, 
					column.name, COLUMN_TYPES[column.type]);
			// The clauses follow a fixed order: PRIMARY KEY, AUTOINCREMENT, NOT NULL, UNIQUE. When
			// there is more than one key column, PRIMARY KEY and AUTOINCREMENT are left out here.
			// For example, UserEntry produces "`uid` INTEGER PRIMARY KEY".
			sb.append(column_sql)
			.append(multiPk ? "" : column.key ? " PRIMARY KEY" : "")
			.append(multiPk ? "" : column.auto ? " AUTOINCREMENT" : "")
			.append(column.nn ? " NOT NULL" : "")
			.append(column.unique ? " UNIQUE" : "");
			// A separator is placed between columns but not after the last one, so the table-level
			// key below must supply its own leading comma.
			if (i != count-1) {
				sb.append(", ");
			}
		}
		//append multi key
		if (multiPk) {
			// For CollectionEntry this appends ", PRIMARY KEY (`drid`, `uid`)", with the columns
			// in the order they were collected.
			sb.append(", ").append(String.format(CREATE_TABLE_PRIMARY_KEY, concat(mPkColumns)));
		}
		//append sql end
		sb.append(CREATE_TABLE_END);
		return sb.toString();
	}
	
	private String buildIndexSQL(String column) {
		StringBuilder sb = new StringBuilder();
		// The index is named table_index_column. For example, the article table's enable_time
		// column gets article_index_enable_time, and IF NOT EXISTS makes repeated creation
		// harmless.
		sb.append("CREATE INDEX IF NOT EXISTS ").append(mTableName)
		.append("_index_").append(column).append(" ON ").append(mTableName)
		.append(" ( ").append(column).append(" );");
		return sb.toString();
	}
	
	private String buildDropTableSQL() {
		return "DROP TABLE IF EXISTS " + mTableName + ";";
	}
	
	/**
	 * Joins the column names as backtick-quoted, comma-separated identifiers, for example "`drid`,
	 * `uid`". An empty list yields an empty string.
	 */
	private String concat(List<TableColumn> columns) {
		StringBuilder sb = new StringBuilder();
		int size = columns.size();
		for(int i = 0; i < size; i++) {
			sb.append("`")
			.append(columns.get(i).name)
			.append("`");
			if (i != size - 1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
	
	protected static final class TableColumn {

		public final String name;

		public final int type;

		public final boolean index;

		public final boolean key;
		
		public final boolean auto;
		
		public final boolean unique;
		
		public final boolean nn;
		
		public TableColumn(String name, int type, boolean index, boolean key,
				boolean auto, boolean unique, boolean nn) {
			super();
			// Column names are stored in lower case, so the CREATE, key and index statements all
			// use the lowercased name.
			this.name = name.toLowerCase();
			this.type = type;
			this.index = index;
			this.key = key;
			this.auto = auto;
			this.unique = unique;
			this.nn = nn;
		}
		
	}
}
