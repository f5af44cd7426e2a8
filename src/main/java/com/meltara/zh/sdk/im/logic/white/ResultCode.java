package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCodeDef;

/**
 * Group result codes that GroupManagerImpl reports, or compares with the codes its services return.
 * Most are local names for codes ResultCodeDef already defines; GROUP_TYPE_NONE_ERROR is the code
 * the paged group-list request fails with on an unknown group type.
 */
final class ResultCode {

    private ResultCode() {
    }

    //数据库异常
    static final int GROUP_ERROR_DB = ResultCodeDef.CODE_DB_ERROR;

    //刷新群列表：群类型错误（服务返回）
    static final int GROUP_TYPE_NONE_ERROR = 203005;

    //查询本地群组列表失败
    static final int GROUP_FETCH_LOCAL_LIST_FAILED = ResultCodeDef.GRP_FETCH_GROUP_LIST_FAILED;

    //获取群信息失败
    static final int GROUP_FETCH_GROUP_INFO_FAILED = ResultCodeDef.GRP_FETCH_GROUPINFO_FAILED;

    //获取本地群成员列表失败
    static final int GROUP_FETCH_LOCAL_MEMBERS_FAILED = ResultCodeDef.GRP_FETCH_GROUP_MEMBER_FAILED;

    //群名称超长
    static final int ERROR_FOR_NAME_TOO_LONG = ResultCodeDef.GRP_MODIFY_GROUP_NAME_TOO_LONG;

    //踢人/邀请时获取联系人信息失败
    static final int GROUP_REFRESH_USER_FAILED = 203002;

    //扫码加群失败
    static final int SCAN_QR_CODE_ERROR = ResultCodeDef.GRP_JOIN_GROUP_FAILED;
}
