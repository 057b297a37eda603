/*
 * Callback interface whose one method receives an arbitrary object to handle.
 */
package com.garrora.daily.widget.interf;

/**
 * listview与Adapter交互
 *
 */
public interface AdapterCallback {
    public abstract void dealByActivity(Object obj);
}
