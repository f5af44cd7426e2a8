/*
 * Stand-in for the HMS push token result (com.huawei.hms.support.api.push.TokenResult); callers
 * only print it.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
}
