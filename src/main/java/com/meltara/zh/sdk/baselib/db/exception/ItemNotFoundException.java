package com.meltara.zh.sdk.baselib.db.exception;

/**
 * 抛出此异常，说明要读取的配置项不存在（或其值为空）
 */
public class ItemNotFoundException extends Exception {

    /**
     * Checked, so every getter without a default value makes its caller handle a missing key.
     */
    public ItemNotFoundException(String message) {
        super(message);
    }

}
