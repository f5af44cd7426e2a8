/*
 * Proxy that drops every action and never has any to return.
 */
package org.meltara.zhaohu.godseye;

/**
 * 未被任何主体监控的 Soul 关联的简单代理
 */
class WatchedProxy implements _Proxy {

	WatchedProxy(){}

	@Override
	public void onAction(int actionId, Object[] data) {
	}

	ActionNode getAndClearActions(){
		return null ;
	}

}
