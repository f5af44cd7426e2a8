/*
 * Stand-in for the vivo push action callback (com.vivo.push.IPushActionListener); state 0 means
 * the action succeeded.
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
