/*
 * Stand-in for a Meizu push status message (com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus);
 * callers only receive it and read nothing from it.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
