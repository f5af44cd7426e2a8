/*
 * Holds the emotion service, its EmotionConfig and the join point in state slots 0 to 2, in the
 * order the constructor packs them; run casts each one back, calls the init body and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.frame.EmotionConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EmotionServiceImpl$AjcClosure1 extends AroundClosure {
    public EmotionServiceImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        EmotionServiceImpl.init$_aroundBody0((EmotionServiceImpl) this.state[0], (EmotionConfig) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
