/*
 * Interface for clickable span data: an integer index, a string value and a background type.
 */
package com.garrora.daily.widget.span;

/**
 * 给点击span提供的bean，届时需要将其中元数据打包成字符串传给列表层直接查找某一个数据项，并修改数据项来驱动textview的刷新 也可以直接定位某一个数据项刷新某一个textview
 * 
 */
public interface SpanMeta {
	public abstract int getIndex();

	public abstract String getValue();

	public abstract int getBgType();
}
