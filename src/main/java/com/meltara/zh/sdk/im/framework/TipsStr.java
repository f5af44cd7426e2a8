/*
 * Builds the English message strings used for remote-call errors. Formatting uses Locale.US, so
 * numbers render the same whatever the device locale.
 */
package com.meltara.zh.sdk.im.framework;

import java.util.Locale;

final class TipsStr {
    static final String SET_SUCCESS_CODE_ON_FAIL = "Set success code on ResultCallback.onFailed";

    static final String UNKNOWN_ERROR = "UNKNOWN ERROR !!";

    private static final String FORMAT_NO_SERVICE = "No service(%s)";

    static String no_service(String serviceName) {
        return String.format(Locale.US, FORMAT_NO_SERVICE, serviceName);
    }

    private static final String FORMAT_CANT_PARCEL_METHOD_ARG = "Can't parcel the %dth argument(%s) of method(%s)";

    static String cant_parcel_method_arg(String method, int index, Object value) {
        // The arguments are passed in a different order from the parameters: index fills %d, then
        // value, then method. For example, method "send", index 2 and value "x" give "Can't parcel
        // the 2th argument(x) of method(send)".
        return String.format(Locale.US, FORMAT_CANT_PARCEL_METHOD_ARG, index, value, method);
    }

    /**
     * Renders a signature from simple class names. For example, "load" with {String, int} gives
     * "load(String, int)", and a null or empty argsCls gives "load()".
     */
    private static String method(String method, Class<?>[] argsCls) {
        StringBuilder sb = new StringBuilder();
        sb.append(method);
        sb.append('(');
        if (argsCls != null && argsCls.length > 0) {
            sb.append(argsCls[0].getSimpleName());
            for (int i = 1, L = argsCls.length; i < L; i++) {
                sb.append(", ").append(argsCls[i].getSimpleName());
            }
        }
        sb.append(')');
        return sb.toString();
    }

    private static final String FORMAT_NO_METHOD_IN_SERVICE = "Can't access method{%s} in service(%s)";

    static String no_method_in_service(String method, String serviceCls) {
        return String.format(Locale.US, FORMAT_NO_METHOD_IN_SERVICE, method, serviceCls);
    }

    private static final String FORMAT_VALUE_CANT_TRANS = "Transaction of Value(%s) is not supported";

    static String not_supported_value(Object value) {
        return String.format(Locale.US, FORMAT_VALUE_CANT_TRANS, value);
    }

    private static final String FORMAT_READ_ARG_FAILED = "Fail to get %dth argument for %s.%s";

    static String read_arg_failed(String classSimpleName, String methodName, Class<?>[] argCls, int index) {
        // For example, index 0, class "Foo", method "bar" and {String} give "Fail to get 0th
        // argument for Foo.bar(String)".
        return String.format(Locale.US, FORMAT_READ_ARG_FAILED, index, classSimpleName, method(methodName, argCls));
    }

    private static final String POLYMORPHIC_METHOD_IN = "Polymorphic Method(%s) in service(%s)";

    static String polymorphicMethod(String service, String method) {
        // The parameters are swapped relative to the format: method fills the first %s and service
        // the second.
        return String.format(Locale.US, POLYMORPHIC_METHOD_IN, method, service);
    }

    static final String MSG_SERVICE_DEAD = "IM Service dead.";
}
