/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: session read receipts and read sync (method 10 events).
 */
package zhserver;

final class SessionHandlers {

    private SessionHandlers() {
    }

    static void register(ZhServer server) {
    }
}
