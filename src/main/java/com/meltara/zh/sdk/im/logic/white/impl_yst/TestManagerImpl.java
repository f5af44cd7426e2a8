/*
 * Drives manual checks of the SDK's tester, system, emotion, user-lookup and user-storage
 * services, and writes what it observes to the Android log instead of returning or asserting
 * anything. Each method gets a service through ZHClientWhite, ZHClientBlack, ZHOpenSDK or the
 * static UserWorker and feeds it fixed inputs, including zero, negative and null values, so the
 * log shows how each path reacts. Lookups through YSTManager and UserWorker answer through
 * ResultCallback. UserService answers synchronously with a ZHResult that is checked for null, then
 * success, then failure. The only field is the sendMsg counter, and testUpdateZHUserById works on
 * an id that testInsertZHUserById writes, so running the insert test first gives the update a
 * stored row.
 */
package com.meltara.zh.sdk.im.logic.white.impl_yst;

import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_yst.TestManager;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.EmotionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.Tester;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserWorker;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the message counter, and every method returns void, so anything this
 * class observes shows up only in logcat.
 */
public class TestManagerImpl implements TestManager {

    /**
     * Java fills the new array with zeros. Logging received.length shows how many bytes came back,
     * which can be compared with the 10485760 sent.
     */
    @Override
    public void testDataSize(){
        // round-trips a 10 MB payload through the tester service
        byte[] received = ZHClientWhite.service(Tester.class).test3(new byte[10485760]);
        Log.i("testxusiyu","test receive:" + received.length);
    }

    /**
     * Delegates straight to the tester service; this method itself logs nothing.
     */
    @Override
    public void testLog(){
        ZHClientWhite.service(Tester.class).testLog();
    }

    /**
     * Passes mockCmp through unchanged, null or empty included; this class keeps no copy of it.
     */
    @Override
    public void setMockCmp(String mockCmp){
        ZHClientWhite.service(Tester.class).setMockCmp(mockCmp);
    }

    @Override
    public void testJsonModel(){
        // The toString result is discarded, so the call only exercises getting the EmotionService
        // instance and whatever its toString does.
        ZHClientWhite.service(EmotionService.class).toString();
    }

    /**
     * Counts test messages sent since this object was created. It starts at 1 and the
     * post-increment reads it before adding one, so the first log line ends in 1 and the second in
     * 2; refused sends leave it unchanged.
     */
    private int count = 1;
    @Override
    public void sendMsg(byte[] bs){
        // GlobalConf.isTest gates the send. Outside a test configuration the bytes are dropped and
        // only a refusal is logged, whose Chinese text says test messages are not allowed in
        // production.
        if(GlobalConf.isTest()) {
            // bs is handed over as given; neither its length nor its content is checked here.
            ZHClientWhite.service(SystemService.class).sendRequestForTest(bs);
            Log.i("CinCheck","消息已发送" + (count++));
        } else {
            Log.i("CinCheck","生产环境不允许发测试消息！");
        }
    }

