/*
 * Carries an image-text message as a list of ImageTextEntity articles plus a notify URL, reported
 * as payload type 259. fromDetail builds the entities from a protocol ImageTextDetail and picks
 * how each image is represented. toDetail turns them back and numbers the articles by list
 * position. writeTo and readFrom store the list as an array of sub-records, one per entity, each
 * handled by that entity's own Record methods. writeToParcel and readFromParcel, used by CREATOR,
 * copy the same state through a Parcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.ImageTextDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文消息Payload
 */
public class ImageTextPayload extends Payload<ImageTextDetail> implements IImageTextPayload {
    /**IMage-Text 消息体列表*/
    private List<ImageTextEntity> list;

    /**
     * URL shared by the whole message rather than by any single entity.
     */
    private String notifyUrl;

    /**
     * Returns the internal list itself, seen through the interface type by an unchecked cast, so
     * changes made through it change this payload.
     */
    @Override
    public List<IImageTextEntity> getList() {
        return (List)this.list;
    }

    @Override
    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setImageTextEntities(List<ImageTextEntity> list){
        this.list = list;
    }

    /**
     * Copies the list into an array for putRecordAry. A null list is passed as a null array; an
     * empty list gives an empty array.
     */
    @Override
    public void writeTo(Record.RecordWriter recordWriter) {
        ImageTextEntity[] bodyArray = null;
        if(list != null){
            bodyArray = new ImageTextEntity[list.size()];
            int i = 0;
            for(ImageTextEntity se : list){
                bodyArray[i++] = se;
            }
        }
        recordWriter.putRecordAry(0, bodyArray);
        recordWriter.putStr(1, notifyUrl);
    }

    /**
     * Rebuilds one entity per sub-record. A null sub-record still adds an empty entity, so
     * list.get(i) refers to the entity just added and positions match the stored array. Always
     * returns false.
     */
    @Override
    public boolean readFrom(Record.RecordReader recordReader) throws MalformedRecordException {
        Record.RecordReader[] readers = recordReader.getRecordAry(0);
        if(readers != null){
            list = new ArrayList<ImageTextEntity>(readers.length);
            for(int i = 0; i < readers.length; i++){
                list.add(new ImageTextEntity());
                if(readers[i] != null){
                    list.get(i).readFrom(readers[i]);
                }
            }
        }
        notifyUrl = recordReader.getStr(1);
        return false;
    }

    /**
     * Creates one entity per ImageTextInfo in protocol order, copying the text fields and adding
     * attachments only when their ids or URLs are present.
     */
    @Override
    protected void fromDetail(ImageTextDetail detail) {
        list = new ArrayList<>();
        for(ImageTextDetail.ImageTextInfo info : detail.infoList) {
            ImageTextEntity entity = new ImageTextEntity();

            entity.setTitle(info.title);
            entity.setUrl(info.url);
            entity.setDescription(info.description);
            entity.setDateTime(info.dateTime);
            entity.setModel(info.model);
            entity.setImgTextId(info.imgTextId);
            entity.setImgTextType(info.imgTextType);
            entity.setPublicMsgId(info.messageId);
            entity.setCommunityIconUrl(info.communityIconUrl);
            entity.setCommunityTitle(info.communityTitle);

            // A main image is added when either the image id or the CDN URL is present, and the
            // CDN URL takes precedence. With both imgCDNUrl and imageId set, the attachment is
            // type 5 with fileId set to the CDN URL, and the image id, pre-signed URL and gateway
            // URL are not kept. Otherwise it is type 1 with the image id and both URLs.
            if(!TextUtils.isEmpty(info.imageId)
                || !TextUtils.isEmpty(info.imgCDNUrl)) {
                Attachment image = new Attachment();
                image.setSize(info.imageSize);
                if(!TextUtils.isEmpty(info.imgCDNUrl)){
                    image.setType(5);
                    image.setFileId(info.imgCDNUrl);
                }else{
                    image.setType(1);
                    image.setFileId(info.imageId);
                    image.setPreSignUrl(info.imgPreSignUrl);
                    image.setGatewayUrl(info.imgGatewayUrl);
                }
                entity.setImage(image);
            }

            // The push image needs both its id and its URL; if only one is present, no push
            // attachment is made.
            if(!TextUtils.isEmpty(info.pushImgId) && !TextUtils.isEmpty(info.pushImgUrl)){
                Attachment image = new Attachment();
                image.setType(1);
                image.setFileId(info.pushImgId);
                image.setGatewayUrl(info.pushImgUrl);
                entity.setPushImage(image);
            }

            list.add(entity);
            // Assigned inside the loop, so an empty infoList leaves notifyUrl at its previous
            // value.
            notifyUrl = detail.notifyUrl;
        }
    }

