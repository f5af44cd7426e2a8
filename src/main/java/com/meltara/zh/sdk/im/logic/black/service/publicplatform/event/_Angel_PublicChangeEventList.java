/*
 * Gives the observation framework a wrapper type for PublicChangeEventList. newShadow builds an
 * _InnerShadow that holds the given instance and a _Proxy. Each overridden method then runs on
 * that wrapped instance, or on the shadow's own inherited list when none was given. hasId reports
 * false and getId always returns UnionId.DUMMY_ID, so instances carry no distinct id.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_PublicChangeEventList implements _Angel
{
    private final static Method[] actionMethods = new Method[1];  

    @Override
    public Class<?> observableType() {
        return PublicChangeEventList.class;
    }
    
    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // soul must be a PublicChangeEventList or null; any other object fails the cast with
        // ClassCastException.
        return new _InnerShadow((PublicChangeEventList)soul, proxy);
    }

    // Forwards every call to the wrapped instance, or to itself when there is none
    private static class _InnerShadow extends PublicChangeEventList implements _Shadow 
    { 
        private final _Proxy proxy;
        /**
         * May be null. Every delegating method below checks it on each call, and the fallback
         * works on the empty list that the superclass field initializer creates.
         */
        private final PublicChangeEventList soul;

       _InnerShadow(PublicChangeEventList soul, _Proxy proxy){
            this.soul=soul;
            this.proxy=proxy;
        }

        @Override 
        public Class<?> observableType() {
            return PublicChangeEventList.class;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override 
        public _Proxy getProxy() {
            return proxy;
        }

        @Override
        public void add(PublicChangeResult result){
            if(soul != null){
                soul.add(result);
            }else{
                super.add(result);
            }
        } 

        @Override
        public void addAll(List<PublicChangeResult> list){
            if(soul != null){
                soul.addAll(list);
            }else{
                super.addAll(list);
            }
        } 

        @Override
        public List<PublicChangeResult> getList(){
            if(soul != null){
                return soul.getList();
            }else{
                return super.getList();
            }
        } 

        @Override
        protected void readFromParcel(Parcel parcel){
            if(soul != null){
                // With a wrapped instance, the parcel's contents replace that instance's list, and
                // the shadow's own list stays untouched.
                soul.readFromParcel(parcel);
            }else{
                super.readFromParcel(parcel);
            }
        } 

        @Override
        public int describeContents(){
            if(soul != null){
                return soul.describeContents();
            }else{
                return super.describeContents();
            }
        } 

        @Override
        public void writeToParcel(Parcel parcel, int flags){
            if(soul != null){
                // Writing likewise serialises the wrapped instance's list, so a shadow and its
                // soul put the same entries into the parcel.
                soul.writeToParcel(parcel, flags);
            }else{
                super.writeToParcel(parcel, flags);
            }
        } 

    }

    @Override
    public boolean hasId()
    { 
        // No id is used for this type, which is why getId below ignores its argument.
        return false; 
    } 

    @Override
    public Object getId(Object obj)
    { 
        return UnionId.DUMMY_ID; 
    } 
    
}
