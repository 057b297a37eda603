/*
 * Stand-in for the ShareSDK sign-in/share service: the error reported when the QQ client app is
 * not installed (a test may hand it to Platform.setStandInFailure).
 */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
}
