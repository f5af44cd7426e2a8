/*
 * Exposes the embedded library's kyKey string resource ID under this package.
 */
package com.meltara.zh.sdk.im;

public final class R$string {

	/**
	 * string资源ID，取自embedlibrary
	 */
	public static final int kyKey = org.meltara.embedlibrary.R.string.kyKey;
}
