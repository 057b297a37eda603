/*
 * Runtime-retained annotation on a class that gives the database table name it maps to, readable
 * through reflection.
 */
package com.garrora.daily.data.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {

	/**
	 * 表名
	 */
	String value();
}
