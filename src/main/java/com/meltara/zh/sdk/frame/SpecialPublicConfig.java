/*
 * Resolves environment-dependent account IDs and jump URLs. Each getter calls
 * SystemConfig.getEnvType() on every call and switches on the result, with PRD sharing the default
 * branch, so any environment without its own case gets the production value. Nothing is cached, so
 * results follow GlobalConf.ENV as set by SystemConfig.init; if it is null, the switch throws
 * NullPointerException. The ID getters alias ST to the DEV constants, while the URL getters group
 * environments differently, so DMZ_ST and DMZ_UAT do not land in the same branch in every getter.
 * The three URL_ constants are the same for every environment.
 */
package com.meltara.zh.sdk.frame;

public class SpecialPublicConfig {
    /**
     * Customer-service account IDs. Under ST or DMZ_ST, getPubCustomServiceId returns
     * CUSTOM_ID_ST, which equals the DEV value 600000000583.
     */
    private static final long CUSTOM_ID_UAT = 600000000066L;
    private static final long CUSTOM_ID_DEV = 600000000583L;
    private static final long CUSTOM_ID_ST = CUSTOM_ID_DEV;
    private static final long CUSTOM_ID_PRD = 600000000257L;
    private static final long CUSTOM_ID_GREY = 600000000257L;
    /**
     * Play-app account IDs, with the same ST-to-DEV aliasing: ST yields 600000000694.
     */
    private static final long PLAY_APP_ID_UAT = 600000000077L;
    private static final long PLAY_APP_ID_DEV = 600000000694L;
    private static final long PLAY_APP_ID_ST = PLAY_APP_ID_DEV;
    private static final long PLAY_APP_ID_PRD = 600000000444L;
    private static final long PLAY_APP_ID_GREY = 600000000444L;
    /**
     * Community account IDs. COMMUNITY_ID_ST reuses DEV, so ST and DMZ_ST both yield 600000000740.
     */
    private static final long COMMUNITY_ID_PRD = 600000000248L;
    private static final long COMMUNITY_ID_UAT = 600000000096L;
    private static final long COMMUNITY_ID_DEV = 600000000740L;
    private static final long COMMUNITY_ID_ST = COMMUNITY_ID_DEV;

    /**
     * Backlog IDs follow the same pattern: UAT and DMZ_UAT give 600000000069, and anything
     * unlisted gives 600000000297.
     */
    private static final long BACKLOG_ID_UAT = 600000000069L;
    private static final long BACKLOG_ID_DEV = 600000000591L;
    private static final long BACKLOG_ID_ST = BACKLOG_ID_DEV;
    private static final long BACKLOG_ID_PRD = 600000000297L;

    /**
     * Bill conversation IDs. BILL_ID_ST equals BILL_ID_DEV, so getBillId returns 600000000471 for
     * DEV, ST and DMZ_ST alike.
     */
    private static final long BILL_ID_UAT = 600000000046L;
    private static final long BILL_ID_DEV = 600000000471L;
    private static final long BILL_ID_ST = BILL_ID_DEV;
    private static final long BILL_ID_PRD = 600000000102L;

    // 常量
    public static final String URL_AUTHENTICATION = "http://cmbls/functionjump?action=gofuncid&funcid=6014049&clean=false&cmb_app_trans_parms_start=here&IsNeedAuthenlize=Y&showtopbar=false";
    public static final String URL_REFERENCE_CHANEL = "http://cmbls/FunctionJump?id=1&action=gochannel&channelname=Reference";  //用于获取推荐关注账号分组内容
    public static final String URL_CMB_SETTING = "http://cmbls/functionjump?action=gofuncid&funcid=103000"; //用于获取系统设置

    /**
     * 公共客服号
     */
    public static long getPubCustomServiceId() {
        // Example: DMZ_UAT hits the UAT group and returns 600000000066, while PRD returns
        // 600000000257.
        long customId;
        switch (SystemConfig.getEnvType()) {
            case DEV:
                customId = CUSTOM_ID_DEV;
                break;

            case ST:
            case DMZ_ST:
                customId = CUSTOM_ID_ST; // ST环境下使用DEV环境号
                break;

            case UAT:
            case DMZ_UAT:
                customId = CUSTOM_ID_UAT;
                break;

            case PRD:
            default:
                customId = CUSTOM_ID_PRD;
                break;
        }
        return customId;
    }

    /**
     * 掌上生活公共账号
     */
    public static long getPlayAppPublicId() {
        long playAppId;
        // Same grouping as getPubCustomServiceId, only with different constants; for example,
        // DMZ_ST returns 600000000694.
        switch (SystemConfig.getEnvType()) {
            case DEV:
                playAppId = PLAY_APP_ID_DEV;
                break;

            case ST:
            case DMZ_ST:
                playAppId = PLAY_APP_ID_ST;
                break;

            case UAT:
            case DMZ_UAT:
                playAppId = PLAY_APP_ID_UAT;
                break;

            case PRD:
            default:
                playAppId = PLAY_APP_ID_PRD;
                break;
        }

        return playAppId;
    }

