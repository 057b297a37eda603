/*
 * Stand-in for the LeanCloud IM and push service: the conversation a message arrived in
 * (a parameter type only).
 */
package com.avos.avoscloud.im.v2;

public class AVIMConversation {
}
