/*
 * Holds a message title, a description and a nested BillContentBean, and can be written either as
 * a keyed Record or as an Android Parcel. Setters write the fields directly. Each getter instead
 * builds a join point and a closure and hands them to JsonAspect.aroundGetValue. The aspect may
 * run the closure, which reads the field through the matching static *Body method, and the getter
 * returns whatever the aspect produces.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.IgnoreCheck;
import com.meltara.zh.sdk.baselib.aop.JsonAspect;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Keep
@GetCheck
public class BillBodyBean implements Record.Recordable, Parcelable {
    /**
     * These fields are read directly only by the *Body methods, writeTo and writeToParcel. Public
     * reads go through the aspect.
     */
    private String MsgTitle;
    private String Description;
    private BillContentBean Content;
    @IgnoreCheck
    public static final Parcelable.Creator<BillBodyBean> CREATOR = new Parcelable.Creator<BillBodyBean>() {
        @Override
        public BillBodyBean createFromParcel(Parcel source) {
            BillBodyBean msg = new BillBodyBean();
            msg.readFromParcel(source);
            return msg;
        }

        @Override
        public BillBodyBean[] newArray(int size) {
            return new BillBodyBean[size];
        }
    };
    private static JoinPoint.StaticPart getMsgTitleJp;
    private static JoinPoint.StaticPart getDescriptionJp;
    private static JoinPoint.StaticPart getContentJp;

    /**
     * Builds, once at class initialisation, a static join point for each of the three getters.
     * Each getter's signature is given as strings, and each getter call reuses its part.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BillBodyBean.java", BillBodyBean.class);
        getMsgTitleJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMsgTitle", "com.meltara.zh.sdk.im.logic.black.service.message.model.BillBodyBean", "", "", "", "java.lang.String"), 30);
        getDescriptionJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDescription", "com.meltara.zh.sdk.im.logic.black.service.message.model.BillBodyBean", "", "", "", "java.lang.String"), 38);
        getContentJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContent", "com.meltara.zh.sdk.im.logic.black.service.message.model.BillBodyBean", "", "", "", "com.meltara.zh.sdk.im.logic.black.service.message.model.BillContentBean"), 46);
    }

    static {
        initJoinPoints();
    }

    /**
     * The field read that AjcClosure1 runs. It is static and takes the bean explicitly so the
     * closure can call it.
     */
    static final String getMsgTitleBody(BillBodyBean bean, JoinPoint point) {
        return bean.MsgTitle;
    }

    /**
     * Each call allocates a fresh join point and closure holding [this, point]. The aspect's
     * result is cast to String, so any other type would throw ClassCastException here.
     */
    public String getMsgTitle() {
        JoinPoint point = Factory.makeJP(getMsgTitleJp, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        BillBodyBean$AjcClosure1 closure = new BillBodyBean$AjcClosure1(new Object[]{this, point});
        return (String)aspect.aroundGetValue(closure.linkClosureAndJoinPoint(69648));
    }

    public void setMsgTitle(String msgTitle) {
        MsgTitle = msgTitle;
    }

    static final String getDescriptionBody(BillBodyBean bean, JoinPoint point) {
        return bean.Description;
    }

    public String getDescription() {
        JoinPoint point = Factory.makeJP(getDescriptionJp, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        BillBodyBean$AjcClosure3 closure = new BillBodyBean$AjcClosure3(new Object[]{this, point});
        return (String)aspect.aroundGetValue(closure.linkClosureAndJoinPoint(69648));
    }

    public void setDescription(String description) {
        Description = description;
    }

    static final BillContentBean getContentBody(BillBodyBean bean, JoinPoint point) {
        return bean.Content;
    }

    public BillContentBean getContent() {
        JoinPoint point = Factory.makeJP(getContentJp, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        BillBodyBean$AjcClosure5 closure = new BillBodyBean$AjcClosure5(new Object[]{this, point});
        return (BillContentBean)aspect.aroundGetValue(closure.linkClosureAndJoinPoint(69648));
    }

    public void setContent(BillContentBean content) {
        Content = content;
    }

    /**
     * Keys 0, 1 and 2 must match those read back in readFrom.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, this.MsgTitle);
        writer.putStr(1, this.Description);
        writer.putRecord(2, this.Content);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        this.MsgTitle = reader.getStr(0);
        this.Description = reader.getStr(1);
        // Content is replaced by a new BillContentBean even when key 2 is absent, so after
        // readFrom it is never null.
        this.Content = new BillContentBean();
        Record.RecordReader local;
        if ((local = reader.getRecord(2)) != null) {
            this.Content.readFrom(local);
        }

        return false;
    }

    /**
     * Must read in writeToParcel's order: title, description, content. A null Content written
     * there comes back as null here.
     */
    protected void readFromParcel(Parcel source) {
        this.MsgTitle = source.readString();
        this.Description = source.readString();
        // Uses BillContentBean's class loader so the nested Parcelable's class can be resolved
        // when it is unmarshalled.
        ClassLoader classLoader = BillContentBean.class.getClassLoader();
        this.Content = (BillContentBean)source.readParcelable(classLoader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.MsgTitle);
        dest.writeString(this.Description);
        dest.writeParcelable(this.Content, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
