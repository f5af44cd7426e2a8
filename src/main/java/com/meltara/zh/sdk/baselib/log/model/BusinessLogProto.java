/*
 * Builds one business log record and encodes it in the protobuf wire format. newBuilder gives a
 * Builder that fills a single BusinessLog in place: each setter replaces one field and returns the
 * builder for chaining, and build hands back that same object. toByteArray then passes all fifteen
 * fields to ProtoWriter in tag order, time as int64 and the rest as strings.
 */
package com.meltara.zh.sdk.baselib.log.model;

/**
 * 业务日志的上传格式。
 *
 * Serialized in the protobuf wire format; the field numbers follow the order below.
 */
public final class BusinessLogProto {

    /**
     * Only a namespace for the nested message; never instantiated.
     */
    private BusinessLogProto() {
    }

    public static final class BusinessLog {
        /**
         * String fields start empty and time at zero, so a record whose setters were never called
         * still has a value for every tag.
         */
        private String uuid = "";
        private String uniqueExtended = "";
        private String deviceId = "";
        /**
         * The only numeric field; written as int64 under tag 4, in whatever unit the caller passed
         * to setTime.
         */
        private long time = 0L;
        private String channel = "";
        private String openId = "";
        private String appVersion = "";
        private String sdkVersion = "";
        private String deviceType = "";
        private String eventId = "";
        private String target = "";
        private String subType = "";
        private String params = "";
        private String results = "";
        private String serialNo = "";

        /**
         * Private, so a BusinessLog can only come from newBuilder and its Builder.
         */
        private BusinessLog() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The tag numbers are the contract with the reader: renumbering or swapping two calls
         * would make it decode, say, eventId under another field's name.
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
                    .writeString(10, eventId)
                    .writeString(11, target)
                    .writeString(12, subType)
                    .writeString(13, params)
                    .writeString(14, results)
                    .writeString(15, serialNo)
                    .toByteArray();
        }

        public static final class Builder {
            /**
             * Created with the builder and mutated directly by every setter; nothing copies it, so
             * a setter called after build still changes the returned record.
             */
            private final BusinessLog result = new BusinessLog();

            private Builder() {
            }

            public Builder setUuid(String value) {
                // Each string setter stores the value returned by ProtoWriter.checkNotNull rather
                // than the raw argument.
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
             * No check here because a primitive long cannot be null.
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

            public Builder setEventId(String value) {
                result.eventId = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setTarget(String value) {
                result.target = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setSubType(String value) {
                result.subType = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setParams(String value) {
                result.params = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setResults(String value) {
                result.results = ProtoWriter.checkNotNull(value);
                return this;
            }

            public Builder setSerialNo(String value) {
                result.serialNo = ProtoWriter.checkNotNull(value);
                return this;
            }

            /**
             * Does no validation: any field left unset is encoded with its empty or zero default.
             */
            public BusinessLog build() {
                return result;
            }
        }
    }
}
