package com.meltara.zh.sdk.baselib.gson.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Lenient adapters for the base types of JsonConfig. A value of the wrong JSON kind is converted
 * when it can be ("12" for a number, 1 for a boolean, a number for a string) and otherwise read as
 * null, which leaves a primitive field at its default, instead of failing the whole document.
 */
public final class ZHTypeAdapters {

    private ZHTypeAdapters() {
    }

    public static final TypeAdapter<Number> BYTE = new IntegralAdapter() {
        @Override
        Number convert(BigDecimal value) {
            return value.byteValue();
        }
    };

    public static final TypeAdapter<Number> SHORT = new IntegralAdapter() {
        @Override
        Number convert(BigDecimal value) {
            return value.shortValue();
        }
    };

    public static final TypeAdapter<Number> LONG = new IntegralAdapter() {
        @Override
        Number convert(BigDecimal value) {
            return value.longValue();
        }
    };

    /**
     * JsonConfig gives int, float and double one code, so this one adapter serves all of them. It
     * works on the parsed tree because only that form tells it which of the types is wanted, and
     * it returns the value as that type: 1.5 is read as 1 for an int and as 1.5 for a double.
     */
    public static final Object INTEGER = new NumberAdapter();

    /**
     * Numbers and booleans are read as their text, an object or array as its JSON text.
     */
    public static final TypeAdapter<String> STRING = new TypeAdapter<String>() {
        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return Boolean.toString(in.nextBoolean());
                case STRING:
                case NUMBER:
                    return in.nextString();
                default:
                    return TypeAdapters.JSON_ELEMENT.read(in).toString();
            }
        }

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }
    };

    /**
     * true/false, the strings "true"/"false" in any case, "1"/"0", or a number (non-zero is true).
     * Anything else is null.
     */
    public static final TypeAdapter<Boolean> BOOLEAN = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return in.nextBoolean();
                case STRING:
                case NUMBER:
                    return toBoolean(in.nextString());
                default:
                    in.skipValue();
                    return null;
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }
    };

    private static Boolean toBoolean(String text) {
        String value = text.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        BigDecimal number = toNumber(value);
        return number == null ? null : number.signum() != 0;
    }

    /**
     * The number a JSON number or string stands for, e.g. "12", " 12.0 " or "1e3"; null when the
     * text is empty or not a number.
     */
    private static BigDecimal toNumber(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads a JSON number, a numeric string or a boolean (1/0); the fraction of a decimal is
     * dropped. Anything else is null.
     */
    private abstract static class IntegralAdapter extends TypeAdapter<Number> {

        abstract Number convert(BigDecimal value);

        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return convert(in.nextBoolean() ? BigDecimal.ONE : BigDecimal.ZERO);
                case STRING:
                case NUMBER:
                    BigDecimal number = toNumber(in.nextString());
                    return number == null ? null : convert(number);
                default:
                    in.skipValue();
                    return null;
            }
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }
    }

    private static final class NumberAdapter implements JsonSerializer<Number>, JsonDeserializer<Number> {

        @Override
        public JsonElement serialize(Number src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public Number deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (!json.isJsonPrimitive()) {
                return null;
            }
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            BigDecimal number;
            if (primitive.isBoolean()) {
                number = primitive.getAsBoolean() ? BigDecimal.ONE : BigDecimal.ZERO;
            } else {
                number = toNumber(primitive.getAsString());
            }
            if (number == null) {
                return null;
            }
            if (typeOfT == float.class || typeOfT == Float.class) {
                return number.floatValue();
            }
            if (typeOfT == double.class || typeOfT == Double.class) {
                return number.doubleValue();
            }
            return number.intValue();
        }
    }
}
