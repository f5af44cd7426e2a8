/*
 * Pairs a receiver with its handle infos keyed by int.
 */
package org.meltara.zhaohu.godseye;

import android.util.SparseArray;

public class WatchingInfo {

	/**
	 * 包含多个分发信息，使用SparseArray快一点
	 */
	SparseArray<HandleInfo> handleMap=null;

	/**
	 * 接收者
	 */
	Object receiver=null;

}
