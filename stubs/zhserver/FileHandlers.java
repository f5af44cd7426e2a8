/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: files in chunks (21) and over HTTP, avatars and favorites.
 */
package zhserver;

final class FileHandlers {

    private FileHandlers() {
    }

    static void register(ZhServer server) {
    }
}
