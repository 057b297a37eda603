/*
 * Enumerates two named share themes, CLASSIC and SKYBLUE, for callers to choose.
 */
package com.garrora.daily.share;

public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE;
}
