/*
 * Carries a bill notification message as raw JSON, a notify URL and a parsed BillNotifyContent
 * tree, and exposes parts of that tree through getters. fromDetail builds the tree by parsing the
 * JSON, and readFrom does the same for records whose version is not 3. Version 3 records and
 * parcels store the tree itself. toDetail sends only the JSON and the URL, so a receiver using
 * fromDetail rebuilds the tree by parsing. Each tree getter dereferences billContent, its body
 * and, in most of them, the nested content and show area as well. All of those levels must be
 * non-null before a getter is called.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IBillEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IBillEntityPair;
import com.meltara.zh.sdk.im.api.message.payloads.IBillPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.logic.black.service.message.model.BillNotifyContent;
import com.meltara.zh.sdk.im.protocol.message.model.BillNotifyDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单通知消息
 */
public class BillPayload extends Payload<BillNotifyDetail> implements IBillPayload {

    private String notifyUrl;
    private String billJson;
    /**
     * Parsed form of billJson; setBillJson and setBillContent each change only their own field, so
     * a caller using one setter has to keep the other field in step.
     */
    private BillNotifyContent billContent;

    /**
     * 超链区域列表
     *
     * @return 结构体列表
     */
    @Override
    public List<IBillEntity> getHyperLinks() {
        // Casting through the raw List reinterprets the returned list without copying it and
        // relies on its elements implementing IBillEntity; the other list getters below work the
        // same way.
        return (List<IBillEntity>) (List) billContent.getBody().getContent().getShowArea().getHyperlinks();
    }

    /**
     * 自由展示区域列表
     *
     * @return 结构体列表
     */
    @Override
    public List<IBillEntity> getBanner() {
        return (List<IBillEntity>) (List) billContent.getBody().getContent().getShowArea().getBanner();
    }

    /**
     * 功能按钮列表
     * @return 功能按钮列表，详情入口（若有）在首位
     */
    @Override
    public List<IBillEntity> getFuncBtnList() {
        // Builds a new list on each call, with the detail link first when present and then the
        // function buttons. For example, a link plus two buttons gives three entries, with the
        // link at index 0.
        List<IBillEntity> ret = new ArrayList<>();
        IBillEntity detailEntity = getLinkDetail();
        if (detailEntity != null) {
            ret.add(detailEntity);
        }
        ret.addAll(billContent.getBody().getContent().getShowArea().getFuncButton());
        return ret;
    }

    @Override
    public IBillEntity getSummary() {
        return billContent.getBody().getContent().getShowArea().getSummary();
    }

    @Override
    public IBillEntity getTitle() {
        return billContent.getBody().getContent().getShowArea().getTitle();
    }

    @Override
    public String getDescription() {
        return billContent.getBody().getDescription();
    }

    @Override
    public String getSendTime() {
        return billContent.getBody().getContent().getGeneralData().getSendTime();
    }

    @Override
    public int getTemplateType() {
        return billContent.getBody().getContent().getShowArea().getTemplateType();
    }

    /**
     * 内容url
     */
    @Override
    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * 查看详情链接
     * @return 详情入口信息
     */
    @Override
    public IBillEntity getLinkDetail() {
        return billContent.getBody().getContent().getDetailLink();
    }

    /**
     * 重点展示区域
     * @return 结构体列表
     */
    @Override
    public List<IBillEntity> getHighLightList() {
        return (List<IBillEntity>) (List) billContent.getBody().getContent().getShowArea().getTrans();
    }

    /**
     * 收支展示区域
     * @return 结构体列表
     */
    @Override
    public List<IBillEntityPair> getBillEntityPairList() {
        return (List<IBillEntityPair>) (List) billContent.getBody().getContent().getShowArea().getDetailPair();
    }

    /**
     * 备注区域
     * @return 结构体列表
     */
    @Override
    public List<IBillEntity> getRemarkList() {
        return (List<IBillEntity>) (List) billContent.getBody().getContent().getShowArea().getRemarkList();
    }

    /**
     * 模板展示类型
     *
     * @return 展示类型
     */
    @Override
    public String getDisplayStyle() {
        return billContent.getBody().getContent().getShowArea().getDisplayStyle();
    }

    public void setBillJson(String billJson) {
        this.billJson = billJson;
    }

    public void setBillContent(BillNotifyContent billContent) {
        this.billContent = billContent;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Version 3 tells readFrom that key 2 holds the content as a nested record, so the JSON is
        // not parsed again on read.
        writer.setVersion(3);
        writer.putStr(0, billJson);
        writer.putStr(1, notifyUrl);
        writer.putRecord(2, billContent);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        billJson = reader.getStr(0);
        notifyUrl = reader.getStr(1);

        // Records of any other version get the tree by parsing the JSON stored at key 0.
        if (reader.getVersion() == 3) {
            billContent = new BillNotifyContent();
            Record.RecordReader rd = reader.getRecord(2);
            // A version 3 record without key 2 leaves an empty BillNotifyContent rather than null.
            if (rd != null) billContent.readFrom(rd);
        } else {
            billContent = (BillNotifyContent) GSON.fromJson(billJson, BillNotifyContent.class);
        }

        return false;
    }

    @Override
    protected void fromDetail(BillNotifyDetail detail) {
        billJson = detail.billJson;
        notifyUrl = detail.notifyUrl;
        // The detail carries no parsed form, so each fromDetail call parses the JSON.
        billContent = (BillNotifyContent) GSON.fromJson(billJson, BillNotifyContent.class);
    }

    @Override
    protected BillNotifyDetail toDetail() {
        BillNotifyDetail detail = new BillNotifyDetail();
        // The parsed tree is not put into the detail; the JSON and URL are what a receiver uses to
        // rebuild it.
        detail.billJson = billJson;
        detail.notifyUrl = notifyUrl;
        return detail;
    }

    /*
     *  -------------------------------------
     *
     *  真实内容实现
     *
     *  -------------------------------------
     */

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads mirror writeToParcel in order: JSON, URL, then the nested parcelable loaded with
        // BillNotifyContent's class loader.
        billJson = in.readString();
        notifyUrl = in.readString();
        billContent = in.readParcelable(BillNotifyContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billJson);
        dest.writeString(notifyUrl);
        dest.writeParcelable(billContent, flags);
    }

    @Override
    public int getType() {
        return 266;
    }

    public static final Parcelable.Creator<BillPayload> CREATOR = new Parcelable.Creator<BillPayload>() {
        @Override
        public BillPayload createFromParcel(Parcel source) {
            BillPayload payload = new BillPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public BillPayload[] newArray(int size) {
            return new BillPayload[size];
        }
    };
}
