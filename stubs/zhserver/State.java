/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: the in-memory state of the
 * loopback server. Plain maps, guarded by this object's monitor: every handler runs while holding
 * it, and code outside the server (a test seeding data) should hold it too or use the synchronized
 * methods here. New areas (friends, group events, messages, favorites, files ...) add their own
 * maps and records to this class.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;

import java.security.SecureRandom;
import java.util.ArrayList;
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
    }

    public static class Member {
        public final long userId;
        public String alias = "";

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

        Group(long id) {
            this.id = id;
        }
    }

    public static class PublicAccount {
        public final long id;
        public String name;
        public String avatarId = "";
        public String avatarUrl = "";
        public String description = "";

        PublicAccount(long id) {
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
     * user id -> offline queues: chat (method 2/4), public messages (31) and public notices (86).
     */
    public final Map<Long, List<Pending>> offlineChat = new HashMap<>();
    public final Map<Long, List<Pending>> offlinePublic = new HashMap<>();
    public final Map<Long, List<Pending>> offlineNotify = new HashMap<>();
    /**
     * user id -> (session id -> read version).
     */
    public final Map<Long, Map<Long, Long>> readVersions = new HashMap<>();
    /**
     * QR key -> user id that approved it (0 while pending).
     */
    public final Map<String, Long> qrCodes = new HashMap<>();
    /**
     * user id -> sessions the phone listed for the PC after a QR login (bodies of method 91).
     */
    public final Map<Long, List<CinMessage>> pcSessions = new HashMap<>();
    /**
     * Tokens given out by fetchAuthToken -> user id.
     */
    public final Map<String, Long> authTokens = new HashMap<>();
    /**
     * The server configuration GET /config answers as one flat JSON object (ConfigManager's
     * source). start() adds cmplist and acplist, this server's own addresses, unless set before.
     */
    public final Map<String, String> config = new LinkedHashMap<>();

    /**
     * Logon expire (s) and keep-alive expire (s) sent in header 12.
     */
    public int logonExpire = 300;
    public int keepAliveExpire = 180;
    /**
     * When false the logon signature is not checked.
     */
    public boolean checkSignature = true;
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

    public synchronized Pending queueOffline(Map<Long, List<Pending>> queue, long userId, long sessionId,
                                             int kind, CinMessage content) {
        Pending p = new Pending(nextSeq(), sessionId, kind, content);
        queue.computeIfAbsent(userId, k -> new ArrayList<>()).add(p);
        return p;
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
