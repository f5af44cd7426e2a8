/*
 * Each side is an IBillEntity with its own text, color, link and click data.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

/**
 * 账单通知收支区域的一行：左右两段文本
 */
public interface IBillEntityPair {

    IBillEntity getLeft();

    IBillEntity getRight();
}
