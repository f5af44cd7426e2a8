/*
 * Declares a pass-through payload that offers getters only: sender, parameter, handle and type
 * values, plus a title, url and content.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 透传消息
 */
public interface IExternalPayload extends IMsgPayload {

    long getMsgFrom();

    String getMsgParam();

    String getMsgHandle();

    long getMsgType();

    String getTitle();

    String getUrl();

    String getContent();
}
