/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: the in-memory state of the
 * loopback server. Plain maps, guarded by this object's monitor: every handler runs while holding
 * it, and code outside the server (a test seeding data) should hold it too or use the synchronized
 * methods here. New areas (friends, group events, messages, favorites, files ...) add their own
 * maps and records to this class.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    public static class User {
        public final long id;
        public String openId;
        /**
         * The ACP signkey: LoginInfo.token as the client turns it into text.
         */
        public String signKey;
        /**
         * Issued by ACP as headers 7 and 8; the logon signature is made from them.
         */
        public byte[] acpToken = random(16);
        public byte[] password = random(16);
        public String name;
        public String nickname = "";
        public String portraitId = "";
        public String portraitUrl = "";
        public String detailUrl = "";
        public String mobile = "";
        public String email = "";
        public String department = "";
        public int gender = -1;
        /**
         * Raised on every change of name, nickname or portrait; sent as the user version.
         */
        public long version = 1;
        public int autoReply;
        /**
         * Notification state while the PC is online: 1 remind, 2 mute.
         */
        public int notifyMute = 1;
        public boolean pcOnline;
        public long pcLastOnline;
        /**
         * Device id of the last logon, to tell a device change.
         */
        public String deviceId;

        User(long id) {
            this.id = id;
        }

        /**
         * The logon signature for a challenge, as LoginBroker makes it: MD5(header 1 of the id +
         * ACP token + challenge), then MD5(password).
         */
        public byte[] signature(byte[] challenge) throws Exception {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(new CinHeader((byte) 1, id).getValue());
            md5.update(acpToken);
            md5.update(challenge);
            byte[] first = md5.digest();
            byte[] second = md5.digest(password);
            byte[] sign = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, sign, first.length, second.length);
            return sign;
        }
    }

    public static class Member {
        public final long userId;
        public String alias = "";
        /**
         * The member's message setting for the group: 1 receive and remind, 2 do-not-disturb.
         */
        public int msgType = 1;

        Member(long userId) {
            this.userId = userId;
        }
    }

    public static class Group {
        public final long id;
        public String name;
        public String alias = "";
        public int type;
        public long ownerId;
        public String avatarId = "";
        public long version = 1;
        public final Map<Long, Member> members = new LinkedHashMap<>();
        public String announcement = "";
        public String introduction = "";
        public int maxMembers = 1000;
        /**
         * Invitation approval: 1 the owner confirms members' invitations, 2 off.
         */
        public int applyType = 2;
        /**
         * Invitations waiting for (or given) the owner's confirmation.
         */
        public final List<GroupApply> applies = new ArrayList<>();

        Group(long id) {
            this.id = id;
        }
    }

    /**
     * A member's invitation of someone into a group whose owner confirms invitations; status as
     * GroupApplyStatus: 2 waiting, 1 passed.
     */
    public static class GroupApply {
        public final long inviterId;
        public final long applicantId;
        public int status = 2;
        public final long time;

        GroupApply(long inviterId, long applicantId, long time) {
            this.inviterId = inviterId;
            this.applicantId = applicantId;
            this.time = time;
        }
    }

    public static class PublicAccount {
        public final long id;
        public String name;
        public String avatarId = "";
        public String avatarUrl = "";
        public String description = "";
        public String intro = "";
        /**
         * Listed among the recommended accounts (30/14).
         */
        public boolean recommended;
        /**
         * Shown on followers' apps: the receive (H9), do-not-disturb (H10) and follow (H12)
         * switches. noForward (H17 = 1) forbids forwarding; folded sends H19 = 0.
         */
        public boolean receiveSwitchShown = true;
        public boolean dndSwitchShown = true;
        public boolean followSwitchShown = true;
        public boolean noForward;
        public boolean folded;
        public final List<PublicMenu> menus = new ArrayList<>();
        /**
         * Menu messages followers sent to the account (30/7): user id + ":" + menu key.
         */
        public final List<String> menuClicks = new ArrayList<>();

        PublicAccount(long id) {
            this.id = id;
        }
    }

    /**
     * One entry of a public account's menu: type 0 sends its key (a menu message), 1 opens its
     * url, 2 holds sub-menus.
     */
    public static class PublicMenu {
        public int type;
        public String title = "";
        public String key = "";
        public String url = "";
        public int menuId;
        public final List<PublicMenu> children = new ArrayList<>();
    }

    /**
     * A chat-keyboard plug-in offered in a group (16/118 to 120). Icon is Base64 text.
     */
    public static class Plugin {
        public final long menuId;
        public String title = "";
        public String url = "";
        public String icon = "";
        /**
         * Members who may use it; empty means every member.
         */
        public final Set<Long> allowed = new LinkedHashSet<>();

        public Plugin(long menuId) {
            this.menuId = menuId;
        }
    }

    /**
     * A friend request from one user to another: pending (status 0) until the target agrees (1).
     */
    public static class FriendApply {
        public final long from;
        public final long to;
        public String summary = "";
        /**
         * Where the applicant found the target (ApplyFrom: 1 search, 2 group, 3 card, 4 QR code).
         */
        public int source;
        public int status;
        public long time;

        FriendApply(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * What a user keeps about one friend: the remark and the message setting (1 do-not-disturb).
     */
    public static class Friend {
        public final long id;
        public String remark = "";
        public int msgSet;

        Friend(long id) {
            this.id = id;
        }
    }

    /**
     * One item of an offline queue, held until the client clears its clear sequence.
     */
    public static class Pending {
        public final long clrSeq;
        public final long sessionId;
        /**
         * Header 10 of the offline item: 0 chat message, 6 withdrawal, 13/14 friend apply ...
         */
        public final int kind;
        /**
         * The message as it would be pushed online.
         */
        public final CinMessage content;

        Pending(long clrSeq, long sessionId, int kind, CinMessage content) {
            this.clrSeq = clrSeq;
            this.sessionId = sessionId;
            this.kind = kind;
            this.content = content;
        }
    }

    /**
     * One chat message the server took (method 2 to a user, 17 to a group), kept for history,
     * recall and read receipts.
     */
    public static class ChatMessage {
        /**
         * The client's message id, as hex.
         */
        public final String id;
        public final long senderId;
        /**
         * The receiving user or group.
         */
        public final long targetId;
        /**
         * The server sequence (server time in ms) given in the send response.
         */
        public final long seq;
        /**
         * The message as pushed to the receiver: bodies in plain text, no H1, H2, H4 or H22.
         */
        public final CinMessage content;
        public boolean withdrawn;

        ChatMessage(String id, long senderId, long targetId, long seq, CinMessage content) {
            this.id = id;
            this.senderId = senderId;
            this.targetId = targetId;
            this.seq = seq;
            this.content = content;
        }
    }

    /**
     * A file sent in chunks (method 21), kept under the file id its uploader chose: the bytes as
     * far as they came, in order.
     */
    public static class StoredFile {
        public final String id;
        public final long ownerId;
        public final byte[] data;
        /**
         * Bytes held from the start; the file is whole once this reaches data.length.
         */
        public int received;

        StoredFile(String id, long ownerId, int size) {
            this.id = id;
            this.ownerId = ownerId;
            this.data = new byte[size];
        }

        public boolean complete() {
            return received == data.length;
        }
    }

    /**
     * One favorite a user keeps on the server (method 6): the message as the client sent it and
     * the version of the push that last changed it; a removed one stays as a tombstone.
     */
    public static class Favorite {
        public final String id;
        public boolean removed;
        /**
         * The inner message {H4 send time, body = the favorite's bytes}.
         */
        public byte[] content;
        public long time;
        public long version;

        Favorite(String id) {
            this.id = id;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Conn> connections = new HashMap<>();
    public final Map<Long, Group> groups = new LinkedHashMap<>();
    public final Map<Long, PublicAccount> publics = new LinkedHashMap<>();
    /**
     * user id -> followed public account ids.
     */
    public final Map<Long, Set<Long>> follows = new HashMap<>();
    /**
     * user id -> followed public account ids set to do-not-disturb / not to receive messages.
     */
    public final Map<Long, Set<Long>> publicDnd = new HashMap<>();
    public final Map<Long, Set<Long>> publicNoReceive = new HashMap<>();
    /**
     * group id -> chat-keyboard plug-ins offered in that group.
     */
    public final Map<Long, List<Plugin>> plugins = new HashMap<>();
    /**
     * user id -> (friend id -> friend); each side of a friendship keeps its own entry.
     */
    public final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    /**
     * Friend requests, by applicant id + "-" + target id.
     */
    public final Map<String, FriendApply> friendApplies = new LinkedHashMap<>();
    /**
     * user id -> offline queues: chat (method 2/4), public messages (31) and public notices (86).
     */
    public final Map<Long, List<Pending>> offlineChat = new HashMap<>();
    public final Map<Long, List<Pending>> offlinePublic = new HashMap<>();
    public final Map<Long, List<Pending>> offlineNotify = new HashMap<>();
    /**
     * Every chat message taken, in order of arrival.
     */
    public final List<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * user id -> (session id -> read version).
     */
    public final Map<Long, Map<Long, Long>> readVersions = new HashMap<>();
    /**
     * user id -> session id -> the unread count last uploaded (1/0xA4).
     */
    public final Map<Long, Map<Long, Integer>> unreadCounts = new HashMap<>();
    /**
     * QR key -> user id that approved it (0 while pending).
     */
    public final Map<String, Long> qrCodes = new HashMap<>();
    /**
     * Group QR code id -> {group id, id of the member who asked for it}.
     */
    public final Map<String, long[]> groupQrCodes = new HashMap<>();
    /**
     * user id -> sessions the phone listed for the PC after a QR login (bodies of method 91).
     */
    public final Map<Long, List<CinMessage>> pcSessions = new HashMap<>();
    /**
     * Tokens given out by fetchAuthToken -> {user id, outside system id}.
     */
    public final Map<String, long[]> authTokens = new HashMap<>();
    /**
     * Every request the server was sent, in order of arrival (tests count them).
     */
    public final List<CinRequest> received = new ArrayList<>();
    /**
     * The server configuration GET /config answers as one flat JSON object (ConfigManager's
     * source). start() adds cmplist and acplist, this server's own addresses, unless set before.
     */
    public final Map<String, String> config = new LinkedHashMap<>();
    /**
     * user id -> what /push/getPushStatus answers: 1 (none held) when offline pushes reach the
     * device, else 0.
     */
    public final Map<Long, Integer> pushStatus = new HashMap<>();
    /**
     * Files sent in chunks, by file id.
     */
    public final Map<String, StoredFile> files = new HashMap<>();
    /**
     * user id -> (favorite id -> favorite).
     */
    public final Map<Long, Map<String, Favorite>> favorites = new HashMap<>();

    /**
     * Logon expire (s) and keep-alive expire (s) sent in header 12.
     */
    public int logonExpire = 300;
    public int keepAliveExpire = 180;
    /**
     * Added to the local clock for every server time, so tests can tell server time apart.
     */
    public long clockOffset;

    private long nextUserId = 100_000_001L;
    private long nextGroupId = 900_000_000_001L;
    private long nextPublicId = 600_000_000_001L;
    private long lastSeq;

    public synchronized User addUser(String openId, String signKey, String name) {
        while (users.containsKey(nextUserId)) {
            nextUserId++;
        }
        return addUser(nextUserId++, openId, signKey, name);
    }

    public synchronized User addUser(long id, String openId, String signKey, String name) {
        User u = new User(id);
        u.openId = openId;
        u.signKey = signKey;
        u.name = name == null ? "" : name;
        users.put(id, u);
        return u;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User userByOpenId(String openId) {
        for (User u : users.values()) {
            if (openId.equals(u.openId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Group addGroup(String name, long ownerId, long... memberIds) {
        Group g = new Group(nextGroupId++);
        g.name = name;
        g.ownerId = ownerId;
        g.members.put(ownerId, new Member(ownerId));
        for (long id : memberIds) {
            g.members.put(id, new Member(id));
        }
        groups.put(g.id, g);
        return g;
    }

    public synchronized PublicAccount addPublic(String name) {
        PublicAccount p = new PublicAccount(nextPublicId++);
        p.name = name;
        publics.put(p.id, p);
        return p;
    }

    public synchronized void follow(long userId, long publicId) {
        follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(publicId);
    }

    /**
     * Makes the two users friends of each other, as an agreed request does.
     */
    public synchronized void befriend(long a, long b) {
        friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, new Friend(b));
        friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, new Friend(a));
    }

    public synchronized ChatMessage addChatMessage(String id, long senderId, long targetId, long seq,
                                                   CinMessage content) {
        ChatMessage m = new ChatMessage(id, senderId, targetId, seq, content);
        chatMessages.add(m);
        return m;
    }

    public synchronized Pending queueOffline(Map<Long, List<Pending>> queue, long userId, long sessionId,
                                             int kind, CinMessage content) {
        Pending p = new Pending(nextSeq(), sessionId, kind, content);
        queue.computeIfAbsent(userId, k -> new ArrayList<>()).add(p);
        return p;
    }

    /**
     * The user's favorite with this id, made empty when the user has none.
     */
    public synchronized Favorite favorite(long userId, String id) {
        return favorites.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(id, Favorite::new);
    }

    public synchronized Conn connection(long userId) {
        return connections.get(userId);
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * A server sequence: the server time in ms, kept strictly increasing.
     */
    public synchronized long nextSeq() {
        lastSeq = Math.max(now(), lastSeq + 1);
        return lastSeq;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
