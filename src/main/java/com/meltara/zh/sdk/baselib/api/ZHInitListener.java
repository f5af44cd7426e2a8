/*
 * Callback for initialization, with a success code and numbered error codes. OnlyOnce merges a
 * fixed number of initialization steps into one outcome.
 */
package com.meltara.zh.sdk.baselib.api;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public interface ZHInitListener {
    int CODE_SUCCESS = 0;

    int CODE_ILLEGAL_ARGUMENTS = 1000;
    int CODE_INVALID_CALL = 1001;

    int CODE_WHITE_FAILED = 2000;
    int CODE_BLACK_FAILED = 3000;

    void onSuccess();

    void onError(int errCode, String errStr);

    abstract class OnlyOnce implements ZHInitListener {

        private AtomicBoolean hasCall = new AtomicBoolean(false);
        private AtomicInteger callNum;

        protected OnlyOnce(int num) {
            this.callNum = new AtomicInteger(num);
        }

        @Override
        public void onSuccess() {
            if (decCallNum() == 0 && hasCall.compareAndSet(false, true)) {
                onAllSuccess();
            }
        }

        /**
         * Unlike onSuccess, this does not lower the counter, and there is no onOver. With num 2,
         * one error and then one success leave the count at 1, and onAllSuccess never runs because
         * hasCall is already set.
         */
        @Override
        public void onError(int code, String error) {
            if (hasCall.compareAndSet(false, true)) {
                onAnyError(code, error);
            }
        }

        private int decCallNum() {
            return callNum.decrementAndGet();
        }

        public abstract void onAllSuccess();

        public abstract void onAnyError(int errCode, String errStr);
    }
}
