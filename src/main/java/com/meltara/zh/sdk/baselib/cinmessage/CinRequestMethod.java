/*
 * Turns a request method byte into a printable label made of a name and the decimal number, so 17
 * gives "GroupMessage(17)" and an unlisted value such as 5 gives "Method(5)".
 */
package com.meltara.zh.sdk.baselib.cinmessage;

/**
 * Printable names of request methods, for CinMessage.toString. The names follow how the SDK uses
 * each method; an unknown method prints as its number.
 */
public final class CinRequestMethod {

    private CinRequestMethod() {
    }

    public static String get(byte method) {
        String name;
        switch (method) {
            case 2:
                name = "Message";
                break;
            case 7:
                name = "System";
                break;
            case 10:
                name = "Event";
                break;
            case 15:
                name = "Card";
                break;
            case 16:
                name = "Group";
                break;
            case 17:
                name = "GroupMessage";
                break;
            case 21:
                name = "Data";
                break;
            case 30:
                name = "Public";
                break;
            case 31:
                name = "PublicMessage";
                break;
            case 86:
                name = "PublicNotify";
                break;
            case 91:
                name = "WebLogin";
                break;
            case 98:
                name = "Friend";
                break;
            default:
                name = "Method";
                break;
        }
        // The number is printed unsigned, so a byte of -1 shows as 255.
        return name + "(" + (method & 0xFF) + ")";
    }
}
