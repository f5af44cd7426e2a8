/*
 * Records actions as pooled ActionNodes in a ring where actions is the newest node and its next()
 * is the oldest.
 */
package org.meltara.zhaohu.godseye;

/**
 * 单个监控的环形事件链表
 */
class PossessedProxy implements _Proxy {

	private ActionNode actions =null;

	PossessedProxy(){}

	@Override
	public void onAction(int actionId, Object[] data) {
		ActionNode node=ActionNode.obtain();
		node.actionId=actionId;
		node.data=data;

		if(actions !=null){
			//将新 Action 插入到尾部
			ActionNode nextHead=actions.next();
			node.append(nextHead);
			actions.append(node);
			actions=node;
		}else {
			actions = node;
			node.append(node);
		}
	}

	ActionNode getAndClearActions(){

		if(actions ==null){
			return null;
		}

		ActionNode head = actions.next();
		ActionNode tail=actions;
		actions =null;

		// Cutting the ring after the tail hands back a chain from oldest to newest ending in null.
		tail.append(null);

		return head;
	}

}
