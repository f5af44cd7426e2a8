/*
 * Holds the fields of a short video message, all stored as strings, with plain setters and with
 * getters whose reads pass through JsonAspect. Each getter builds a JoinPoint from one of the
 * static parts prepared in ajc$preClinit. It packs the bean and that join point into its own
 * closure and returns whatever JsonAspect.aroundGetValue yields for it. The closure's run reaches
 * the matching static ...Body method, which reads the field directly. getDuration differs from the
 * others: it converts the stored duration string to a long and unboxes the aspect's result.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.JsonAspect;
import com.meltara.zh.sdk.baselib.gson.JsonConverter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 小视频消息
 */
@Keep
@GetCheck
public class ShortVideoBean {

    /**
     * Static join point parts, one per wrapped getter: tjp_0 for getId, tjp_1 for getFileId, tjp_2
     * for getVideoUrl, tjp_3 for getCoverUrl and tjp_4 for getDuration. They stay null until the
     * static initializer runs ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    private String id;
    /**
     * 文件ID
     */
    private String fileId;
    /**
     * 视频地址
     */
    private String videoUrl;
    /**
     * 封面地址
     */
    private String coverUrl;
    /**
     * 视频时长
     */
    private String duration;

    static {
        // This must run before any getter, since each getter passes its static part to
        // Factory.makeJP.
        ajc$preClinit();
    }

    // Static join point descriptions for the getters that JsonAspect wraps
    private static void ajc$preClinit() {
        // Each signature's return type matches its getter: the four string getters name
        // java.lang.String, and getDuration names long.
        Factory factory = new Factory("ShortVideoBean.java", ShortVideoBean.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getId",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean", "", "", "", "java.lang.String"),
                32);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getFileId",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean", "", "", "", "java.lang.String"),
                40);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getVideoUrl",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean", "", "", "", "java.lang.String"),
                48);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getCoverUrl",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean", "", "", "", "java.lang.String"),
                56);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDuration",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.ShortVideoBean", "", "", "", "long"), 64);
    }

    /**
     * A plain read of the id field, reached through the run method of ShortVideoBean$AjcClosure1.
     */
    static final String getIdBody(ShortVideoBean object, JoinPoint thisJoinPoint) {
        return object.id;
    }

    public String getId() {
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] args = {this, thisJoinPoint};
        // The args array keeps the bean at index 0 and the join point at index 1, as the closure's
        // run reads them. The cast expects aroundGetValue to return a String or null.
        return (String) aspect.aroundGetValue(new ShortVideoBean$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    public void setId(String id) {
        this.id = id;
    }

    static final String getFileIdBody(ShortVideoBean object, JoinPoint thisJoinPoint) {
        return object.fileId;
    }

    public String getFileId() {
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_1, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] args = {this, thisJoinPoint};
        return (String) aspect.aroundGetValue(new ShortVideoBean$AjcClosure3(args).linkClosureAndJoinPoint(69648));
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    static final String getVideoUrlBody(ShortVideoBean object, JoinPoint thisJoinPoint) {
        return object.videoUrl;
    }

    public String getVideoUrl() {
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] args = {this, thisJoinPoint};
        return (String) aspect.aroundGetValue(new ShortVideoBean$AjcClosure5(args).linkClosureAndJoinPoint(69648));
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    static final String getCoverUrlBody(ShortVideoBean object, JoinPoint thisJoinPoint) {
        return object.coverUrl;
    }

    public String getCoverUrl() {
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_3, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] args = {this, thisJoinPoint};
        return (String) aspect.aroundGetValue(new ShortVideoBean$AjcClosure7(args).linkClosureAndJoinPoint(69648));
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Converts the stored string with JsonConverter.toLong, so the duration is kept as text and
     * only turned into a number when read.
     */
    static final long getDurationBody(ShortVideoBean object, JoinPoint thisJoinPoint) {
        return JsonConverter.toLong(object.duration);
    }

    public long getDuration() {
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_4, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] args = {this, thisJoinPoint};
        // Conversions.longValue unboxes the Object returned by aroundGetValue back to the long
        // this getter declares.
        return Conversions.longValue(aspect.aroundGetValue(new ShortVideoBean$AjcClosure9(args)
                .linkClosureAndJoinPoint(69648)));
    }

    /**
     * Takes a string rather than a long, matching the stored field; getDuration does the
     * conversion.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
