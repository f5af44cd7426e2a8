/*
 * Runs one login and logout cycle through SystemManager against the test server. Any connection
 * already up is logged out first. A new user is then added on the server and logged in with that
 * user's openId and key. A status observer prints each login status change from that login to the
 * final logout and is cleared at the end. After login the code waits for CONNECT_SUCCESS and
 * prints the status, the logged-in user, the server time and the user's profile. It then logs out
 * and waits for OFFLINE_SELF. SdkHost.call hands back an array whose first element is read as the
 * result code and whose second as the value or message; print turns such an array into one line.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ILoginEvent;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.UUID;

import zhserver.State;
import zhserver.ZhServer;

/**
 * SystemManager as an app uses it: logs in as one user with a LoginInfo, prints the login status
 * as it changes, the logged-in user and their profile, then logs out.
 */
final class SystemSteps {

    private SystemSteps() {
    }

    static void run(ZhServer server) throws Exception {
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        // Logging out an earlier connection first means the login below starts from a disconnected
        // state.
        if (system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS) {
            SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000);
        }
        // The account the app's own backend would have: an openId and its sign key.
        String openId = UUID.randomUUID().toString().replace("-", "");
        State.User amy = server.state().addUser(openId, "amy-key", "Amy");

        Observation<ILoginEvent> statuses = system.observeLoginStatusChange();
        statuses.setObserver(e -> System.out.println("system: observeLoginStatusChange -> " + e.getLoginStatus()));
        // The key sent is the bytes of the same string the user was registered with on the server.
        print("login(Amy)", SdkHost.call(cb -> system.login(new LoginInfo(openId, "amy-key".getBytes(), "example"), (ResultCallback) cb), 30000));
        SdkHost.idleUntil(() -> system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS, 10000);
        System.out.println("system: getLoginStatus -> " + system.getLoginStatus().result());
        IUser me = system.getLoginUser().result();
        System.out.println("system: getLoginUser -> " + (me == null ? "none" : me.getId()));
        System.out.println("system: getServerTime -> " + system.getServerTime().result());

        // fetchUserInfo is reached through UserManager, not SystemManager, and its answer is read
        // from the same code-then-value array.
        Object[] profile = SdkHost.call(cb -> ZHOpenSDK.getManager(UserManager.class).fetchUserInfo(amy.id, (ResultCallback) cb), 20000);
        // A code of 0 means the second element holds the IUser; any other code goes to print,
        // which shows the code and message.
        if (Integer.valueOf(0).equals(profile[0])) {
            IUser user = (IUser) profile[1];
            System.out.println("system: fetchUserInfo(" + amy.id + ") -> " + user.getName() + ", openId " + user.getOpenId());
        } else {
            print("fetchUserInfo(" + amy.id + ")", profile);
        }

        print("logout", SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000));
        SdkHost.idleUntil(() -> system.getLoginStatus().result() == LoginStatus.OFFLINE_SELF, 5000);
        System.out.println("system: getLoginStatus -> " + system.getLoginStatus().result());
        statuses.setObserver(null);
    }

    private static void print(String step, Object[] out) {
        // A first element of 0 prints ok, a null first element prints no answer, and anything else
        // prints error with both elements.
        System.out.println("system: " + step + " -> " + (Integer.valueOf(0).equals(out[0]) ? "ok"
                : out[0] == null ? "no answer" : "error " + out[0] + " " + out[1]));
    }
}
