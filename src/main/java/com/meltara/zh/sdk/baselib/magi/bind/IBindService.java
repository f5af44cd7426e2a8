/*
 * Declares bind, which takes two objects and returns an IBinding handle.
 */
package com.meltara.zh.sdk.baselib.magi.bind;

public interface IBindService {
    IBinding bind(Object obj, Object obj2);
}