    /**
     * Reverses fromDetail. Each element is cast to ImageTextEntity to reach its attachments, and
     * order numbers the articles by position; a three-entity list gives 0, 1 and 2.
     */
    @Override
    protected ImageTextDetail toDetail() {
        ImageTextDetail detail = new ImageTextDetail();
        detail.infoList = new ArrayList<>(list.size());
        int index = 0;
        for (IImageTextEntity impl : list) {
            ImageTextEntity entity = (ImageTextEntity) impl;
            ImageTextDetail.ImageTextInfo imageTextInfo = new ImageTextDetail.ImageTextInfo();
            imageTextInfo.imgTextId = impl.getImgTextId();
            imageTextInfo.title = impl.getTitle();
            // Narrowed to a byte for the protocol, so values outside -128..127 wrap around.
            imageTextInfo.model = (byte)impl.getModel();
            imageTextInfo.url = impl.getUrl();
            imageTextInfo.order = index++;
            imageTextInfo.imgTextType = impl.getImgTextType();
            imageTextInfo.dateTime = impl.getDateTime();
            imageTextInfo.description = impl.getDescription();
            imageTextInfo.messageId = impl.getPublicMsgId();
            imageTextInfo.communityTitle = impl.getCommunityTitle();
            imageTextInfo.communityIconUrl = impl.getCommunityIconUrl();
            // An image with an empty fileId is skipped. Type 5 maps back to imgCDNUrl; every other
            // type maps to imageId plus the pre-signed and gateway URLs, mirroring fromDetail.
            if(entity.getImage() != null && !TextUtils.isEmpty(entity.getImage().getFileId())) {
                imageTextInfo.imageSize = entity.getImage().getSize();
                if(entity.getImage().getType() == 5){
                    imageTextInfo.imgCDNUrl = entity.getImage().getFileId();
                }else{
                    imageTextInfo.imageId = entity.getImage().getFileId();
                    imageTextInfo.imgPreSignUrl = entity.getImage().getPreSignUrl();
                    imageTextInfo.imgGatewayUrl = entity.getImage().getGatewayUrl();
                }
            }
            // The push image is copied whenever it exists, even if its id or URL is empty.
            if(entity.getPushImage() != null){
                imageTextInfo.pushImgId = entity.getPushImage().getFileId();
                imageTextInfo.pushImgUrl = entity.getPushImage().getGatewayUrl();
            }
            detail.infoList.add(imageTextInfo);
            // Set once per article, so an empty list leaves detail.notifyUrl unset.
            detail.notifyUrl = notifyUrl;
        }
        return detail;
    }

    /**
     * Reads in the order writeToParcel writes (the list, then notifyUrl); ImageTextEntity's class
     * loader lets readArrayList recreate each entity.
     */
    @Override
    protected void readFromParcel(Parcel src) {
        list = src.readArrayList(ImageTextEntity.class.getClassLoader());
        notifyUrl = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
        dest.writeString(notifyUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImageTextPayload> CREATOR = new Parcelable.Creator<ImageTextPayload>() {
        @Override
        public ImageTextPayload createFromParcel(Parcel in) {
            ImageTextPayload impl = new ImageTextPayload();
            impl.readFromParcel(in);
            return impl;
        }

        @Override
        public ImageTextPayload[] newArray(int size) {
            return new ImageTextPayload[size];
        }
    };

    @Override
    public int getType() {
        return 259;
    }
}
