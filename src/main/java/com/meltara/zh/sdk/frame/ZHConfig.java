/*
 * Top-level SDK configuration that nests the notification, push, emotion and function settings and
 * stores the whole tree in one Record under keys 0 to 7, with each sub-config as a child record.
 * SystemConfig.init reads channel, environment, storageRootPath and isLogged from it. locProvider
 * is transient and writeTo skips it, so it is dropped by both Java serialization and the record.
 */
package com.meltara.zh.sdk.frame;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.io.Serializable;

public class ZHConfig implements Serializable, Record.Recordable {
    public String channel; // 渠道号
    public ZHEnvironment environment = ZHEnvironment.ST; // 环境
    public NotificationConfig notifyConfig; // 通知配置
    public PushConfig pushConfig; // 推送配置
    public EmotionConfig emotionConfig; // 表情配置
    public FunctionConfig functionProfile = new FunctionConfig();
    public String storageRootPath; // 沙盒文件目录
    public boolean isLogged = false; // 主APP是否登录

    public transient Class<? extends LocationProvider> locProvider;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, channel);
        // A null environment is written as ST's value, matching the field's initial value, so key
        // 1 is always filled.
        writer.putByte(1, (environment == null ? ZHEnvironment.ST : environment).value());
        writer.putRecord(2, notifyConfig);
        writer.putRecord(3, pushConfig);
        writer.putRecord(4, emotionConfig);
        writer.putRecord(5, functionProfile);
        writer.putStr(6, storageRootPath);
        writer.putByte(7, (byte) (isLogged ? 1 : 0));
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        channel = reader.getStr(0);
        environment = ZHEnvironment.typeOfValue(reader.getByte(1, (byte) 0));

        // An existing sub-config is reused and filled in place. A new one is created only when the
        // child record exists, so a missing child leaves the field untouched and possibly null.
        Record.RecordReader recordNotifyConfig = reader.getRecord(2);
        if (recordNotifyConfig != null) {
            if (notifyConfig == null) {
                notifyConfig = new NotificationConfig();
            }
            notifyConfig.readFrom(recordNotifyConfig);
        }
        Record.RecordReader recordPushConfig = reader.getRecord(3);
        if (recordPushConfig != null) {
            if (pushConfig == null) {
                pushConfig = new PushConfig();
            }
            pushConfig.readFrom(recordPushConfig);
        }

        Record.RecordReader recordEmotionConfig = reader.getRecord(4);
        if (recordEmotionConfig != null) {
            if (emotionConfig == null) {
                emotionConfig = new EmotionConfig();
            }
            emotionConfig.readFrom(recordEmotionConfig);
        }
        Record.RecordReader recordFunctionProfile = reader.getRecord(5);
        if (recordFunctionProfile != null) {
            // functionProfile is created with the object, so it is read into directly without the
            // null check the other sub-configs need.
            functionProfile.readFrom(recordFunctionProfile);
        }
        storageRootPath = reader.getStr(6);

        isLogged = reader.getByte(7, (byte) 0) == 1;
        return false;
    }
}
