/*
 * Builds one error record and encodes it as protobuf wire bytes. ErrorLog.newBuilder returns a
 * Builder holding a single ErrorLog; its setters overwrite one field each and return the builder,
 * and build returns that same object without copying. toByteArray feeds the seventeen fields to
 * ProtoWriter as tags 1 to 17, time as int64 and every other field as a string. Tags 1 to 9 carry
 * the same fields, in the same order, as BusinessLogProto; the two formats diverge from tag 10 on.
 */
package com.meltara.zh.sdk.baselib.log.model;

/**
 * 错误日志（崩溃日志同样使用）的上传格式。
 *
 * Serialized in the protobuf wire format; the field numbers follow the order below.
 */
public final class ErrorLogProto {

    /**
     * Holder of the nested message type only; no instance is created.
     */
    private ErrorLogProto() {
    }

    public static final class ErrorLog {
        private String uuid = "";
        private String uniqueExtended = "";
        private String deviceId = "";
        /**
         * Encoded as int64 under tag 4; the unit is whatever the caller passes.
         */
        private long time = 0L;
        private String channel = "";
        private String openId = "";
        private String appVersion = "";
        private String sdkVersion = "";
        private String deviceType = "";
        /**
         * Tags 10 to 17 start here; level is a string, so a numeric level such as an ErrLevel
         * value has to be turned into text by the caller before setLevel.
         */
        private String errorLocation = "";
        private String errorCode = "";
        private String network = "";
        private String mobile = "";
        private String summary = "";
        private String stackTrace = "";
        private String serialNo = "";
        private String level = "";

        /**
         * Private: instances come only through newBuilder.
         */
        private ErrorLog() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Each tag number decides which field a reader assigns the value to, so reusing or
         * shifting one, for example moving level off 17, breaks decoding for existing readers.
         */
        public byte[] toByteArray() {
            return new ProtoWriter()
                    .writeString(1, uuid)
                    .writeString(2, uniqueExtended)
                    .writeString(3, deviceId)
                    .writeInt64(4, time)
                    .writeString(5, channel)
                    .writeString(6, openId)
                    .writeString(7, appVersion)
                    .writeString(8, sdkVersion)
                    .writeString(9, deviceType)
                    .writeString(10, errorLocation)
                    .writeString(11, errorCode)
                    .writeString(12, network)
                    .writeString(13, mobile)
                    .writeString(14, summary)
                    .writeString(15, stackTrace)
                    .writeString(16, serialNo)
                    .writeString(17, level)
                    .toByteArray();
        }

        public static final class Builder {
            /**
             * The one ErrorLog this builder fills; setters write into it directly, so calling a
             * setter after build changes the record already returned.
             */
            private final ErrorLog result = new ErrorLog();

            private Builder() {
            }

            public Builder setUuid(String value) {
                // Stores the result of ProtoWriter.checkNotNull, the same null handling every
                // string setter here uses.
                result.uuid = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setUniqueExtended(String value) {
                result.uniqueExtended = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setDeviceId(String value) {
                result.deviceId = ProtoWriter.checkNotNull(value);
                return this;
            }

            /**
             * A primitive, so no null check is needed.
             */
            public Builder setTime(long value) {
                result.time = value;
                return this;
            }

            public Builder setChannel(String value) {
                result.channel = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setOpenId(String value) {
                result.openId = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setAppVersion(String value) {
                result.appVersion = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setSdkVersion(String value) {
                result.sdkVersion = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setDeviceType(String value) {
                result.deviceType = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setErrorLocation(String value) {
                result.errorLocation = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setErrorCode(String value) {
                result.errorCode = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setNetwork(String value) {
                result.network = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setMobile(String value) {
                result.mobile = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setSummary(String value) {
                result.summary = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setStackTrace(String value) {
                result.stackTrace = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setSerialNo(String value) {
                result.serialNo = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setLevel(String value) {
                result.level = ProtoWriter.checkNotNull(value);
                return this;
            }

            /**
             * Returns the live record with no copy and no checks; unset fields stay empty and time
             * stays zero.
             */
            public ErrorLog build() {
                return result;
            }
        }
    }
}
