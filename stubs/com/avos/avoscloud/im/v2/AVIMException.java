/*
 * Stand-in for the LeanCloud IM and push service: the error an IM call reports
 * (the stand-in never reports one).
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
}
