/*
 * Search over contacts, chat contacts, public accounts, groups, favorites and messages, each
 * returning a Result list directly rather than through a callback. Actor searches share
 * SearchQueryParam and return IActorSearchResult; message search uses SearchMsgQueryParam, and
 * date search returns plain IMessage entries.
 */
package com.meltara.zh.sdk.im.api.search;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.search.model.IActorSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IFavoriteSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IMsgSearchResult;
import com.meltara.zh.sdk.im.api.search.model.SearchDateQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchMsgQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchQueryParam;

import java.util.List;

public interface SearchManager {

    Result<List<IActorSearchResult>> searchContacts(SearchQueryParam param);

    Result<List<IActorSearchResult>> searchChatContacts(SearchQueryParam param);

    Result<List<IActorSearchResult>> searchPublic(SearchQueryParam param);

    /**
     * Both group searches take an extra int subCategory alongside the shared query parameters.
     */
    Result<List<IActorSearchResult>> searchGroups(SearchQueryParam param, int subCategory);

    Result<List<IActorSearchResult>> searchGroupsForName(SearchQueryParam param, int subCategory);

    Result<List<IFavoriteSearchResult>> searchFavorite(SearchQueryParam param);

    Result<List<IMsgSearchResult>> searchMessage(SearchMsgQueryParam param);

    Result<List<IMessage>> searchDateMessage(SearchDateQueryParam param);

}
