/*
 * Stand-in for the Umeng app update service: the answer to an update check (the stand-in's
 * answer never has an update).
 */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
}
