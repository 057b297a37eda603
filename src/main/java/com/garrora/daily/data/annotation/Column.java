/*
 * Runtime-retained field annotation naming a database column and its constraints: primary key,
 * autoincrement, index, NOT NULL and UNIQUE. All default to false, so only the name is required,
 * and reflection can read it.
 */
package com.garrora.daily.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {

	/**
	 * 列名
	 */
	String value();

	/**
	 * 列是否为主键(primary key)
	 */
	boolean primaryKey() default false;

	/**
	 * 主键值是否自动递增(autoincrement)
	 */
	boolean autoincrement() default false;

	/**
	 * 列是否使用单独一个索引(index)
	 */
	boolean index() default false;

	/**
	 * 列是否不能为NULL(NOT NULL)
	 */
	boolean notNull() default false;

	/**
	 * 列值是否唯一(UNIQUE)
	 */
	boolean unique() default false;
}
