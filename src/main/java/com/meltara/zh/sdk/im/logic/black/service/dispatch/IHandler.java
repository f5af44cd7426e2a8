/*
 * Empty marker type that bounds what ServiceRouter can register and return.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

public interface IHandler {
}
