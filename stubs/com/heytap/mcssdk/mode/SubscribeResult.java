/*
 * Stand-in for an OPPO/HeyTap subscription entry (com.heytap.mcssdk.mode.SubscribeResult); callers
 * only receive lists of it.
 */
package com.heytap.mcssdk.mode;

public class SubscribeResult {
}
