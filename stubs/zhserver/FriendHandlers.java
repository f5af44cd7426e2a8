/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: friend requests and relations (method 98).
 */
package zhserver;

final class FriendHandlers {

    private FriendHandlers() {
    }

    static void register(ZhServer server) {
    }
}
