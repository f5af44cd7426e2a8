/*
 * Carries one message search hit: the matched message, the text to display for it, a total count
 * and an optional list of nested results, all of which can be parcelled. The Parcel constructor
 * reads the four values in the same order writeToParcel writes them.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.search.model.IMsgSearchResult;

import java.util.List;

/**
 * 功能描述：消息搜索相关数据结构
 */
public class MsgSearchResult implements IMsgSearchResult {

    private IMessage msgResult;
    //搜消息返回 欲显示的文本
    private String summerResult;
    //搜消息返回总数，含/不含具体结果
    private int msgResultNum = -1;
    //搜消息返回的结果
    private List<IMsgSearchResult> msgSearchResults;

    /**
     * The nested list is rebuilt as an ArrayList with this class's loader so that its
     * MsgSearchResult entries can be recreated; the order must stay message, text, list, count.
     */
    protected MsgSearchResult(Parcel parcel) {
        msgResult = parcel.readParcelable(IMessage.class.getClassLoader());
        summerResult = parcel.readString();
        msgSearchResults = parcel.readArrayList(MsgSearchResult.class.getClassLoader());
        msgResultNum = parcel.readInt();
    }

    /**
     * Leaves the nested list null and the count at -1 until the setters are called.
     */
    public MsgSearchResult(IMessage msg,String summer){
        msgResult = msg;
        summerResult = summer;
    }

    @Override
    public int getMsgResultNum() {
        return msgResultNum;
    }

    public void setMsgResultNum(int msgResultNum) {
        this.msgResultNum = msgResultNum;
    }

    @Override
    public List<IMsgSearchResult> getMsgSearchResults() {
        return msgSearchResults;
    }

    public void setMsgSearchResults(List<IMsgSearchResult> msgSearchResults) {
        this.msgSearchResults = msgSearchResults;
    }

    @Override
    public IMessage getMsgResult() {
        return msgResult;
    }

    @Override
    public String getSummerResult() {
        return summerResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(msgResult,flags);
        dest.writeString(summerResult);
        dest.writeList(msgSearchResults);
        dest.writeInt(msgResultNum);
    }

    /**
     * Typed to the interface so callers receive IMsgSearchResult, though every object built here
     * is a MsgSearchResult.
     */
    public static final Parcelable.Creator<IMsgSearchResult> CREATOR = new Parcelable.Creator<IMsgSearchResult>() {

        @Override
        public MsgSearchResult createFromParcel(Parcel source) {
            return new MsgSearchResult(source);
        }

        @Override
        public MsgSearchResult[] newArray(int size) {
            return new MsgSearchResult[size];
        }
    };
}
