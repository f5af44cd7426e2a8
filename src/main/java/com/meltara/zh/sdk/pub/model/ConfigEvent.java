/*
 * Empty Parcelable event announcing that server config has been stored; being Parcelable lets it
 * travel as the soul in an ActionNode across processes.
 */
package com.meltara.zh.sdk.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务端配置更新事件，配置写入本地存储后由ConfigManagerImpl发布
 */
public class ConfigEvent implements Parcelable {

    public ConfigEvent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The event carries no data; only its type crosses the process boundary.
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ConfigEvent> CREATOR = new Parcelable.Creator<ConfigEvent>() {
        @Override
        public ConfigEvent createFromParcel(Parcel source) {
            // Nothing was written, so each read simply builds a fresh instance.
            return new ConfigEvent();
        }

        @Override
        public ConfigEvent[] newArray(int size) {
            return new ConfigEvent[size];
        }
    };
}
