/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: groups and members (method 16).
 */
package zhserver;

final class GroupHandlers {

    private GroupHandlers() {
    }

    static void register(ZhServer server) {
    }
}
