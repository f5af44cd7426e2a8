/*
 * Encodes method parameter types into a Parcel and decodes them on the other side for
 * MagpieBridge's reflective calls. The encoding is a count, with -1 for a null array, then one tag
 * per type, and the class name follows each TYPE_OBJECT tag. isProxyCallback recognises the shared
 * empty callback and RemoteCallback proxies.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.Parcel;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

final class ParcelTool {
    /**
     * Tags are written into the parcel, so the writer and the reader in both processes must use
     * the same numbers.
     */
    private static final int TYPE_INT = 0;
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_FLOAT = 3;
    private static final int TYPE_BYTE = 4;
    private static final int TYPE_DOUBLE = 5;
    private static final int TYPE_CHAR = 6;
    private static final int TYPE_SHORT = 7;
    private static final int TYPE_OBJECT = 8;

    static void writeTypeArray(Parcel wParcel, Class<?>[] clazzArr) {
        if (clazzArr == null) {
            wParcel.writeInt(-1);
            return;
        }
        // Example: {int.class, String.class} is written as 2, 0, 8, "java.lang.String".
        int arrlen = clazzArr.length;
        wParcel.writeInt(arrlen);
        for (Class<?> clazz : clazzArr) {
            if (clazz.isPrimitive()) {
                if (clazz == int.class) {
                    wParcel.writeInt(TYPE_INT);
                } else if (clazz == boolean.class) {
                    wParcel.writeInt(TYPE_BOOLEAN);
                } else if (clazz == long.class) {
                    wParcel.writeInt(TYPE_LONG);
                } else if (clazz == float.class) {
                    wParcel.writeInt(TYPE_FLOAT);
                } else if (clazz == byte.class) {
                    wParcel.writeInt(TYPE_BYTE);
                } else if (clazz == double.class) {
                    wParcel.writeInt(TYPE_DOUBLE);
                } else if (clazz == char.class) {
                    wParcel.writeInt(TYPE_CHAR);
                } else if (clazz == short.class) {
                    wParcel.writeInt(TYPE_SHORT);
                } else {
                    wParcel.writeInt(TYPE_OBJECT);
                    //Never come here.
                    wParcel.writeString(clazz.getName());
                }
            } else {
                // Array classes are named in JVM form, e.g. "[Ljava.lang.String;", which
                // Class.forName accepts on the reading side.
                wParcel.writeInt(TYPE_OBJECT);
                wParcel.writeString(clazz.getName());
            }
        }
    }

    static Class<?>[] readTypeArray(Parcel rParcel)
            throws ClassNotFoundException {
        Class<?>[] clazzArr;
        int arrlen = rParcel.readInt();
        // Any negative count yields null, matching the -1 written for a null array.
        if (arrlen < 0) {
            return null;
        }
        clazzArr = new Class[arrlen];
        for (int i = 0; i < arrlen; i++) {
            int type = rParcel.readInt();
            switch (type) {
                case TYPE_INT:
                    clazzArr[i] = int.class;
                    break;
                case TYPE_BOOLEAN:
                    clazzArr[i] = boolean.class;
                    break;
                case TYPE_LONG:
                    clazzArr[i] = long.class;
                    break;
                case TYPE_FLOAT:
                    clazzArr[i] = float.class;
                    break;
                case TYPE_BYTE:
                    clazzArr[i] = byte.class;
                    break;
                case TYPE_DOUBLE:
                    clazzArr[i] = double.class;
                    break;
                case TYPE_CHAR:
                    clazzArr[i] = char.class;
                    break;
                case TYPE_SHORT:
                    clazzArr[i] = short.class;
                    break;
                case TYPE_OBJECT:
                    String objname = rParcel.readString();
                    // Class.forName(String) resolves through the class loader that loaded
                    // ParcelTool, so parameter classes must be visible to it; a missing class
                    // throws ClassNotFoundException.
                    clazzArr[i] = Class.forName(objname);
                    break;
                default: {
                    // An unknown tag means the reader is out of step with the writer. The
                    // exception reaches MagpieBridge, which replies with status 1.
                    throw new ClassNotFoundException("Bad parcel.");
                }
            }
        }
        return clazzArr;
    }

    /**
     * 判断对象是否是跨进程回调代理
     */
    static boolean isProxyCallback(Object obj) {
        // True for the shared EMPTY_CALLBACK instance, compared by identity, or for any
        // RemoteCallback.Proxy.
        return (ResultCallback.EMPTY_CALLBACK == obj)
                || (obj instanceof RemoteCallback.Proxy);
    }
}