    /**
     * 获取小招Url
     */
    public static String getXiaoZhaoUrl() {
        String url;
        // Only DEV, ST and UAT have cases here. DMZ_ST and DMZ_UAT fall to default and get the
        // production URL, unlike the ID getters, where they follow ST and UAT.
        switch (SystemConfig.getEnvType()) {
            case DEV:
            case ST:
                // The three strings differ only in the address inside the src parameter, so any
                // edit to the shared part must be repeated in all three.
                url = "http://CMBLS/FunctionJump?action=gourl&authname=none&src=http%3A%2F%2F203.0.113.1%2FPCS2012%2FMobileService.aspx%3FhdType%3DNormal%26hdToken%3D%3C%3Fxml+version%3D%221.0%22+encoding%3D%22gb2312%22%3F%3E%3CToken%3E%3CsvcType%3EE%3C%2FsvcType%3E%3CIDType%3E%3C%2FIDType%3E%3CID%3E%3C%2FID%3E%3CCardIDList%3E%3C%2FCardIDList%3E%3CName%3E%3C%2FName%3E%3CFrom%3ES%3C%2FFrom%3E%3CSystime%3E20170711+15%3A17%3A19%3C%2FSystime%3E%3CVerify_Type%3EHMAC_SHA1%3C%2FVerify_Type%3E%3CVerify%3E7v%2FAmmvY7u3ES8tww5E%2FrBiYM5A%3D%3C%2FVerify%3E%3CErrCode%3E%3C%2FErrCode%3E%3CTitle%3E%3C%2FTitle%3E%3CErrMsg%3E%3C%2FErrMsg%3E%3CTransCode%3E%3C%2FTransCode%3E%3C%2FToken%3E";
                break;
            case UAT:
                url = "http://CMBLS/FunctionJump?action=gourl&authname=none&src=http%3A%2F%2F203.0.113.2%2FPCS2012%2FMobileService.aspx%3FhdType%3DNormal%26hdToken%3D%3C%3Fxml+version%3D%221.0%22+encoding%3D%22gb2312%22%3F%3E%3CToken%3E%3CsvcType%3EE%3C%2FsvcType%3E%3CIDType%3E%3C%2FIDType%3E%3CID%3E%3C%2FID%3E%3CCardIDList%3E%3C%2FCardIDList%3E%3CName%3E%3C%2FName%3E%3CFrom%3ES%3C%2FFrom%3E%3CSystime%3E20170711+15%3A17%3A19%3C%2FSystime%3E%3CVerify_Type%3EHMAC_SHA1%3C%2FVerify_Type%3E%3CVerify%3E7v%2FAmmvY7u3ES8tww5E%2FrBiYM5A%3D%3C%2FVerify%3E%3CErrCode%3E%3C%2FErrCode%3E%3CTitle%3E%3C%2FTitle%3E%3CErrMsg%3E%3C%2FErrMsg%3E%3CTransCode%3E%3C%2FTransCode%3E%3C%2FToken%3E";
                break;
            case PRD:
            default:
                url = "http://CMBLS/FunctionJump?action=gourl&authname=none&src=https%3A%2F%2Fhelper.bank.example%2FPCS2012%2FMobileService.aspx%3FhdType%3DNormal%26hdToken%3D%3C%3Fxml+version%3D%221.0%22+encoding%3D%22gb2312%22%3F%3E%3CToken%3E%3CsvcType%3EE%3C%2FsvcType%3E%3CIDType%3E%3C%2FIDType%3E%3CID%3E%3C%2FID%3E%3CCardIDList%3E%3C%2FCardIDList%3E%3CName%3E%3C%2FName%3E%3CFrom%3ES%3C%2FFrom%3E%3CSystime%3E20170711+15%3A17%3A19%3C%2FSystime%3E%3CVerify_Type%3EHMAC_SHA1%3C%2FVerify_Type%3E%3CVerify%3E7v%2FAmmvY7u3ES8tww5E%2FrBiYM5A%3D%3C%2FVerify%3E%3CErrCode%3E%3C%2FErrCode%3E%3CTitle%3E%3C%2FTitle%3E%3CErrMsg%3E%3C%2FErrMsg%3E%3CTransCode%3E%3C%2FTransCode%3E%3C%2FToken%3E";
                break;
        }

        return url;
    }

