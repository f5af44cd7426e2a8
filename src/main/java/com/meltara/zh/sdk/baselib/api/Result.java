package com.meltara.zh.sdk.baselib.api;

/**
 * Outcome holding a status code, an optional description and an optional payload.
 */
public interface Result<T> {

	/**
	 * @return 0:成功; others:错误编码
	 */
	int code();

	/**
	 * 附加说明
	 *
	 * @return 可有描述、也可无
	 */
	String description();

	/**
	 * @return {@code boolean true/false}: 成功/失败
	 */
	boolean isSuc();

	/**
	 * 数据结果
	 *
	 * @return Object
	 */
	T result();
}
