/*
 * Keeps one registry of database providers in a static map keyed by name. initComDb creates the
 * shared common provider once. initUserDb swaps in a per-user provider whenever a different user
 * id arrives, releasing the old one first. getProver reads from the same map. Each instance method
 * is synchronized on the single instance returned by getInstance, so these calls never overlap.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.util.Log;

import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;

import java.util.HashMap;
import java.util.Map;

public class DbManager {

    private static Map<String, ZhBaseInnerProvider> mProviders = new HashMap<>();
    private static volatile DbManager instance;
    /**
     * Starts at 0, so a first call to initUserDb with user id 0 returns early and registers no
     * user provider.
     */
    private long lastUserId=0;

    private DbManager() {
    }

    /**
     * Double-checked locking: the volatile instance field makes sure a thread that sees it
     * non-null also sees the fully built object.
     */
    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public synchronized void initComDb() {
        Log.i("DbManager","INIT CORE");
        if (mProviders.get("com.feinno.teatalkavsdk.guagua.common") == null) {
            ImComProvider comProvider = new ImComProvider(ZHClientBlack.getAppContext());
            mProviders.put("com.feinno.teatalkavsdk.guagua.common", comProvider);
        }
        Log.i("DbManager","INIT CORE FINISHED");
    }

    public synchronized void initUserDb(long userId) {
        // A repeated call for the current user keeps the existing provider instead of reopening
        // the database.
        if(lastUserId==userId){
            return;
        }
        ZhBaseInnerProvider userProvider = mProviders.get("com.feinno.teatalkavsdk.guagua.user");
        if(userProvider!=null){
            // The old user's provider is released here, before its map entry is overwritten and
            // getProver can no longer reach it.
            userProvider.release();
        }
        ImUserProvider imUserProvider = new ImUserProvider(ZHClientBlack.getAppContext(), String.valueOf(userId));
        mProviders.put("com.feinno.teatalkavsdk.guagua.user", imUserProvider);
        lastUserId=userId;
    }

    /**
     * Returns null for any name not yet registered, for example the user key before the first
     * initUserDb.
     */
    public synchronized ZhBaseInnerProvider getProver(String providerName){
        return mProviders.get(providerName);
    }

}
