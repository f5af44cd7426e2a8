/*
 * Three watch modes, each carrying a byte code from 0 to 2.
 */
package org.meltara.zhaohu.godseye;

public enum WatchMode {

    Main((byte)0),

    Async((byte)1),

    Background((byte)2);

    private final byte value;

    private WatchMode(int value){
        this.value=(byte)value;
    }

    public int value(){
        return value;
    }

    /**
     * Codes other than 0 and 1, such as 5 or -1, all map to Background.
     */
    public static WatchMode valueOf(int value){
        switch (value){
            case 0:
                return Main;
            case 1:
                return Async;
            default:
                return Background;
        }
    }
}
