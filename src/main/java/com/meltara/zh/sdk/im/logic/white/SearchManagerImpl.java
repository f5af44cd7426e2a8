/*
 * Implements keyword search over an IM account's followed public accounts, contact sessions,
 * groups, chat messages and favorites, plus a date-bounded message listing. Each search lowercases
 * the keyword, loads a full candidate list from a backend service obtained through
 * ZHClientWhite.service or ZHOpenSDK.getManager, and filters it in memory with case-insensitive
 * substring matching. Most searches share one convention: a null param yields error 201017, an
 * empty keyword or a resultNum of 0 yields an empty success, a positive resultNum caps the hits
 * and a negative one leaves them uncapped. A failed service query generally degrades to fewer or
 * no results rather than an error. The class holds no fields, so no state carries over between
 * calls.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.QueryDirection;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IAtTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IWebLinkPayload;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.search.SearchManager;
import com.meltara.zh.sdk.im.api.search.model.IActorSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IFavoriteSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IMsgSearchResult;
import com.meltara.zh.sdk.im.api.search.model.SearchDateQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchMsgQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchQueryParam;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.MsgSearchResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHActorSearchResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavSearchResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@ZHManager
public class SearchManagerImpl implements SearchManager {
    public SearchManagerImpl() {
    }

    @Override
    @LoginAuth(needUser = true)
    public ZHResult<List<IActorSearchResult>> searchPublic(SearchQueryParam param) {
        // A null param is an error, unlike an empty keyword, which returns an empty success
        // further down.
        if (param == null) {
            return new ZHResult<>(201017, "搜索公众号参数错误");
        }
        String queryContent = param.keyWord;
        // resultNum 0 returns nothing, a positive value caps the hit count and a negative one
        // means no cap; e.g. -1 returns every followed account whose name matches.
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        ZLog.D("search public start" + System.currentTimeMillis());
        List<IActorSearchResult> result = new ArrayList<>();
        // The keyword is checked only after lowercasing; an empty or null keyword yields an empty
        // success.
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        List<ZHPublic> publics;
        // The whole followed list is loaded and filtered locally; a failed query is treated as an
        // empty list, so the caller gets an empty success rather than the service error.
        ZHResult<List<ZHPublic>> publicResult = ZHClientWhite.service(PublicService.class).
                queryFollowedPublicList(-1L, -1);
        if (publicResult.isSuc()) {
            publics = publicResult.result();
        } else {
            publics = new ArrayList<>();
        }
        int i = 0;
        for (IPublic publicTmp : publics) {
            // The cap is checked before each candidate, so with num 3 the loop stops at the
            // candidate after the third hit.
            if (num >0 && i >= num) {
                break;
            }
            // Accounts with a null or empty name can never match and are skipped. Matching is a
            // substring test on lowercased text, e.g. keyword "New" becomes "new" and matches
            // "Daily News".
            if (!TextUtils.isEmpty(publicTmp.getName())) {
                if (publicTmp.getName().toLowerCase().contains(content)) {
                    // Public accounts are reported with actor type SINGLE and the account id as
                    // the target.
                    ZHActorSearchResult searchPublicResult = new ZHActorSearchResult(
                            MsgActorType.SINGLE, publicTmp.getId(),
                            publicTmp.getName());
                    result.add(searchPublicResult);
                    i++;
                }
            }
        }
        ZLog.D("search public end" + System.currentTimeMillis());
        return new ZHResult<>(result);
    }

    @Override
    @LoginAuth(needUser = true)
    public ZHResult<List<IActorSearchResult>> searchContacts(SearchQueryParam param) {
        if (param == null) {
            return new ZHResult<>(201017, "搜索联系人参数错误");
        }
        String queryContent = param.keyWord;
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        ZLog.D("search contact start" + System.currentTimeMillis());
        List<IActorSearchResult> result = new ArrayList<>();
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        // Only sessions of type SINGLE are candidates, so group sessions never appear in these
        // results.
        List<MsgActorType> types = new ArrayList<>();
        types.add(MsgActorType.SINGLE);
        ZHResult<List<ZHSession>> sessionResult = ZHClientWhite.service(SessionService
                .class).querySessionsByType(types);
        List<ZHSession> list;
        if (sessionResult.isSuc()) {
            list = sessionResult.result();
        } else {
            list = new ArrayList<>();
        }
        int i = 0;
        for (ZHSession session : list) {
            if (num > 0 && i >= num) {
                break;
            }
            if (!TextUtils.isEmpty(session.getName())) {
                if (session.getName().toLowerCase().contains(content)) {
                    // The session's target id, not an id of the session itself, becomes the result
                    // id.
                    ZHActorSearchResult searchContact = new ZHActorSearchResult(
                            MsgActorType.SINGLE, session.getTargetId(),
                            session.getName());
                    result.add(searchContact);
                    i++;
                }
            }
        }
        ZLog.D("search contact end " + System.currentTimeMillis() + " size:"
                + result.size());
        return new ZHResult<>(result);
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IActorSearchResult>> searchChatContacts(SearchQueryParam param) {
        if (param == null) {
            return new ZHResult<>(201017, "搜索联系人参数错误");
        }
        String queryContent = param.keyWord;
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        ZLog.D("search contact start" + System.currentTimeMillis());
        List<IActorSearchResult> result = new ArrayList<>();
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        List<MsgActorType> types = new ArrayList<>();
        types.add(MsgActorType.SINGLE);
        ZHResult<List<ZHSession>> sessionZHResult = ZHClientWhite.service(SessionService
                .class).querySessionsByType(types);
        List<ZHSession> contactSessions;
        if (sessionZHResult.isSuc()) {
            contactSessions = sessionZHResult.result();
        } else {
            contactSessions = new ArrayList<>();
        }
        int i = 0;
        for (ZHSession session : contactSessions) {
            if (num > 0 && i >= num) {
                break;
            }
            if (!TextUtils.isEmpty(session.getName())) {
                if (session.getName().toLowerCase().contains(content)) {
                    ZHActorSearchResult searchContact = new ZHActorSearchResult(
                            MsgActorType.SINGLE, session.getTargetId(),
                            session.getName());
                    result.add(searchContact);
                    i++;
                }
            }
        }
        // A failed group query returns the contact hits already collected instead of an error.
        ZHResult<List<ZHGroup>> sessionsByGroupResult = ZHClientWhite.service(GroupService.class)
                .queryGroupListByType(0);
        List<ZHGroup> yungroups;
        if (sessionsByGroupResult.isSuc()) {
            yungroups = sessionsByGroupResult.result();
        } else {
            return new ZHResult<>(result);
        }
        Set<Long> yunGroupIds = new HashSet<>();
        Map<Long, String> yunGroup = new HashMap<>();
        // Groups whose getGroupType is not 1 are collected in yunGroupIds and excluded from the
        // member hits below; only type-1 groups get an id-to-name entry, which labels those hits.
        for (IGroup group : yungroups) {
            if (1 != group.getGroupType()) {
                yunGroupIds.add(group.getId());
                continue;
            }
            if (num > 0 && i > num) {
                break;
            }
            yunGroup.put(group.getId(), group.getName());
        }
        int groupnum = 0;
        ZHResult<Map<Long, List<String>>> groupsResult = ZHClientWhite.service(GroupService
                .class).searchMembers(content);
        if (groupsResult.isSuc()) {
            Map<Long, List<String>> groups = groupsResult.result();
            for (Long grouptId : groups.keySet()) {
                if (!yunGroupIds.contains(grouptId)) {
                    if (num > 0 && groupnum >= num) {
                        break;
                    }
                    ArrayList<String> names = new ArrayList<>();
                    // The member names are copied into a new ArrayList before being attached to
                    // the result.
                    names.addAll(groups.get(grouptId));
                    ZHActorSearchResult searchResult = new ZHActorSearchResult(
                            MsgActorType.GROUP, grouptId, yunGroup.get(grouptId));
                    searchResult.setMembersName(names);
                    result.add(searchResult);
                    groupnum++;
                }
            }
        }
        ZLog.D("search contact end" + System.currentTimeMillis());
        return new ZHResult<>(result);
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IActorSearchResult>> searchGroups(SearchQueryParam param, int groupType) {
        if (param == null) {
            return new ZHResult<>(201017, "搜索群组参数错误");
        }
        String queryContent = param.keyWord;
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        long start = System.currentTimeMillis();
        ZLog.D("search group start" + start);
        List<IActorSearchResult> result = new ArrayList<>();
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        ZHResult<List<ZHGroup>> groupsResult = ZHClientWhite.service(GroupService.class)
                .queryGroupListByType(groupType);
        if (!groupsResult.isSuc()) {
            return new ZHResult<>(result);
        }
        List<ZHGroup> groups = groupsResult.result();
        Set<Long> groupIds = new HashSet<>();
        Map<Long, String> group = new HashMap<>();
        int i = 0;
        for (IGroup singleGroup : groups) {
            // With groupType 0 only groups of type 1 are searched; the others go into groupIds so
            // the member pass skips them too.
            if (groupType == 0 && 1 != singleGroup.getGroupType()) {
                groupIds.add(singleGroup.getId());
                continue;
            }
            if (num > 0 && i >= num) {
                break;
            }
            if (singleGroup.getName() != null && singleGroup.getName().toLowerCase()
                    .contains(content)) {
                ZHActorSearchResult searchResult = new ZHActorSearchResult(
                        MsgActorType.GROUP, singleGroup.getId(), singleGroup.getName());
                ArrayList<String> names = new ArrayList<>();
                searchResult.setMembersName(names);
                result.add(searchResult);
                i++;
                groupIds.add(singleGroup.getId());
            } else {
                // Non-matching groups keep their names here so a later member hit can be labelled
                // with its group name.
                group.put(singleGroup.getId(), singleGroup.getName());
            }
        }
        ZHResult<Map<Long, List<String>>> groupsResult1 = ZHClientWhite.service(GroupService.class)
                .searchMembers(content);
        if (groupsResult1.isSuc()) {
            Map<Long, List<String>> searchGroups = groupsResult1.result();
            // Member hits carry only group ids, so the group records are fetched in one batch to
            // read their types.
            List<Long> groupidList = new ArrayList<>();
            for (Long grouptId : searchGroups.keySet()) {
                groupidList.add(grouptId);
            }
            ZHResult<List<ZHGroup>> queryResult = ZHClientWhite
                    .service(GroupService.class).queryGroupsByIds(groupidList);
            if (queryResult.isSuc()) {
                List<ZHGroup> groupResults = queryResult.result();
                for (ZHGroup singleGroup : groupResults) {
                    long id = singleGroup.getId();
                    if (groupIds.contains(id)) {
                        continue;
                    }
                    if (num > 0 && i >= num) {
                        break;
                    }

                    ArrayList<String> names = new ArrayList<>();
                    // Member hits can come from any group, so the type filter is applied again
                    // here; e.g. with groupType 2, a hit in a type-1 group is dropped.
                    if (groupType == 0 || singleGroup.getGroupType() == groupType) {
                        names.addAll(searchGroups.get(id));
                        ZHActorSearchResult searchResult = new ZHActorSearchResult(
                                MsgActorType.GROUP, id, group.get(id));
                        searchResult.setMembersName(names);
                        result.add(searchResult);
                        i++;
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        ZLog.D("search group end cost = " + (end - start) + "  groups size = " + groups.size());
        return new ZHResult<>(result);
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IActorSearchResult>> searchGroupsForName(SearchQueryParam param, int groupType) {
        if (param == null) {
            return new ZHResult<>(201017, "搜索群组参数错误");
        }
        String queryContent = param.keyWord;
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        ZLog.D("search group start" + System.currentTimeMillis());
        List<IActorSearchResult> result = new ArrayList<>();
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        ZHResult<List<ZHGroup>> groupsResult = ZHClientWhite.service(GroupService.class)
                .queryGroupListByType(groupType);
        if (!groupsResult.isSuc()) {
            return new ZHResult<>(result);
        }
        List<ZHGroup> groups = groupsResult.result();
        int i = 0;
        for (IGroup singleGroup : groups) {
            if (groupType == 0 && 1 != singleGroup.getGroupType()) { // type 0 only matches groups of type 1
                continue;
            }

            if (num > 0 && i >= num) {
                break;
            }
            if (singleGroup.getName() != null && singleGroup.getName().toLowerCase()
                    .contains(content)) {
                ZHActorSearchResult searchResult = new ZHActorSearchResult(
                        MsgActorType.GROUP, singleGroup.getId(), singleGroup.getName());
                ArrayList<String> names = new ArrayList<>();
                searchResult.setMembersName(names);
                result.add(searchResult);
                i++;
            }
        }
        return new ZHResult<>(result);
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IMessage>> searchDateMessage(SearchDateQueryParam param) {
        MsgQueryParam param1 = new MsgQueryParam();
        param1.targetId = param.targetId;
        param1.fromTime = param.fromTime;
        param1.queryDir = QueryDirection.FORWARD;
        param1.toTime = param.toTime;
        List<MsgStatus> statuses = new ArrayList<>();
        statuses.add(MsgStatus.NEW);
        statuses.add(MsgStatus.SENDING);
        statuses.add(MsgStatus.FAILED);
        statuses.add(MsgStatus.SUCCESS);
        statuses.add(MsgStatus.UNREAD);
        statuses.add(MsgStatus.READ);
        param1.status = statuses;
        param1.payloadType = null;
        param1.count = 1;
        ZHResult<List<ZHMessage>> topMessage = ZHClientWhite.service(ChatMsgService.class).
                queryTopMessage(param1);
        List<IMessage> result = new ArrayList<>();
        // Only the first element of the returned list is used, as the anchor for the date query
        // below.
        if (topMessage.isSuc() && topMessage.result().size() > 0) {
            IMessage msg = topMessage.result().get(0);
            // The cutoff starts from the current time in the device's default time zone, since the
            // Locale argument only selects calendar conventions. Time of day is zeroed, the day is
            // set to 1 and then four months are subtracted. So any moment in month 7 gives 00:00
            // on day 1 of month 3, and month 2 gives month 10 of the previous year.
            Calendar c = Calendar.getInstance(Locale.CHINA);
            long now = System.currentTimeMillis();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -4); //查询4个月的数据
            // The later of the anchor message's time and the cutoff becomes fromTime, so history
            // older than the cutoff is never listed.
            if (msg.getTime() < c.getTimeInMillis()) {
                param1.fromTime = c.getTimeInMillis();
            } else {
                param1.fromTime = msg.getTime();
            }
            // The same parameter object is reused for the date-list query, so count is reset from
            // the 1 used for the anchor query.
            param1.count = 0;
            ZHResult<List<ZHMessage>> list = ZHClientWhite.service(ChatMsgService.class).
                    queryMessagesByDateList(param1);
            // A failed date query leaves the list empty, which ends in the error below.
            if (list.isSuc()) {
                result.addAll(list.result());
            }
        }
        if (result.size() > 0) {
            return new ZHResult<>(result);
        } else {
            return new ZHResult<>(201018, "查询结果为空");
        }
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IMsgSearchResult>> searchMessage(SearchMsgQueryParam param) {
        if (param == null) {
            return new ZHResult<>(201017, "批量获取消息参数错误");
        }
        String key = param.keyWord;
        long id = param.peerId;
        // Unlike the actor searches, an empty keyword is an error here. resultNum is never read,
        // so every hit is returned.
        if (TextUtils.isEmpty(key)) {
            return new ZHResult<>(201017, "批量获取消息参数错误");
        }

        long startSearchTime = System.currentTimeMillis();
        key = key.toLowerCase();
        List<IMsgSearchResult> result = new ArrayList<>();
        List<IMsgSearchResult> searchMsgs = new ArrayList<>();
        List<IMessage> msgs = getAllMessages(id);
        // Reverses the order getAllMessages returns. For peerId 0 that order is oldest first, so
        // hits then run newest first and the newest hit heads the grouped result.
        Collections.reverse(msgs);
        for (IMessage msg : msgs) {
            if (msg == null) {
                continue;
            }
            IMsgPayload payload = msg.getPayload();
            // Each branch casts the payload to the interface for its type code; messages of any
            // other type produce no hit.
            int type = payload.getType();
            if (type == 256) {
                ITextPayload payload1 = (ITextPayload) payload;
                String content = payload1.getContent();
                if (content != null && content.toLowerCase().contains(key)) {
                    // A text that both starts with "#(" and ends with ")" is left out even when it
                    // matches, e.g. "#(abc)" with keyword "abc".
                    if (!content.startsWith("#(") || !content.endsWith(")")) {
                        searchMsgs.add(new MsgSearchResult(msg, content));
                    }
                }
            } else if (type == 263) {
                IAtTextPayload payload1 = (IAtTextPayload) payload;
                String content = payload1.getContent();
                if (content != null && content.toLowerCase().contains(key)) {
                    searchMsgs.add(new MsgSearchResult(msg, content));
                }
            } else if (type == 259) {
                IImageTextPayload payload1 = (IImageTextPayload) payload;
                List<IImageTextEntity> list = payload1.getList();
                // Every matching entry title adds its own hit, so one image-text message can
                // appear several times in the list.
                for (IImageTextEntity e : list) {
                    if (!TextUtils.isEmpty(e.getTitle()) && e.getTitle().toLowerCase().contains(key)) {
                        searchMsgs.add(new MsgSearchResult(msg, e.getTitle()));
                    }
                }
            } else if (type == 268) {
                // Link-style hits store their title with a prefix prepended as the summary.
                IPublicForwardPayload payload1 = (IPublicForwardPayload) payload;
                String title = payload1.getTitle();
                if (title != null && title.toLowerCase().contains(key)) {
                    searchMsgs.add(new MsgSearchResult(msg, "[链接]" + title));
                }
            } else if (type == 265) {
                IWebLinkPayload payload1 = (IWebLinkPayload) payload;
                String title = payload1.getTitle();
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(key)) {
                    searchMsgs.add(new MsgSearchResult(msg, "[链接]" +title));
                }
            } else if (type == 272) {
                ICustomPayload payload1 = (ICustomPayload) payload;
                String json = payload1.getContent();
                String fileName = null;
                try {
                    // The custom content is parsed as a JSON object and only a String "fileName"
                    // value is searched. Unparsable content is logged and skipped, so one bad
                    // message does not fail the whole search.
                    Map map = GSON.global().fromJson(json, Map.class);
                    Object nameValue = map == null ? null : map.get("fileName");
                    if (nameValue instanceof String) {
                        fileName = (String) nameValue;
                    }
                } catch (RuntimeException e) {
                    ZLog.D("search message skip custom payload " + e);
                }
                if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(key)) {
                    searchMsgs.add(new MsgSearchResult(msg, "[文件]" +fileName));
                }
            }
        }
        if (searchMsgs.size() > 0) {
            // A new head result is built from the first hit's message and summary instead of
            // reusing that hit object, and then the full hit list is attached to it.
            MsgSearchResult sResult = new MsgSearchResult(searchMsgs.get(0)
                    .getMsgResult(), searchMsgs.get(0).getSummerResult());
            sResult.setMsgSearchResults(searchMsgs);
            sResult.setMsgResultNum(searchMsgs.size());
            result.add(sResult);
        }
        long searchEndTime = System.currentTimeMillis();
        long offset = searchEndTime - startSearchTime;
        ZLog.D("search message cost " + offset);
        return new ZHResult<>(result);
    }

    @LoginAuth(needUser = true)
    @Override
    public ZHResult<List<IFavoriteSearchResult>> searchFavorite(SearchQueryParam param) {
        ZLog.D("search favorite start" + System.currentTimeMillis());
        if (param == null) {
            return new ZHResult<>(201017, "搜索收藏参数错误");
        }
        String queryContent = param.keyWord;
        int num = param.resultNum;
        String content = queryContent == null ? "" : queryContent.toLowerCase();
        List<IFavoriteSearchResult> result = new ArrayList<>();
        if (TextUtils.isEmpty(content) || num == 0) {
            return new ZHResult<>(result);
        }
        // Favorites come from FavoriteManager through ZHOpenSDK; a failed list returns an empty
        // success.
        Result<List<IFavoriteMsg>> favoriteListResult = ZHOpenSDK.getManager(FavoriteManager.class)
                .getFavoriteList();
        List<IFavoriteMsg> favoriteList;
        if (favoriteListResult.isSuc()) {
            favoriteList = favoriteListResult.result();
        } else {
            return new ZHResult<>(result);
        }
        int i = 0;
        for (IFavoriteMsg favoriteMsg : favoriteList) {
            if (num > 0 && i >= num) {
                break;
            }
            IMessage msg = favoriteMsg.getMsg();
            if (msg == null) {
                continue;
            }
            // The sender must resolve to a user, group or public account, and a favorite whose
            // sender cannot be resolved is skipped even when its content would match.
            ZHResult<? extends IMsgActor> actorResult = getDetailFromId(msg.getSenderId());
            String name;
            if (actorResult != null && actorResult.isSuc()) {
                name = actorResult.result().getName();
            } else {
                continue;
            }
            // The cap counts results, not scanned favorites; e.g. with resultNum 2 the loop ends
            // at the favorite after the second hit.
            int type = msg.getPayload().getType();
            if (type == 259) {
                // The payload is cast to the concrete ImageTextPayload class here, not to the
                // interface that searchMessage uses.
                ImageTextPayload imgMsg = (ImageTextPayload) msg.getPayload();
                // only the first entry of an image-text message is matched
                Iterator<IImageTextEntity> iterator = imgMsg.getList().iterator();
                if (!iterator.hasNext()) {
                    continue;
                }
                IImageTextEntity e = iterator.next();
                if (e.getTitle() != null && !TextUtils.isEmpty(e.getTitle())) {
                    if (e.getTitle().toLowerCase().contains(content)) {
                        result.add(new ZHFavSearchResult(favoriteMsg, e.getTitle(), name));
                        i++;
                    }
                }

            } else if (type == 256) {
                ITextPayload tmp = (ITextPayload) msg.getPayload();
                String text = tmp.getContent();
                if (!TextUtils.isEmpty(text) && text.toLowerCase().contains(content)) {
                    result.add(new ZHFavSearchResult(favoriteMsg, text, name));
                    i++;
                }
            } else if (type == 263) {
                IAtTextPayload tmp = (IAtTextPayload) msg.getPayload();
                String text = tmp.getContent();
                if (!TextUtils.isEmpty(text) && text.toLowerCase().contains(content)) {
                    result.add(new ZHFavSearchResult(favoriteMsg, text, name));
                    i++;
                }
            } else if (type == 265) {
                IWebLinkPayload payload = (IWebLinkPayload) msg.getPayload();
                String title = payload.getTitle();
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(content)) {
                    result.add(new ZHFavSearchResult(favoriteMsg, title, name));
                    i++;
                }
            } else if (type == 257 || type == 258) {
                // Payload types 257 and 258 have no text searched here, so they match on the
                // sender name alone and get an empty summary; e.g. keyword "ann" finds them for
                // sender "Anna".
                if (name.toLowerCase().contains(content)) {
                    result.add(new ZHFavSearchResult(favoriteMsg, "", name));
                    i++;
                }
            }
        }
        ZLog.D("search favorite end" + System.currentTimeMillis());
        return new ZHResult<>(result);
    }

    /**
     * Resolves an actor id by asking ZHUtils which kind of id it is and then querying the matching
     * service. The checks run in the order user, group, public, so the first one that accepts the
     * id wins. Non-positive or unclassified ids return null, which searchFavorite treats like a
     * failed lookup.
     */
    private ZHResult<? extends IMsgActor> getDetailFromId(long id) {

        if (id <= 0) {
            return null;
        } else if (ZHUtils.isUserId(id)) {
            return ZHClientWhite.service(UserService.class).queryZHUserById(id);
        } else if (ZHUtils.isGroupId(id)) {
            return ZHClientWhite.service(GroupService.class).queryGroupById(id);
        } else if (ZHUtils.isPublicId(id)) {
            return ZHClientWhite.service(PublicService.class).queryPublicInfo(id);
        }
        return null;
    }

    /**
     * The payload types requested here must match the types searchMessage handles. A new
     * searchable type needs an entry both here and in that type check. A failed query yields an
     * empty list rather than an error. id 0 (全部查询) gathers every conversation's messages, in
     * time order.
     */
    private List<IMessage> getAllMessages(long id) {
        // Each session is gathered through a recursive call with its target id, and the merged
        // list is then sorted by time because each session's messages are fetched separately.
        if (id == 0) {
            List<IMessage> all = new ArrayList<>();
            ZHResult<List<ZHSession>> sessions = ZHClientWhite.service(SessionService.class).queryAllSessions();
            if (sessions.isSuc()) {
                for (ZHSession session : sessions.result()) {
                    all.addAll(getAllMessages(session.getTargetId()));
                }
            }
            all.sort(Comparator.comparingLong(IMessage::getTime));
            return all;
        }
        // For a single target, one query requests six message statuses and the searchable payload
        // types.
        MsgQueryParam msgParam = new MsgQueryParam();
        msgParam.targetId = id;
        List<MsgStatus> statuses = new ArrayList<>();
        statuses.add(MsgStatus.NEW);
        statuses.add(MsgStatus.SENDING);
        statuses.add(MsgStatus.FAILED);
        statuses.add(MsgStatus.SUCCESS);
        statuses.add(MsgStatus.UNREAD);
        statuses.add(MsgStatus.READ);
        msgParam.status = statuses;
        List<Integer> types = new ArrayList<>();
        types.add(256);
        types.add(263);
        types.add(268);
        types.add(259);
        types.add(265);
        types.add(272);
        msgParam.payloadType = types;
        Result<List<IMessage>> msgResult = ZHOpenSDK.getManager(MsgManager.class).
                queryMessages(msgParam);
        List<IMessage> msgs;
        if (msgResult.isSuc()) {
            msgs = msgResult.result();
        } else {
            msgs = new ArrayList<>();
        }

        return msgs;
    }
}
