package org.meltara.zhaohu.godseye;

/**
 * 代表光神经节点
 */
public interface OpticNerve {
	/**
	 * 转发事件
	 * @param mayEmitter 可能发射事件的类型
	 */
	void transActions(Class<?> mayEmitter, Object id, ActionNode action);
}
