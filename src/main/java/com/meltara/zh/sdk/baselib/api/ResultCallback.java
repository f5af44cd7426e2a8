/*
 * Callback contract for asynchronous results: either success data, or an integer code with a
 * message. It also offers a shared no-op instance and OnlyOnce, which merges a fixed number of
 * callbacks into one outcome.
 */
package com.meltara.zh.sdk.baselib.api;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public interface ResultCallback<T> {

    void onSuccess(T obj);

    void onFailed(int code, String error);

    ResultCallback EMPTY_CALLBACK = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {

        }

        @Override
        public void onFailed(int code, String error) {

        }
    };


    /**
     * 等待 num 次回调：全部成功时回调 onAllSuccess，首次失败时回调 onAnyError，全部结束后回调 onOver
     */
    abstract class OnlyOnce<T> implements ResultCallback<T> {

        private AtomicBoolean hasCall = new AtomicBoolean(false);
        /**
         * Counts the callbacks still expected. Each onSuccess and each onFailed takes one off, and
         * onOver runs only when the count reaches exactly 0. Calls beyond num push it below 0 and
         * never fire onOver again.
         */
        private AtomicInteger callNum;

        protected OnlyOnce(int num) {
            this.callNum = new AtomicInteger(num);
        }

        @Override
        public void onSuccess(T obj) {
            if (decCallNum() == 0) {
                // With num 3, if the second call failed, the third success brings the count to 0.
                // hasCall is already set at that point, so only onOver runs.
                if (hasCall.compareAndSet(false, true)) {
                    onAllSuccess();
                }

                onOver();
            }
        }

        @Override
        public void onFailed(int code, String error) {
            if (hasCall.compareAndSet(false, true)) {
                onAnyError(code, error);
            }

            if (decCallNum() == 0) {
                onOver();
            }
        }

        private int decCallNum() {
            return callNum.decrementAndGet();
        }

        public void onAllSuccess() {
        }

        public void onAnyError(int code, String error) {
        }

        public void onOver() {
        }
    }

}
