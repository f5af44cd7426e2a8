/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: messages: single (2) and group (17) chat relay, recall and read events (10).
 */
package zhserver;

final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register(ZhServer server) {
    }
}
