package com.meltara.zh.sdk.baselib.gson.adapters;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Field-by-field adapter for the SDK's own model classes, tolerant of bad data: a field whose JSON
 * value cannot be read keeps its default, a value that is not an object reads as null, and unknown
 * names are skipped. The null fields this leaves are what the @GetCheck getters turn into defaults.
 *
 * It runs before Gson's built-in adapters, so it declines (returns null for) every type those
 * handle: primitives, arrays, enums, interfaces, abstract classes and platform classes.
 */
public final class ZHReflectiveTypeAdapterFactory implements TypeAdapterFactory {

    private final ConstructorConstructor constructorConstructor;
    private final FieldNamingStrategy fieldNamingPolicy;
    private final Excluder excluder;
    private final ZHJsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory;

    public ZHReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
                                          FieldNamingStrategy fieldNamingPolicy, Excluder excluder,
                                          ZHJsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
        this.jsonAdapterFactory = jsonAdapterFactory;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (!isModelClass(raw)) {
            return null;
        }
        // A class naming its own adapter is handled by that adapter.
        if (raw.getAnnotation(JsonAdapter.class) != null) {
            return jsonAdapterFactory.create(gson, type);
        }
        ObjectConstructor<T> constructor = constructorConstructor.get(type);
        return new Adapter<T>(constructor, getBoundFields(gson, type, raw));
    }

    private static boolean isModelClass(Class<?> raw) {
        if (raw.isPrimitive() || raw.isArray() || raw.isEnum() || raw.isInterface()
                || Modifier.isAbstract(raw.getModifiers()) || raw == Object.class) {
            return false;
        }
        String name = raw.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.") || name.startsWith("sun.")
                || name.startsWith("jdk.") || name.startsWith("com.google.gson."));
    }

    /**
     * @SerializedName gives the name and its alternates; otherwise the naming policy does.
     */
    private List<String> getFieldNames(Field field) {
        SerializedName annotation = field.getAnnotation(SerializedName.class);
        if (annotation == null) {
            return Collections.singletonList(fieldNamingPolicy.translateName(field));
        }
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(annotation.value());
        }
        List<String> names = new ArrayList<>(alternates.length + 1);
        names.add(annotation.value());
        Collections.addAll(names, alternates);
        return names;
    }

    /**
     * Fields of the class and its superclasses. The first name of each field is used for writing,
     * every name for reading. Two fields with one name are a programming error.
     */
    private Map<String, BoundField> getBoundFields(Gson gson, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        Type declaredType = type.getType();
        while (raw != Object.class && raw != null) {
            for (Field field : raw.getDeclaredFields()) {
                boolean serialize = !excluder.excludeField(field, true);
                boolean deserialize = !excluder.excludeField(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                field.setAccessible(true);
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                List<String> names = getFieldNames(field);
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    // Only the first name is written.
                    BoundField boundField = createBoundField(gson, field, name,
                            TypeToken.get(fieldType), serialize && i == 0, deserialize);
                    BoundField previous = result.put(name, boundField);
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType
                                + " declares multiple JSON fields named " + previous.name);
                    }
                }
            }
            type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BoundField createBoundField(Gson gson, Field field, String name, TypeToken<?> fieldType,
                                        boolean serialize, boolean deserialize) {
        boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        TypeAdapter<?> mapped = null;
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        if (annotation != null) {
            mapped = jsonAdapterFactory.getTypeAdapter(constructorConstructor, gson, fieldType, annotation);
        }
        boolean jsonAdapterPresent = mapped != null;
        if (mapped == null) {
            mapped = gson.getAdapter(fieldType);
        }
        TypeAdapter<Object> typeAdapter = (TypeAdapter<Object>) mapped;
        // A field adapter named by @JsonAdapter writes as it is; otherwise the value's runtime
        // type may choose a more specific adapter.
        TypeAdapter<Object> writeAdapter = jsonAdapterPresent ? typeAdapter
                : new ZHTypeAdapterRuntimeTypeWrapper(gson, typeAdapter, fieldType.getType());
        return new BoundField(name, field, serialize, deserialize, isPrimitive, typeAdapter, writeAdapter);
    }

    static final class BoundField {
        final String name;
        final Field field;
        final boolean serialized;
        final boolean deserialized;
        final boolean isPrimitive;
        final TypeAdapter<Object> readAdapter;
        final TypeAdapter<Object> writeAdapter;

        BoundField(String name, Field field, boolean serialized, boolean deserialized, boolean isPrimitive,
                   TypeAdapter<Object> readAdapter, TypeAdapter<Object> writeAdapter) {
            this.name = name;
            this.field = field;
            this.serialized = serialized;
            this.deserialized = deserialized;
            this.isPrimitive = isPrimitive;
            this.readAdapter = readAdapter;
            this.writeAdapter = writeAdapter;
        }

        /**
         * A null result leaves a primitive field at its default.
         */
        void read(JsonElement value, Object target) throws IllegalAccessException {
            Object fieldValue = readAdapter.fromJsonTree(value);
            if (fieldValue != null || !isPrimitive) {
                field.set(target, fieldValue);
            }
        }

        /**
         * A field pointing back at its own object is left out, so it cannot recurse.
         */
        boolean writeField(Object value) throws IllegalAccessException {
            return serialized && field.get(value) != value;
        }

        void write(JsonWriter out, Object value) throws IOException, IllegalAccessException {
            writeAdapter.write(out, field.get(value));
        }
    }

    static final class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        /**
         * Each field value is first read whole, so a value that fails to convert is dropped
         * without losing the place in the stream, and the remaining fields are still read.
         */
        @Override
        public T read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token != JsonToken.BEGIN_OBJECT) {
                in.skipValue();
                return null;
            }

            T instance = constructor.construct();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                BoundField field = boundFields.get(name);
                if (field == null || !field.deserialized) {
                    in.skipValue();
                    continue;
                }
                JsonElement value = TypeAdapters.JSON_ELEMENT.read(in);
                try {
                    field.read(value, instance);
                } catch (IllegalAccessException e) {
                    throw new JsonIOException(e);
                } catch (RuntimeException e) {
                    // The value has the wrong shape for the field; the field keeps its default.
                }
            }
            in.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            try {
                for (BoundField boundField : boundFields.values()) {
                    if (boundField.writeField(value)) {
                        out.name(boundField.name);
                        boundField.write(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new JsonIOException(e);
            }
            out.endObject();
        }
    }
}
