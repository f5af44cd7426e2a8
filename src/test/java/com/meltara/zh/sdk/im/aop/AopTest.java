/*
 * Tests two checks that run ahead of the code they guard. One validates an incoming text request
 * before MsgParser builds a message from it. The other refuses manager calls when no user is
 * logged in or the login status is wrong. parse feeds a CinRequest to MsgParser and expects
 * exactly one Msg back. text builds a request with two headers and an optional body. The second
 * test registers a proxy SystemService through BlackSide and reads each refusal from a callback or
 * from a returned Result.
 */
package com.meltara.zh.sdk.im.aop;

import static org.junit.Assert.assertEquals;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.framework.BlackSide;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.white.FriendManagerImpl;
import com.meltara.zh.sdk.im.logic.white.UserManagerImpl;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;
import com.meltara.zh.sdk.im.protocol.message.model.TextDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The advice of CinAspect (hand-woven into TextDetail) and of LoginAuthAspect (woven by the build).
 */
@RunWith(RobolectricTestRunner.class)
public class AopTest {

    private static Msg parse(CinRequest request) throws Exception {
        List<Msg> got = new ArrayList<>();
        // MsgParser hands each parsed message to the consumer; the size check makes one request
        // yield exactly one message.
        MsgParser.parse(request, got::add);
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static CinRequest text(String body) {
        // Headers 1 and 5 are added, the second with a fresh id from CinHelper.getUUID; the body
        // is added only when one is given, so text(null) yields a request with no body.
        CinRequest request = new CinRequest((byte) 2);
        request.addHeader(new CinHeader((byte) 1, 100000001L));
        request.addHeader(new CinHeader((byte) 5, CinHelper.getUUID()));
        if (body != null) {
            request.addBody(new CinBody(body));
        }
        return request;
    }

    @Test
    public void textMessageCheckedBeforeParsing() throws Exception {
        Msg ok = parse(text("hello"));
        assertEquals("hello", ((TextDetail) ok.detail).content);

        // Without body 0 the TEXT rule refuses it: it is handed on as a format-error message.
        Msg refused = parse(text(null));
        // A refused request still comes out as one Msg, but with a CustomDetail of subType 1 and
        // fixed content instead of a TextDetail.
        CustomDetail detail = (CustomDetail) refused.detail;
        assertEquals(1, detail.subType);
        assertEquals("消息格式错误", detail.content);
    }

    @Test
    public void loggedOutCallsRefusedByTheWovenAdvice() throws Exception {
        // The IM side with no login user and status UN_CONNECT.
        SystemService system = (SystemService) Proxy.newProxyInstance(SystemService.class.getClassLoader(),
                new Class[]{SystemService.class}, (proxy, method, args) -> {
                    // Only the two lookups the checks make are answered: the user lookup returns
                    // an error result, and the status is UN_CONNECT. Any other method throws, so a
                    // call that got past a check into the service would fail the test.
                    switch (method.getName()) {
                        case "getLoginZHUser":
                            return new ZHResult<>(206001, "获取登录用户信息失败");
                        case "getLoginStatus":
                            return new ZHResult<>(LoginStatus.UN_CONNECT);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        List<String> heard = new ArrayList<>();
        ResultCallback<Object> callback = new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                heard.add("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                heard.add(code + " " + msg);
            }
        };
        // BlackSide registers the proxy, and its close puts back the client state that was there
        // before.
        try (BlackSide ignored = new BlackSide(RuntimeEnvironment.getApplication()).register(SystemService.class, system)) {
            // Unwoven, the empty list would be answered 205011, and the friend sync would throw.
            new UserManagerImpl().fetchUserInfos(new ArrayList<>(), (ResultCallback) callback);
            new FriendManagerImpl().syncFriendListFromServer((ResultCallback) callback);
            // fetchFriendInfo returns a Result rather than calling back, so its refusal is read
            // from code and description.
            Result<?> sync = new FriendManagerImpl().fetchFriendInfo(0);

            // Exactly two callback entries: each callback call was refused once, and onSuccess was
            // never heard.
            assertEquals(2, heard.size());
            assertEquals("-1 非法接口调用:fetchUserInfos,不存在登录用户", heard.get(0));
            // The user check refused fetchUserInfos and fetchFriendInfo, while the status check
            // refused syncFriendListFromServer, naming CONNECT_SUCCESS as the one allowed status.
            assertEquals("-1 非法接口调用:syncFriendListFromServer,登录状态必须处于：CONNECT_SUCCESS 其中之一；", heard.get(1));
            assertEquals(-1, sync.code());
            assertEquals("非法接口调用:fetchFriendInfo,不存在登录用户", sync.description());
        }
    }
}
