/*
 * Exposes a bill notification payload as text entities grouped by display area: title, summary,
 * hyperlinks, banner, highlights, income and expense pairs, remarks and function buttons, plus the
 * template type, display style and send time.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.util.List;

/**
 * 账单通知消息
 */
public interface IBillPayload extends IMsgPayload {

    /**
     * @return 超链区域列表
     */
    List<IBillEntity> getHyperLinks();

    /**
     * @return 自由展示区域列表
     */
    List<IBillEntity> getBanner();

    /**
     * @return 功能按钮列表，详情入口（若有）在首位
     */
    List<IBillEntity> getFuncBtnList();

    IBillEntity getSummary();

    IBillEntity getTitle();

    String getDescription();

    /**
     * The send time is returned as a String, not as a long timestamp.
     */
    String getSendTime();

    int getTemplateType();

    /**
     * @return 内容url
     */
    String getNotifyUrl();

    /**
     * @return 查看详情链接
     */
    IBillEntity getLinkDetail();

    /**
     * @return 重点展示区域
     */
    List<IBillEntity> getHighLightList();

    /**
     * @return 收支展示区域
     */
    List<IBillEntityPair> getBillEntityPairList();

    /**
     * @return 备注区域
     */
    List<IBillEntity> getRemarkList();

    String getDisplayStyle();
}
