/*
 * Session object holding one DAO for each of the two entity types, AvatarRecord and WebPos. The
 * constructor clones each DAO's config from the supplied map and gives the clone an identity scope
 * of the requested type, so the cache belongs to this session. Each DAO is registered by its
 * entity class so the base session can route entity-level calls. clear() empties both identity
 * caches.
 */
package com.meltara.zh.sdk.im.logic.black.service.greendao;

import com.meltara.zh.sdk.im.logic.black.service.avatar.AvatarRecord;
import com.meltara.zh.sdk.im.logic.black.service.favorite.WebPos;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig avatarRecordDaoConfig;
    private final DaoConfig webPosDaoConfig;

    private final AvatarRecordDao avatarRecordDao;
    private final WebPosDao webPosDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from altering the shared config in the map. If the map
        // has no entry for a DAO class, get returns null and clone() throws NullPointerException.
        avatarRecordDaoConfig = daoConfigMap.get(AvatarRecordDao.class).clone();
        avatarRecordDaoConfig.initIdentityScope(type);

        webPosDaoConfig = daoConfigMap.get(WebPosDao.class).clone();
        webPosDaoConfig.initIdentityScope(type);

        avatarRecordDao = new AvatarRecordDao(avatarRecordDaoConfig, this);
        webPosDao = new WebPosDao(webPosDaoConfig, this);

        registerDao(AvatarRecord.class, avatarRecordDao);
        registerDao(WebPos.class, webPosDao);
    }
    
    /**
     * Only the in-memory identity caches are emptied; rows in the database are untouched.
     */
    public void clear() {
        avatarRecordDaoConfig.clearIdentityScope();
        webPosDaoConfig.clearIdentityScope();
    }

    public AvatarRecordDao getAvatarRecordDao() {
        return avatarRecordDao;
    }

    public WebPosDao getWebPosDao() {
        return webPosDao;
    }

}
