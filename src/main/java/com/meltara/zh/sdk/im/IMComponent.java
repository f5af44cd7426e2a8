/*
 * Plugs the IM module into the component lifecycle: onCreate hands context, config and the init
 * listener to ZHAppClient.initialize, and onStop reports success at once to a non-null listener
 * without doing further work.
 */
package com.meltara.zh.sdk.im;

import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.aop.ZHComponent;
import com.meltara.zh.sdk.frame.component.IComponent;
import com.meltara.zh.sdk.im.framework.ZHAppClient;

/**
 * @Description IM自定义组件生命周期-对外为接口组件
 */
@ZHComponent
public class IMComponent implements IComponent{
   @Override
   public void onCreate(Context appContext, ZHConfig config, ZHInitListener listener) {
      //IM初始化
      ZHAppClient.initialize(appContext, config, listener);
   }

   @Override
   public void onStop(ZHInitListener listener) {
      if(listener != null){ listener.onSuccess(); }
   }
}
