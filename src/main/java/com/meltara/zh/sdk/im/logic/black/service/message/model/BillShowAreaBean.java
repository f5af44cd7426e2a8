/*
 * Holds the display content of a bill message: style, template type, title, summary, transaction
 * lines, detail rows, links, buttons, banner and response remarks. It moves this content through
 * two formats, a numbered-slot Record and an Android Parcel. Every getter except getTitle and
 * getSummary builds a join point, wraps a static body in a closure and returns whatever
 * JsonAspect.aroundGetValue gives back. Those bodies fill empty colors or texts with defaults in
 * place. Two lists are derived lazily, detailPair from the raw Detail rows and remarkList from
 * Response, and each is cached once non-empty. Serialization writes only these derived lists.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.IgnoreCheck;
import com.meltara.zh.sdk.baselib.aop.JsonAspect;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 账单消息展示区
 */
@Keep
@GetCheck
public class BillShowAreaBean implements Record.Recordable, Parcelable {
    /**
     * Holds one descriptor for each aspect-routed getter, filled once by ajc$preClinit when the
     * class loads. Each getter passes its own descriptor to Factory.makeJP, so an index and its
     * getter must stay paired.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    private String DisplayStyle;
    /**
     * Kept as the raw string. getTemplateType converts it to an int on every call.
     */
    private String TemplateType;
    private BillTextEntity Title;
    private BillTextEntity Summary;
    private List<BillTextEntity> Trans;
    /**
     * Raw detail rows as set by setDetail. They are never serialized directly, only through the
     * pairs that getDetailPair derives from them.
     */
    private List<List<BillTextEntity>> Detail;
    private List<BillTextEntity> Hyperlinks;
    /**
     * The source for remarkList. Only getRemarkList reads it, turning each entry into one
     * clickable remark entity.
     */
    private List<BillResponseBean> Response;
    private List<BillTextEntity> FuncButton;
    private List<BillTextEntity> Banner;
    /**
     * A cache derived from Detail. Once non-empty it is returned as is, so a later setDetail call
     * no longer changes what getDetailPair returns.
     */
    private List<BillTextEntityPair> detailPair;
    /**
     * A cache derived from Response. Once non-empty it is returned as is, and readFrom and
     * readFromParcel fill it directly.
     */
    private List<BillTextEntity> remarkList;

    static {
        // Must complete before any aspect-routed getter runs, since each getter hands its static
        // descriptor to Factory.makeJP.
        ajc$preClinit();
    }