    /**
     * 获取智能客服Url
     */
    public static String getIntelligenceCustomerUrl() {

        String url;
        // Here DMZ_ST joins DEV and ST, and DMZ_UAT joins UAT, so each DMZ variant follows its
        // base environment.
        switch (SystemConfig.getEnvType()) {
            case DEV:
            case ST:
            case DMZ_ST:
                url = "cmbmobilebank://CMBLS/FunctionJump?id=1&action=gourl&authname=none&src=http%3A%2F%2F203.0.113.3%2Fmb5web%2Fsmartservicedefault.html&clean=false&closeCurrentView=false";
                break;
            case UAT:
            case DMZ_UAT:
                url = "cmbmobilebank://CMBLS/FunctionJump?id=1&action=gourl&authname=none&src=http%3A%2F%2F203.0.113.4%2Fmb5web%2Fsmartservicedefault.html&clean=false&closeCurrentView=false";
                break;
            case PRD:
            default:
                url = "cmbmobilebank://CMBLS/FunctionJump?id=1&action=gourl&authname=none&src=https%3A%2F%2Fai.bank.example%2Fmb5web%2Fsmartservicedefault.html&clean=false&closeCurrentView=false";
                break;
        }

        return url;
    }

    /**
     * 同城账号
     */
    public static long getCommunityId() {
        long communityId;
        switch (SystemConfig.getEnvType()) {
            case DEV:
                communityId = COMMUNITY_ID_DEV;
                break;

            case ST:
            case DMZ_ST:
                communityId = COMMUNITY_ID_ST; // ST环境下使用DEV环境号
                break;

            case UAT:
            case DMZ_UAT:
                communityId = COMMUNITY_ID_UAT;
                break;

            case PRD:
            default:
                communityId = COMMUNITY_ID_PRD;
                break;
        }

        return communityId;
    }

    /**
     * Public, non-final static that starts empty; unlike the other values here, it does not depend
     * on the environment.
     */
    public static String BACKLOG_PARAM = "";

    /**
     * 待办ID
     */
    public static long getBacklogId() {
        long backlogId;
        // DMZ_ST maps to BACKLOG_ID_ST, which equals the DEV value 600000000591.
        switch (SystemConfig.getEnvType()) {
            case DEV:
                backlogId = BACKLOG_ID_DEV;
                break;

            case ST:
            case DMZ_ST:
                backlogId = BACKLOG_ID_ST;
                break;
            case UAT:
            case DMZ_UAT:
                backlogId = BACKLOG_ID_UAT;
                break;

            case PRD:
            default:
                backlogId = BACKLOG_ID_PRD;
                break;
        }

        return backlogId;
    }

    /**
     * 待办Url
     */
    public static String getBackLogUrl() {

        String url;
        // DEV and ST share one host with an explicit port. DMZ_ST is grouped with PRD, and DMZ_UAT
        // has no case, so it also reaches default; both DMZ variants get the production URL.
        switch (SystemConfig.getEnvType()) {
            case DEV:
            case ST:
                url = "http://203.0.113.5:834/IFincalendar/Reminder/Reminder.aspx?EntranceFlag=Y";
                break;
            case UAT:
                url = "http://203.0.113.6/IFincalendar/Reminder/Reminder.aspx?EntranceFlag=Y";
                break;
            case PRD:
            case DMZ_ST:
            default:
                url = "https://mobile.bank.example/IFincalendar/Reminder/Reminder.aspx?EntranceFlag=Y";
                break;
        }

        return url;
    }

    /**
     * 待办未读数Url
     */
    public static String getBackLogUnreadCountUrl() {

        // Uses the same environment grouping, hosts and path as getBackLogUrl, but with a Command
        // query instead of EntranceFlag, so both methods must change together when a host moves.
        String url;
        switch (SystemConfig.getEnvType()) {
            case DEV:
            case ST:
                url = "http://203.0.113.5:834/IFincalendar/Reminder/Reminder.aspx?Command=CMD_GETTODOCOUNT";
                break;
            case UAT:
                url = "http://203.0.113.6/IFincalendar/Reminder/Reminder.aspx?Command=CMD_GETTODOCOUNT";
                break;
            case PRD:
            case DMZ_ST:
            default:
                url = "https://mobile.bank.example/IFincalendar/Reminder/Reminder.aspx?Command=CMD_GETTODOCOUNT";
                break;
        }

        return url;
    }

    /**
     * 获取账单会话id
     */
    public static long getBillId() {

        // Returns straight from each branch. DMZ_ST is grouped with DEV rather than ST, which
        // gives the same result because BILL_ID_ST equals BILL_ID_DEV.
        switch (SystemConfig.getEnvType()) {
            case DEV:
            case DMZ_ST:
                return BILL_ID_DEV;
            case ST:
                return BILL_ID_ST;
            case UAT:
            case DMZ_UAT:
                return BILL_ID_UAT;
            case PRD:
            default:
                return BILL_ID_PRD;

        }
    }

}
