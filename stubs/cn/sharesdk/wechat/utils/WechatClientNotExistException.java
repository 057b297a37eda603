/*
 * Stand-in for the ShareSDK sign-in/share service: the error reported when the Wechat client app
 * is not installed (a test hands it to Platform.setStandInFailure).
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
