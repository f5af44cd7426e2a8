/*
 * Folds both outcomes into one onResult hook: success passes code 0 and the data, failure passes
 * the code and the error text.
 */
package com.meltara.zh.sdk.baselib.api;

public abstract class SimpleCallback<T> implements ResultCallback<T> {

    @Override
    public void onSuccess(T data) {
        onResult(0, data);
    }

    @Override
    public void onFailed(int code, String error) {
        onResult(code, error);
    }

    protected void onResult(int code, Object result) {

    }
}
