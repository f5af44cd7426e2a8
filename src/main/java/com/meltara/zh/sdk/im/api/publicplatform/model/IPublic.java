/*
 * Public account as a message actor, adding description and introduction, follow, receive and
 * do-not-disturb states, flags for which switches may be shown, and settings for folding,
 * forwarding control, message time limit, welcome, history, system top and secret.
 */
package com.meltara.zh.sdk.im.api.publicplatform.model;

import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;

public interface IPublic extends IMsgActor {
    String getDescription();

    String getIntroduction();

    boolean isFollowed();

    /**
     * @return , 是否可以展示接收开关
     */
    boolean isReceiveMsgShown();

    /**
     *
     * @return , 是否可以展示免打扰
     */
    boolean isDNDShown();

    boolean isReceiveMsg();

    boolean isDND();

    boolean isFollowShown();

    boolean isFold();

    boolean isForwardControl();

    PublicMsgTimeLimitDef getMsgTimeLimit();

    boolean isWelcome();

    boolean isShowHistory();

    boolean isSystemTop();

    boolean isSecret();

}
