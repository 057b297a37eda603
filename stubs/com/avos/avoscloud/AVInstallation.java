/*
 * Stand-in for the LeanCloud IM and push service: this device's installation record.
 * Plain stand-in: saveInBackground saves nothing.
 */
package com.avos.avoscloud;

public class AVInstallation {
	private static final AVInstallation current = new AVInstallation();

	public static AVInstallation getCurrentInstallation() {
		return current;
	}

	public void saveInBackground() {
	}
}
