/*
 * Keeps an in-memory copy of the logged-in user's followed public accounts, plus a recommended
 * list and a map of other looked-up accounts. The private constructor subscribes to three event
 * streams. Followed-list changes add or remove entries and then re-sort. Info updates replace an
 * entry, re-sorting when its name changed. Login changes reload the list when connecting or
 * connected, and clear it when going offline. The reload runs as a background task under the
 * instance lock, while the event handlers mutate the list through synchronized helpers.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ILoginEvent;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublicCache {

    private static PublicCache instance = null;

    /**
     * Followed accounts, sorted by name then id after each incremental change; refreshData
     * replaces it with the service's list in the order the service returns.
     */
    private List<ZHPublic> mFocusList = new ArrayList<>();

    /**
     * Recommended accounts, filled only through refreshCommendPublicList.
     */
    private List<ZHPublic> mCommendList = new ArrayList<>();

    // Public accounts seen outside the followed list, such as search hits, keyed by id
    private Map<Long, ZHPublic> mDetailMap = new HashMap<>();

    /**
     * Id of the user whose followed list was last loaded, 0 until a login user is first read; lets
     * refreshData skip a reload for the same user.
     */
    private long lastUserId = 0;

    private Observation<ILoginEvent> loginStatusObservation = null;

    private Observation<List<PublicChangeResult>> mObservationPublicList = null;

    private Observation<IPublic> mObservationPublicInfo = null;

    private PublicCache() {
        mObservationPublicList = ZHOpenSDK.getManager(PublicManager.class).observeFollowedPublicListChange();
        mObservationPublicList.setObserver(new EventObserver<List<PublicChangeResult>>() {
            @Override
            public void onEvent(List<PublicChangeResult> event) {
                doChangeData(event);
            }
        });

        mObservationPublicInfo = ZHOpenSDK.getManager(PublicManager.class).observePublicInfoUpdate(0);
        mObservationPublicInfo.setObserver(new EventObserver<IPublic>() {
            @Override
            public void onEvent(IPublic item) {
                // The name check must run before the cached entry is replaced, since it compares
                // against that entry; a new name can move the account, so it is removed, appended
                // and the whole list re-sorted, otherwise it is swapped in at its current index.
                if (isNameChanged((ZHPublic) item)) {//姓名跟着变则重排序
                    deleteOnePublic((ZHPublic) item);
                    addOnePublic((ZHPublic) item);
                    sortFocusList();
                } else {
                    modifyOnePublic((ZHPublic) item);
                }
            }
        });

        loginStatusObservation = ZHOpenSDK.getManager(SystemManager.class).observeLoginStatusChange();
        loginStatusObservation.setObserver(new EventObserver<ILoginEvent>() {
            @Override
            public void onEvent(ILoginEvent loginStatus) {
                // Repeated connect events are cheap because refreshData returns early for the same
                // user with a non-empty list.
                if ((loginStatus.getLoginStatus() == LoginStatus.CONNECTING) || (loginStatus.getLoginStatus() == LoginStatus.CONNECT_SUCCESS)) {
                    refreshData();
                } else if (loginStatus.getLoginStatus() == LoginStatus.OFFLINE_SELF) {
                    clearCache();
                } else if (loginStatus.getLoginStatus() == LoginStatus.OFFLINE_FORCE) {
                    clearCache();
                }
            }
        });
        // Login events sent before these observers existed are not seen, so the current status is
        // read once and a load starts if already connecting or connected.
        if (mFocusList.isEmpty()) {
            Result status = ZHOpenSDK.getManager(SystemManager.class).getLoginStatus();
            if (status.isSuc()) {
                if ((status.result() == LoginStatus.CONNECTING) || (status.result() == LoginStatus.CONNECT_SUCCESS)) {
                    refreshData();
                }
            }
        }
    }

    public static void initialize() {
        if (instance == null) {
            instance = new PublicCache();
        }
    }

    public static PublicCache inst() {
        if (instance == null) {
            synchronized (PublicCache.class) {
                initialize();
            }
        }
        return instance;
    }

    /**
     * The recommended list and lastUserId survive; because the followed list is now empty, the
     * next refreshData reloads even for the same user.
     */
    private synchronized void clearCache() {
        mFocusList.clear();
        mDetailMap.clear();
    }

    private void refreshData() {
        ZhTaskMaker.getInstance().submitDisposable(new ZhTaskMaker.Task() {
            @Override
            public Object work() {
                // The whole load holds the instance lock, so it cannot interleave with the
                // synchronized mutators.
                synchronized (PublicCache.this) {
                    Result<IUser> loginUser = ZHOpenSDK.getManager(SystemManager.class).getLoginUser();
                    if (loginUser.isSuc()) {
                        // For example, a reconnect for user 42 with 10 cached entries returns here
                        // without a service call.
                        if (mFocusList.size() > 0 && lastUserId == loginUser.result().getId()) {
                            return null;
                        }
                        lastUserId = loginUser.result().getId();
                    }

                    ZHResult<List<ZHPublic>> result = ZHClientWhite.service(PublicService.class).queryFollowedPublicList(0, -1);
                    // On failure the previous list stays in place.
                    if (result.isSuc()) {
                        mFocusList = result.result();
                    }
                    return null;
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).execute();
    }

    /**
     * Returns the cached list object itself; later events mutate it, and refreshData can swap in a
     * different one.
     */
    public List<ZHPublic> getFocusPublicList() {
        return mFocusList;
    }


    /**
     * Scans the followed list linearly before the map lookup.
     */
    public synchronized ZHPublic getPublicDetail(long id) {
        for (ZHPublic pi : mFocusList) {
            if (id == pi.getId()) {
                return pi;
            }
        }
        // A followed entry wins over one kept by putPublicToCache.
        return mDetailMap.get(id);
    }

    /**
     * Keeps a public account that is not necessarily followed, so getPublicDetail can answer for
     * it too. A later put for the same id replaces the entry.
     */
    public synchronized void putPublicToCache(ZHPublic pub) {
        if (pub == null) {
            return;
        }
        mDetailMap.put(pub.getId(), pub);
    }

    public List<ZHPublic> getCommendPublicList() {
        return mCommendList;
    }

    /**
     * Copies the entries in, so the caller's list is not retained; a null argument leaves the list
     * empty.
     */
    public void refreshCommendPublicList(List<ZHPublic> list) {
        mCommendList.clear();
        if (list != null) {
            mCommendList.addAll(list);
        }
    }

    /**
     * Keeps the entry's position; an id not in the followed list is ignored rather than added.
     * Returning right after the change stops the for-each before the next iteration step.
     */
    private synchronized void modifyOnePublic(ZHPublic pub) {
        if (pub == null) {
            return;
        }
        int index = 0;
        for (ZHPublic p : mFocusList) {
            if (pub.getId() == p.getId()) {
                mFocusList.remove(index);
                mFocusList.add(index, pub);
                return;
            }
            index++;
        }
    }

    /**
     * Removes at most the first entry with this id, so addOnePublic never leaves two copies of an
     * account that appeared once.
     */
    private void checkDuplicate(long id) {
        Iterator<ZHPublic> iterator = mFocusList.iterator();
        while (iterator.hasNext()) {
            ZHPublic p = iterator.next();
            if (p.getId() == id) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Appends at the end; callers sort afterwards.
     */
    private synchronized void addOnePublic(ZHPublic pub) {
        if (pub == null) {
            return;
        }
        checkDuplicate(pub.getId());
        mFocusList.add(pub);
    }

    private synchronized void sortFocusList() {
        if (mFocusList == null || mFocusList.isEmpty()) {
            return;
        }
        // Names compare with String.compareTo, a null name counts as empty and sorts first, and
        // equal names fall back to ascending id. For example, a null name, then "Ant", then "Bee"
        // id 7, then "Bee" id 9.
        Collections.sort(mFocusList, new Comparator<ZHPublic>() {
            @Override
            public int compare(ZHPublic o1, ZHPublic o2) {
                String name1 = o1.getName() == null ? "" : o1.getName();
                String name2 = o2.getName() == null ? "" : o2.getName();
                int result = name1.compareTo(name2);
                if (result == 0) {
                    return o1.getId() < o2.getId() ? -1 : (o1.getId() == o2.getId() ? 0 : 1);
                } else {
                    return result;
                }
            }
        });
    }

    private synchronized void deleteOnePublic(ZHPublic pub) {
        if (pub == null) {
            return;
        }
        for (ZHPublic p : mFocusList) {
            if (pub.getId() == p.getId()) {
                // Breaking right after the removal ends the for-each before it steps again.
                mFocusList.remove(p);
                break;
            }
        }
    }

    private synchronized boolean isNameChanged(ZHPublic pub) {
        if (pub == null) {
            return false;
        }
        for (ZHPublic p : mFocusList) {
            if (pub.getId() == p.getId()) {
                // A null new name counts as changed only if the cached name is non-null. An id not
                // in the followed list yields false, so the caller's modifyOnePublic then ignores
                // it.
                return pub.getName() == null ? p.getName() != null : !pub.getName().equals(p.getName());
            }
        }
        return false;
    }

    private void doChangeData(List<PublicChangeResult> messages) {
        // FOLLOW adds and UN_FOLLOW removes; other types are ignored, and a single sort at the end
        // covers the whole batch.
        for (PublicChangeResult result : messages) {
            if (result.getType() == PublicChangeType.FOLLOW) {
                addOnePublic((ZHPublic) result.getPublic());
            } else if (result.getType() == PublicChangeType.UN_FOLLOW) {
                deleteOnePublic((ZHPublic) result.getPublic());
            }
        }
        sortFocusList();
    }


}
