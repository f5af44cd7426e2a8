/*
 * Handle with a single unbind method; EMPTY_BINDING is a shared instance whose unbind does
 * nothing.
 */
package com.meltara.zh.sdk.baselib.magi.bind;

public interface IBinding {
    public static final IBinding EMPTY_BINDING = new IBinding() {
        @Override
        public void unbind() {
        }
    };

    void unbind();
}
