/*
 * Stand-in for HMSAgent's token callback (com.huawei.android.hms.agent.push.handler
 * .GetTokenHandler): the return code of a token request and its result.
 */
package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface GetTokenHandler {

    void onResult(int rtnCode, TokenResult tokenResult);
}
