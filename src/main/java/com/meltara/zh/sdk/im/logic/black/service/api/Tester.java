/*
 * Declares test hooks and supplies Impl, which exercises logging, the task maker, the parallel
 * client helper, callbacks and mock configuration. Several methods print or log their outcome
 * rather than return it; test returns 0 and test3 returns a new buffer.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.framework.ZHIMClient;
import com.meltara.zh.sdk.im.utils.CmpConf;

import java.util.List;
import java.util.concurrent.Callable;

public interface Tester {

    int test(List<String> list);

    void test2(ResultCallback<IUser> callback);

    byte[] test3(byte[] input);

    void test4(Callable<String> runnable);

    void test5();

    void testService();

    void testLog();

    void setMockCmp(String mockCmp);

    class Impl implements Tester {
        @Override
        public void testLog() {
            // Writes 100 error entries from a task submitted through ZhTaskMaker, then another 100
            // directly in this method, so both paths log the same error code and content.
            ZhTaskMaker.getInstance().submitDisposable(new ZhTaskMaker.Task() {
                @Override
                public Object work() {
                    for (int i = 0; i < 100; i++) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("111"));
                    }
                    return null;
                }

                // Failures of the submitted task are ignored.
                @Override
                public void onError(Exception e) {

                }
            }).execute();
            for (int i = 0; i < 100; i++) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("111"));
            }
        }

        @Override
        public void setMockCmp(String mockCmp) {
            CmpConf.setMock(mockCmp);
        }

        @Override
        public int test(List<String> list) {
            // remove is called on the list that getParallelAs returns; list.size() is printed
            // afterwards so both sizes can be compared. An empty input gives index -1, which
            // List.remove rejects with IndexOutOfBoundsException.
            List<String> parallelList = ZHIMClient.getParallelAs(list, List.class);
            System.out.println("============= : " + parallelList.size());
            String remove = parallelList.remove(parallelList.size() - 1);

            System.out.println("=================== : " + remove);
            System.out.println("====================== : " + list.size());
            return 0;
        }

        @Override
        public void test2(ResultCallback<IUser> callback) {
            // Always fails with code -2000 and a fixed message; this method never reports success.
            callback.onFailed(-2000, "dfjeifjeifjiejiejldksajlafjsdklje");
        }

        @Override
        public byte[] test3(byte[] input) {
            // A null input throws NullPointerException here. The result ignores the input and is a
            // new array of 1024*1024*10 = 10,485,760 bytes, all zero.
            Log.i("testTag", "test send:" + input.length);
            return new byte[1024 * 1024 * 10];
        }

        @Override
        public void test4(Callable<String> runnable) {

            // A null Callable is skipped; otherwise it runs on the calling thread, and any
            // exception it throws is printed, not rethrown.
            if (runnable != null) {
                try {
                    System.out.println(runnable.call());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void test5() {

        }

        @Override
        public void testService() {
            // Throws an unchecked exception on every call.
            throw new RuntimeException("我崩溃了");
        }
    }
}