    // Join point descriptors; the checked getters below pass their values through JsonAspect
    private static void ajc$preClinit() {
        Factory factory = new Factory("BillShowAreaBean.java", BillShowAreaBean.class);
        // Each descriptor records a public, no-argument getter with its name, declaring class and
        // return type. getTemplateType is the only one declared as int, which matches its unboxing
        // path.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDisplayStyle",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.lang.String"),
                57);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTemplateType",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "int"), 89);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTrans",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                104);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDetailPair",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                123);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getHyperlinks",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                157);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRemarkList",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                172);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getFuncButton",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                191);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getBanner",
                "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean", "", "", "", "java.util.List"),
                206);
    }

    /**
     * The body of getDisplayStyle, called from BillShowAreaBean$AjcClosure1. It returns the raw
     * field with no default.
     */
    static final String getDisplayStyle_aroundBody0(BillShowAreaBean bean, JoinPoint point) {
        return bean.DisplayStyle;
    }

    /**
     * Builds a join point with this bean as both this and target, and packs {bean, point} as the
     * closure state. JsonAspect.aroundGetValue then decides what comes back, and the result is
     * cast to String. Every aspect-routed getter below follows the same steps with its own
     * descriptor and closure.
     */
    public String getDisplayStyle() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (String) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure1(os).linkClosureAndJoinPoint(69648));
    }

    public void setDisplayStyle(String DisplayStyle) {
        this.DisplayStyle = DisplayStyle;
    }

    /**
     * Not routed through the aspect. It fills a null or empty color on the stored Title in place,
     * so writeTo and writeToParcel send that default if this getter ran first.
     */
    @IgnoreCheck
    public BillTextEntity getTitle() {
        if (Title != null && TextUtils.isEmpty(Title.getColor())) {
            Title.setColor("#383838");
        }
        return Title;
    }

    public void setTitle(BillTextEntity Title) {
        this.Title = Title;
    }

    /**
     * Applies the same in-place color default as getTitle, to Summary. A null Summary is returned
     * as null.
     */
    @IgnoreCheck
    public BillTextEntity getSummary() {
        if (Summary != null && TextUtils.isEmpty(Summary.getColor())) {
            Summary.setColor("#383838");
        }
        return Summary;
    }

    public void setSummary(BillTextEntity Summary) {
        this.Summary = Summary;
    }

    /**
     * Parses TemplateType. Null or empty gives 1, and a numeric string gives its value. A parse
     * failure prints the exception and also gives 1. For example, "3" yields 3 and "x2" yields 1.
     */
    static final int getTemplateType_aroundBody2(BillShowAreaBean bean, JoinPoint point) {
        if (!TextUtils.isEmpty(bean.TemplateType)) {
            try {
                return Integer.valueOf(bean.TemplateType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * The aspect works with objects, so the closure boxes the int and Conversions.intValue unboxes
     * what aroundGetValue returns.
     */
    public int getTemplateType() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return Conversions.intValue(aspect.aroundGetValue(new BillShowAreaBean$AjcClosure3(os)
                .linkClosureAndJoinPoint(69648)));
    }

    /**
     * Stores the raw string. It is checked only later, when getTemplateType parses it.
     */
    public void setTemplateType(String templateType) {
        TemplateType = templateType;
    }

    /**
     * Fills missing colors in place, depending on position: index 0 gets "#929292" and every later
     * index gets "#383838". With three colorless entries the result is "#929292", "#383838",
     * "#383838". Entries that already have a color keep it.
     */
    static final List<BillTextEntity> getTrans_aroundBody4(BillShowAreaBean bean, JoinPoint point) {
        if (bean.Trans != null) {
            for (int i = 0; i < bean.Trans.size(); i++) {
                if (TextUtils.isEmpty(bean.Trans.get(i).getColor())) {
                    if (i == 0) {
                        bean.Trans.get(i).setColor("#929292");
                    } else {
                        bean.Trans.get(i).setColor("#383838");
                    }
                }
            }
        }
        return bean.Trans;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntity> getTrans() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntity>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure5(os)
                .linkClosureAndJoinPoint(69648));
    }

    public void setTrans(List<BillTextEntity> Trans) {
        this.Trans = Trans;
    }

    /**
     * Returns the cached pairs when the cache is non-empty, otherwise rebuilds them from Detail. A
     * null or empty Detail leaves an empty list, which is rebuilt again on the next call.
     */
    static final List<BillTextEntityPair> getDetailPair_aroundBody6(BillShowAreaBean bean, JoinPoint point) {
        if (bean.detailPair != null && !bean.detailPair.isEmpty()) {
            return bean.detailPair;
        }
        bean.detailPair = new ArrayList<>();
        if (bean.Detail != null) {
            // Each Detail row becomes exactly one pair. An empty row yields a pair with neither
            // left nor right.
            for (int i = 0; i < bean.Detail.size(); i++) {
                BillTextEntityPair pair = new BillTextEntityPair();
                // Uses only the first two cells. Cell 0 becomes left with default "#929292", cell
                // 1 becomes right with default "#383838", and the break ends the row. For a row
                // [a, b, c] with a colorless and b colored, left is a in "#929292", right is b in
                // its own color, and c is dropped.
                for (int j = 0; j < bean.Detail.get(i).size(); j++) {
                    if (j == 0) {
                        // Builds new entities, so the Detail cells themselves keep their original
                        // colors.
                        BillTextEntity left = new BillTextEntity();
                        pair.setLeft(left);
                        left.setText(bean.Detail.get(i).get(j).getText());
                        String color = bean.Detail.get(i).get(j).getColor();
                        if (TextUtils.isEmpty(color)) {
                            color = "#929292";
                        }
                        left.setColor(color);
                    } else {
                        BillTextEntity right = new BillTextEntity();
                        pair.setRight(right);
                        right.setText(bean.Detail.get(i).get(j).getText());
                        String color = bean.Detail.get(i).get(j).getColor();
                        if (TextUtils.isEmpty(color)) {
                            color = "#383838";
                        }
                        right.setColor(color);
                        break;
                    }
                }
                bean.detailPair.add(pair);
            }
        }
        return bean.detailPair;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntityPair> getDetailPair() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntityPair>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure7(os)
                .linkClosureAndJoinPoint(69648));
    }

    public void setDetail(List<List<BillTextEntity>> Detail) {
        this.Detail = Detail;
    }

    /**
     * Gives every hyperlink that has no color the value "#5995EF", in place. A null list is
     * returned as null.
     */
    static final List<BillTextEntity> getHyperlinks_aroundBody8(BillShowAreaBean bean, JoinPoint point) {
        if (bean.Hyperlinks != null) {
            for (BillTextEntity entity : bean.Hyperlinks) {
                if (TextUtils.isEmpty(entity.getColor())) {
                    entity.setColor("#5995EF");
                }
            }
        }
        return bean.Hyperlinks;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntity> getHyperlinks() {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntity>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure9(os)
                .linkClosureAndJoinPoint(69648));
    }

    public void setHyperlinks(List<BillTextEntity> Hyperlinks) {
        this.Hyperlinks = Hyperlinks;
    }

    /**
     * Cached once non-empty, like getDetailPair. Otherwise it builds one entity per Response
     * entry, so a null or empty Response yields an empty list.
     */
    static final List<BillTextEntity> getRemarkList_aroundBody10(BillShowAreaBean bean, JoinPoint point) {
        if (bean.remarkList != null && !bean.remarkList.isEmpty()) {
            return bean.remarkList;
        }
        bean.remarkList = new ArrayList<>();
        if (bean.Response != null) {
            for (BillResponseBean response : bean.Response) {
                BillTextEntity entity = new BillTextEntity();
                // Text and color come from the entry's Remark, with "#5995EF" when the color is
                // empty. URL and click data come from its Action. Both nested getters also go
                // through the aspect.
                entity.setText(response.getRemark().getText());
                String color = response.getRemark().getColor();
                if (TextUtils.isEmpty(color)) {
                    color = "#5995EF";
                }
                entity.setColor(color);

                entity.setURL(response.getAction().getUrl());
                entity.setClickData(response.getAction().getClickData());
                bean.remarkList.add(entity);
            }
        }
        return bean.remarkList;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntity> getRemarkList() {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntity>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure11(os)
                .linkClosureAndJoinPoint(69648));
    }

    /**
     * Replaces a null or empty button text with a fixed default label, in place. Colors are left
     * as they are.
     */
    static final List<BillTextEntity> getFuncButton_aroundBody12(BillShowAreaBean bean, JoinPoint point) {
        if (bean.FuncButton != null) {
            for (BillTextEntity entity : bean.FuncButton) {
                if (TextUtils.isEmpty(entity.getText())) {
                    entity.setText("\u67e5\u770b\u8be6\u60c5");
                }
            }
        }
        return bean.FuncButton;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntity> getFuncButton() {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntity>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure13(os)
                .linkClosureAndJoinPoint(69648));
    }

    public void setFuncButton(List<BillTextEntity> FuncButton) {
        this.FuncButton = FuncButton;
    }

    /**
     * Returns Banner as stored. No default is applied in this body.
     */
    static final List<BillTextEntity> getBanner_aroundBody14(BillShowAreaBean bean, JoinPoint point) {
        return bean.Banner;
    }

    @SuppressWarnings("unchecked")
    public List<BillTextEntity> getBanner() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        JsonAspect aspect = JsonAspect.aspectOf();
        Object[] os = {this, point};
        return (List<BillTextEntity>) aspect.aroundGetValue(new BillShowAreaBean$AjcClosure15(os)
                .linkClosureAndJoinPoint(69648));
    }

    public void setBanner(List<BillTextEntity> Banner) {
        this.Banner = Banner;
    }

    /**
     * A nested holder that pairs a Remark entity with an Action entity. Its two getters follow the
     * outer class's aspect pattern, with their own descriptors and closures.
     */
    @Keep
    @GetCheck
    static class BillResponseBean {
        private static JoinPoint.StaticPart ajc$tjp_0;
        private static JoinPoint.StaticPart ajc$tjp_1;
        /**
         * Remark supplies text and color, and Action supplies URL and click data, as getRemarkList
         * reads them.
         */
        private BillTextEntity Action;
        private BillTextEntity Remark;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("BillShowAreaBean.java", BillResponseBean.class);
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getRemark",
                    "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean$BillResponseBean", "", "", "",
                    "com.meltara.zh.sdk.im.logic.black.service.message.model.BillTextEntity"), 403);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "getAction",
                    "com.meltara.zh.sdk.im.logic.black.service.message.model.BillShowAreaBean$BillResponseBean", "", "", "",
                    "com.meltara.zh.sdk.im.logic.black.service.message.model.BillTextEntity"), 411);
        }

        /**
         * A private constructor, so only code inside BillShowAreaBean can create an instance.
         */
        private BillResponseBean() {}

        static final BillTextEntity getRemark_aroundBody0(BillResponseBean bean, JoinPoint point) {
            return bean.Remark;
        }

        public BillTextEntity getRemark() {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            JsonAspect aspect = JsonAspect.aspectOf();
            Object[] os = {this, point};
            return (BillTextEntity) aspect.aroundGetValue(new BillShowAreaBean$BillResponseBean$AjcClosure1(os)
                    .linkClosureAndJoinPoint(69648));
        }

        public void setRemark(BillTextEntity remark) {
            Remark = remark;
        }

        static final BillTextEntity getAction_aroundBody2(BillResponseBean bean, JoinPoint point) {
            return bean.Action;
        }

        public BillTextEntity getAction() {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
            JsonAspect aspect = JsonAspect.aspectOf();
            Object[] os = {this, point};
            return (BillTextEntity) aspect.aroundGetValue(new BillShowAreaBean$BillResponseBean$AjcClosure3(os)
                    .linkClosureAndJoinPoint(69648));
        }

        public void setAction(BillTextEntity action) {
            Action = action;
        }
    }

    /**
     * Writes fields to Record slots 0 through 9, which readFrom reads back from the same slots.
     * Title and Summary go to putRecord even when null. List slots are written only when
     * non-empty, so an empty list comes back as null. Detail and Response are not written
     * themselves; their derived lists fill slots 5 and 9.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, DisplayStyle);
        writer.putStr(1, TemplateType);
        writer.putRecord(2, Title);
        writer.putRecord(3, Summary);
        // Copies the list into an array because putRecordAry takes an array. The same copy is made
        // for every list slot.
        if (Trans != null && Trans.size() > 0) {
            BillTextEntity[] transAry = new BillTextEntity[Trans.size()];
            for (int i = 0; i < Trans.size(); i++) {
                transAry[i] = Trans.get(i);
            }
            writer.putRecordAry(4, transAry);
        }
        // Goes through the getter rather than the field, so detailPair is built from Detail before
        // writing. getRemarkList below does the same for slot 9.
        List<BillTextEntityPair> detailPairs = getDetailPair();
        if (detailPairs.size() > 0) {
            BillTextEntityPair[] detailPairsAry = new BillTextEntityPair[detailPairs.size()];
            for (int i = 0; i < detailPairs.size(); i++) {
                detailPairsAry[i] = detailPairs.get(i);
            }
            writer.putRecordAry(5, detailPairsAry);
        }
        if (Hyperlinks != null && Hyperlinks.size() > 0) {
            BillTextEntity[] hyperlinksAry = new BillTextEntity[Hyperlinks.size()];
            for (int i = 0; i < Hyperlinks.size(); i++) {
                hyperlinksAry[i] = Hyperlinks.get(i);
            }
            writer.putRecordAry(6, hyperlinksAry);
        }
        if (FuncButton != null && FuncButton.size() > 0) {
            BillTextEntity[] funcButtonAry = new BillTextEntity[FuncButton.size()];
            for (int i = 0; i < FuncButton.size(); i++) {
                funcButtonAry[i] = FuncButton.get(i);
            }
            writer.putRecordAry(7, funcButtonAry);
        }
        if (Banner != null && Banner.size() > 0) {
            BillTextEntity[] bannerAry = new BillTextEntity[Banner.size()];
            for (int i = 0; i < Banner.size(); i++) {
                bannerAry[i] = Banner.get(i);
            }
            writer.putRecordAry(8, bannerAry);
        }
        List<BillTextEntity> remarkList = getRemarkList();
        if (remarkList.size() > 0) {
            BillTextEntity[] remarkListAry = new BillTextEntity[remarkList.size()];
            for (int i = 0; i < remarkList.size(); i++) {
                remarkListAry[i] = remarkList.get(i);
            }
            writer.putRecordAry(9, remarkListAry);
        }
    }

    /**
     * Restores fields from the slots writeTo used. A null sub-record or array leaves that field at
     * its previous value. Slots 5 and 9 fill the caches directly, so afterwards getDetailPair and
     * getRemarkList return them without needing Detail or Response, as long as they are non-empty.
     */
    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        DisplayStyle = reader.getStr(0);
        TemplateType = reader.getStr(1);
        // Each nested entity is created empty and then fills itself from its own sub-reader.
        Record.RecordReader recordReader = reader.getRecord(2);
        if (recordReader != null) {
            Title = new BillTextEntity();
            Title.readFrom(recordReader);
        }
        recordReader = reader.getRecord(3);
        if (recordReader != null) {
            Summary = new BillTextEntity();
            Summary.readFrom(recordReader);
        }
        Record.RecordReader[] recordReaderAry = reader.getRecordAry(4);
        if (recordReaderAry != null) {
            // The list is sized to the array length and starts empty. Each entity is appended and
            // then read at index i, which lines up with its position.
            Trans = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                Trans.add(new BillTextEntity());
                Trans.get(i).readFrom(recordReaderAry[i]);
            }
        }
        recordReaderAry = reader.getRecordAry(5);
        if (recordReaderAry != null) {
            detailPair = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                detailPair.add(new BillTextEntityPair());
                detailPair.get(i).readFrom(recordReaderAry[i]);
            }
        }
        recordReaderAry = reader.getRecordAry(6);
        if (recordReaderAry != null) {
            Hyperlinks = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                Hyperlinks.add(new BillTextEntity());
                Hyperlinks.get(i).readFrom(recordReaderAry[i]);
            }
        }
        recordReaderAry = reader.getRecordAry(7);
        if (recordReaderAry != null) {
            FuncButton = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                FuncButton.add(new BillTextEntity());
                FuncButton.get(i).readFrom(recordReaderAry[i]);
            }
        }
        recordReaderAry = reader.getRecordAry(8);
        if (recordReaderAry != null) {
            Banner = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                Banner.add(new BillTextEntity());
                Banner.get(i).readFrom(recordReaderAry[i]);
            }
        }
        recordReaderAry = reader.getRecordAry(9);
        if (recordReaderAry != null) {
            remarkList = new ArrayList<>(recordReaderAry.length);
            for (int i = 0; i < recordReaderAry.length; i++) {
                remarkList.add(new BillTextEntity());
                remarkList.get(i).readFrom(recordReaderAry[i]);
            }
        }
        return false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later field.
     */
    protected void readFromParcel(Parcel in) {
        DisplayStyle = in.readString();
        TemplateType = in.readString();
        Title = in.readParcelable(BillTextEntity.class.getClassLoader());
        Summary = in.readParcelable(BillTextEntity.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so null lists survive a
        // parcel round trip.
        Trans = in.createTypedArrayList(BillTextEntity.CREATOR);
        detailPair = in.createTypedArrayList(BillTextEntityPair.CREATOR);
        Hyperlinks = in.createTypedArrayList(BillTextEntity.CREATOR);
        FuncButton = in.createTypedArrayList(BillTextEntity.CREATOR);
        Banner = in.createTypedArrayList(BillTextEntity.CREATOR);
        remarkList = in.createTypedArrayList(BillTextEntity.CREATOR);
    }

    /**
     * Title and Summary are written with writeParcelable, and lists as typed lists, matching
     * readParcelable and createTypedArrayList in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DisplayStyle);
        dest.writeString(TemplateType);
        dest.writeParcelable(Title, flags);
        dest.writeParcelable(Summary, flags);
        dest.writeTypedList(Trans);
        // Called only for its side effect of filling detailPair from Detail before the field is
        // written. Without it, a bean built through setDetail would send a null or stale list.
        getDetailPair();
        dest.writeTypedList(detailPair);
        dest.writeTypedList(Hyperlinks);
        dest.writeTypedList(FuncButton);
        dest.writeTypedList(Banner);
        // Called for the same reason, for remarkList, which is derived from Response.
        getRemarkList();
        dest.writeTypedList(remarkList);
    }

    /**
     * Returns 0 because no special objects such as file descriptors are flattened.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an empty bean and fills it through readFromParcel, so all parcel reading stays in
     * one method.
     */
    public static final Creator<BillShowAreaBean> CREATOR = new Creator<BillShowAreaBean>() {
        @Override
        public BillShowAreaBean createFromParcel(Parcel in) {
            BillShowAreaBean bean = new BillShowAreaBean();
            bean.readFromParcel(in);
            return bean;
        }

        @Override
        public BillShowAreaBean[] newArray(int size) {
            return new BillShowAreaBean[size];
        }
    };
}
