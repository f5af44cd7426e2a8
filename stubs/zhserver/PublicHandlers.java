/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: public accounts, menus and their messages (30, 31, 86) and keyboard plug-ins.
 */
package zhserver;

final class PublicHandlers {

    private PublicHandlers() {
    }

    static void register(ZhServer server) {
    }
}
