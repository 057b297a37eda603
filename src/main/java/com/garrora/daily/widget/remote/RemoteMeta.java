/*
 * Interface exposing a remote resource's source string and its type tag.
 */
package com.garrora.daily.widget.remote;

/**
 * 远端资源的元数据，提供了资源的来源，tag
 */
public interface RemoteMeta {

	public abstract String getSource();

	public abstract String getTag();
}