    /**
     * Issues five refreshYSTUserInfo requests back to back without waiting, so the method returns
     * before any callback runs and the log lines appear in whatever order the callbacks fire. The
     * log labels mark the ids as two valid users, a negative id, zero and a positive id that is
     * wrong.
     */
    @Override
    public void getODCCardManager(){
        //async, has callback
        ZHOpenSDK.getManager(YSTManager.class).refreshYSTUserInfo(625072848L, new ResultCallback<IUser>() {
            // Logs the failure code and description; the description is appended right after the
            // word with no separator.
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--manager:","测试正确用户,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(IUser iUser) {
                // Prints each profile field of interest so that missing values appear as null in
                // the log.
                Log.i("odc单元测试--manager:","测试正确用户id1(信息全),tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Second known user; its success label differs from the first only by the missing trailing
        // 1.
        ZHOpenSDK.getManager(YSTManager.class).refreshYSTUserInfo(300820211L, new ResultCallback<IUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--manager:","测试正确用户,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(IUser iUser) {
                Log.i("odc单元测试--manager:","测试正确用户id,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Negative id: shows whether the manager turns it away through onFailed or still returns a
        // user.
        ZHOpenSDK.getManager(YSTManager.class).refreshYSTUserInfo(-100L, new ResultCallback<IUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--manager:","测试<0的用户id,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(IUser iUser) {
                Log.i("odc单元测试--manager:","测试<0的用户id,tel:" + iUser.getOfficeTel()
                        + ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment()
                        + ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId()
                        + ",openid:" + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Zero id, logged under its own label so it can be told apart from the negative case.
        ZHOpenSDK.getManager(YSTManager.class).refreshYSTUserInfo(0L, new ResultCallback<IUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--manager:","测试=0的用户id,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(IUser iUser) {
                Log.i("odc单元测试--manager:","测试=0的用户id,tel:" + iUser.getOfficeTel()
                        + ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment()
                        + ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId()
                        + ",openid:" + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // The label marks this as a positive id that is wrong, separating an unknown user from the
        // invalid-range cases above.
        ZHOpenSDK.getManager(YSTManager.class).refreshYSTUserInfo(123253654L, new ResultCallback<IUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--manager:","测试>0但错误的用户id,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(IUser iUser) {
                Log.i("odc单元测试--manager:","测试>0但错误的用户id,tel:" + iUser.getOfficeTel()
                        + ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment()
                        + ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId()
                        + ",openid:" + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });
    }

    /**
     * Calls UserWorker.takeODCCard directly, without going through YSTManager, with six id pairs:
     * the two known ids, each known id with 0, both zero, both -1, and the wrong positive id
     * twice. None of the calls is awaited, so the six callbacks may log in any order.
     */
    @Override
    public void getODCCardWorker(){
        UserWorker.takeODCCard(625072848L, 300820211L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Known first id with 0 as the second, isolating a zero in the second position.
        UserWorker.takeODCCard(625072848L, 0L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Zero in the first position with a known second id, the mirror of the previous call.
        UserWorker.takeODCCard(0L, 300820211L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        UserWorker.takeODCCard(0L, 0L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // Both ids -1, covering negative input in both parameters at once.
        UserWorker.takeODCCard(-1L, -1L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

        // The same unknown positive id in both positions, also used as the wrong id in
        // getODCCardManager.
        UserWorker.takeODCCard(123253654L, 123253654L, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int code, String description) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,code:" + code + ",description" + description);
            }

            @Override
            public void onSuccess(ZHUser iUser) {
                Log.i("odc单元测试--Worker:","当前用户id和查询用户id同时为0,tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }
        });

    }

    /**
     * Queries UserService synchronously through ZHClientBlack for four ids: two known users, zero
     * and a negative id. Each ZHResult goes through the same three-way check, one after another in
     * this order.
     */
    @Override
    public void testQueryZHUserById(){
        // One variable is reused for all four queries, and each assignment replaces the previous
        // result before it is tested.
        ZHResult<ZHUser> zhUserResult = null;
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(300820211L);
        // Null is checked first so that isSuc, code and description are never called on null.
        // After that, isSuc decides between printing the user and printing the failure code and
        // description.
        if(zhUserResult == null){
            Log.i("odc单元测试--testQuery:","300820211,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            // result() is read only once isSuc is true, and its fields are logged without further
            // checks.
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testQuery:","300820211,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testQuery:","300820211,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }

        // Zero id; the outcome shows how the store treats an id of 0.
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(0L);
        if(zhUserResult == null){
            Log.i("odc单元测试--testQuery:","0,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testQuery:","0,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testQuery:","0,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }

        // Second known user, checked the same way.
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(625072848L);
        if(zhUserResult == null){
            Log.i("odc单元测试--testQuery:","625072848,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testQuery:","625072848,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testQuery:","625072848,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }

        // Negative id -123. testInsertZHUserById stores a user under this id, so running that test
        // first can change what this query finds.
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(-123L);
        if(zhUserResult == null){
            Log.i("odc单元测试--testQuery:","-123,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testQuery:","-123,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testQuery:","-123,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }
    }

    /**
     * Writes four users with insertOrReplaceZHUser, then reads each back by id so that the log
     * shows what the store kept. The ids cover an ordinary user, a user with gender -1, a negative
     * id, and a user with every string null.
     */
    @Override
    public void testInsertZHUserById(){
        // The constructor takes the id followed by two strings; the remaining fields are filled
        // through setters.
        ZHUser zhUser1 = new ZHUser(123456789L, "测试插入", "00000");
        zhUser1.setEmail("测试：tester@mail.example");
        zhUser1.setOfficeTel("测试：12345678");
        zhUser1.setExtSysId("测试：sysid1");
        zhUser1.setMobileNumber("测试：666666666");
        // Gender 1 here and -1 for the second user, so the read-back shows whether both values
        // survive.
        zhUser1.setGender(1);
        zhUser1.setOpenId("aaaaaaaaaaaaaaaaaaaaa");
        zhUser1.setDepartment("测试：部门");

        ZHClientBlack.service(UserService.class).insertOrReplaceZHUser(zhUser1);

        ZHUser zhUser2 = new ZHUser(123456780L, "测试插入", "00000");
        zhUser2.setEmail("测试：tester@mail.example");
        zhUser2.setOfficeTel("测试：12345678");
        zhUser2.setExtSysId("测试：sysid1");
        zhUser2.setMobileNumber("测试：666666666");
        zhUser2.setGender(-1);
        zhUser2.setOpenId("aaaaaaaaaaaaaaaaaaaaa");
        zhUser2.setDepartment("测试：部门");
        ZHClientBlack.service(UserService.class).insertOrReplaceZHUser(zhUser2);

        // Negative id, stored to see whether the store accepts ids below zero.
        ZHUser zhUser3 = new ZHUser(-123L, "测试插入", "00000");
        zhUser3.setEmail("测试：tester@mail.example");
        zhUser3.setOfficeTel("测试：12345678");
        zhUser3.setExtSysId("测试：sysid1");
        zhUser3.setMobileNumber("测试：666666666");
        zhUser3.setGender(1);
        zhUser3.setOpenId("aaaaaaaaaaaaaaaaaaaaa");
        zhUser3.setDepartment("测试：部门");
        ZHClientBlack.service(UserService.class).insertOrReplaceZHUser(zhUser3);

        // Every nullable field is null, which shows whether the store accepts nulls and how they
        // read back.
        ZHUser zhUser4 = new ZHUser(123456781L, null, null);
        zhUser4.setEmail(null);
        zhUser4.setOfficeTel(null);
        zhUser4.setExtSysId(null);
        zhUser4.setMobileNumber(null);
        zhUser4.setGender(1);
        zhUser4.setOpenId(null);
        zhUser4.setDepartment(null);
        ZHClientBlack.service(UserService.class).insertOrReplaceZHUser(zhUser4);

        // Ids are listed in a different order from the inserts, with -123 last; the order affects
        // only the sequence of log lines.
        List<Long> zhUserIDList = new ArrayList<>();
        zhUserIDList.add(123456789L);
        zhUserIDList.add(123456780L);
        zhUserIDList.add(123456781L);
        zhUserIDList.add(-123L);

        ZHResult<ZHUser> zhUserResult = null;

        // The queries start only after all four insert calls have returned, and each one uses the
        // same null, success and failure check as testQueryZHUserById.
        for(Long zhUserID : zhUserIDList){
            zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(zhUserID);
            if(zhUserResult == null){
                Log.i("odc单元测试--testInsert:",zhUserID+",zhUserResult is null");
            }else if(zhUserResult.isSuc()){
                ZHUser iUser = zhUserResult.result();
                Log.i("odc单元测试--testInsert:",zhUserID+",tel:" + iUser.getOfficeTel() +
                        ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                        ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                        + iUser.getOpenId() + ",gender:" + iUser.getGender());
            }else{
                Log.i("odc单元测试--testInsert:",zhUserID+",code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
            }
        }
    }

    /**
     * Updates user 123456789, the id testInsertZHUserById writes, first with full new values and
     * then with nulls, and reads the row back after each update. Running the insert test
     * beforehand gives the update an existing row to change.
     */
    @Override
    public void testUpdateZHUserById(){
        // Every logged string gets the 更新11 prefix and gender becomes -1, so updated values are
        // easy to tell from the inserted ones.
        ZHUser zhUser1 = new ZHUser(123456789L, "更新11", "00000");
        zhUser1.setEmail("更新11：tester@mail.example");
        zhUser1.setOfficeTel("更新11：12345678");
        zhUser1.setExtSysId("更新11：sysid1");
        zhUser1.setMobileNumber("更新11：666666666");
        zhUser1.setGender(-1);
        zhUser1.setOpenId("更新11aaaaaaaaaaaaaaaaaaaaa");
        zhUser1.setDepartment("更新11：部门");

        ZHClientBlack.service(UserService.class).updateZHUser(zhUser1);

        ZHResult<ZHUser> zhUserResult = null;
        // Read-back after the first update. Comparing it with the insert test's log shows which
        // fields updateZHUser rewrote.
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(123456789L);
        if(zhUserResult == null){
            Log.i("odc单元测试--testUpdate:","123456789正确数据,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testUpdate:","123456789正确数据,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testUpdate:","123456789正确数据,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }

        // Same id with all strings null. The read-back shows whether updateZHUser overwrites
        // stored values with null or keeps the earlier ones.
        ZHUser zhUser2 = new ZHUser(123456789L, null, null);
        zhUser2.setEmail(null);
        zhUser2.setOfficeTel(null);
        zhUser2.setExtSysId(null);
        zhUser2.setMobileNumber(null);
        zhUser2.setGender(-1);
        zhUser2.setOpenId(null);
        zhUser2.setDepartment(null);

        ZHClientBlack.service(UserService.class).updateZHUser(zhUser2);

        // Read-back after the null update, labelled as null data so that it can be told from the
        // first read in the log.
        zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(123456789L);
        if(zhUserResult == null){
            Log.i("odc单元测试--testUpdate:","123456789null数据,zhUserResult is null");
        }else if(zhUserResult.isSuc()){
            ZHUser iUser = zhUserResult.result();
            Log.i("odc单元测试--testUpdate:","123456789null数据,tel:" + iUser.getOfficeTel() +
                    ",mobile:" + iUser.getMobileNumber() + ",department:" + iUser.getDepartment() +
                    ",email:" + iUser.getEmail() + ",extSysId:" + iUser.getExtSysId() + ",openid:"
                    + iUser.getOpenId() + ",gender:" + iUser.getGender());
        }else{
            Log.i("odc单元测试--testUpdate:","123456789null数据,code"+ zhUserResult.code() + ", description:" + zhUserResult.description());
        }

    }
}
