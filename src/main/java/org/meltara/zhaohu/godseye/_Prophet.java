package org.meltara.zhaohu.godseye;

/**
 * 对应用户生成的插件，实际用户生成的全局变量
 *
 */
public interface _Prophet {

    /**
     * 返回用户实现的 Actor 集合
     * @return 不能返回 null
     */
    public _Actor[] getActors();

}
