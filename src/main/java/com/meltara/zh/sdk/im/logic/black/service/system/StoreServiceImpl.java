/*
 * Stores a reading position per URL in an encrypted greenDAO table. The constructor subscribes the
 * instance to successful-login events; onLogged opens the database, creates the WebPos table if
 * missing and builds the session that getWebPos, putWebPos and deleteWebPos all use. Those three
 * methods read session without a null check, so a login event must be handled first. Failures come
 * back as a ZHResult with code -4001.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;
import com.meltara.zh.sdk.im.logic.black.service.api.StoreService;
import com.meltara.zh.sdk.im.logic.black.service.favorite.WebPos;
import com.meltara.zh.sdk.im.logic.black.service.greendao.DaoMaster;
import com.meltara.zh.sdk.im.logic.black.service.greendao.DaoSession;
import com.meltara.zh.sdk.im.logic.black.service.greendao.WebPosDao;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.EncryptedDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

@Observer("StoreServiceImpl")
public class StoreServiceImpl implements StoreService {
    /**
     * Null until the first login event and replaced on every later one.
     */
    private DaoSession session;

    public StoreServiceImpl() {
        //观察登陆成功
        GodsEye.global().watch(GodsEye.focusOn(new LoginEvent(LoginStatus.CONNECT_SUCCESS))).assignTo(this);
    }

    /**
     * The event's fields are never read; every delivery rebuilds the database wrapper and the
     * session.
     */
    @ActionToken(action = "*")
    void onLogged(LoginEvent e){
        String DATABASENAME = "com.feinno.teatalkavsdk.guagua.common"; //数据库名

        EncryptedDatabase encryptedDatabase = new EncryptedDatabase(
                DbManager.getInstance().getProver(DATABASENAME).getWritableDatabase());
        DaoMaster daoMaster = new DaoMaster(encryptedDatabase);
        //确保网页位置表存在
        WebPosDao.createTable(encryptedDatabase, true);
        // IdentityScopeType.None disables entity caching, so each load reads a fresh object from
        // the database.
        session = daoMaster.newSession(IdentityScopeType.None);
    }

    @Override
    public ZHResult<Integer> getWebPos(String url) {
        // The URL is the primary key, so at most one row matches.
        WebPos webpos = session.getWebPosDao().load(url);
        if(webpos!=null){
            return new ZHResult<Integer>(webpos.getPos());
        }
        return new ZHResult<Integer>(-4001,"对应 url 的位置信息不存在");
    }

    @Override
    public ZHResult<Void> putWebPos(String url,int pos,long currentTime) {
        //插入或替换一行
        WebPos webpos = new WebPos(url,pos,currentTime);
        // Because the URL is the key, saving the same URL again overwrites its old position and
        // time; a row id of zero or less counts as failure.
        long ok = session.getWebPosDao().insertOrReplace(webpos);
        if(ok>0){
            return new ZHResult<Void>(null);
        }
        return new ZHResult<Void>(-4001,"数据库插入网页阅读位置信息失败");
    }

    //删除当前时间currentTime之前的数据
    @Override
    public ZHResult<Void> deleteWebPos(long currentTime) {
        try {
            // le is inclusive: with rows timed 100, 200 and 300 and currentTime 200, the first two
            // are deleted. Only DaoException is turned into an error result.
            session.getWebPosDao()
                    .queryBuilder()
                    .where(WebPosDao.Properties.CurrentTime.le(currentTime))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return new ZHResult<Void>(null);
        }catch (DaoException e){
            return new ZHResult<Void>(-4001,"数据库删除网页阅读位置信息失败");
        }
    }




}
