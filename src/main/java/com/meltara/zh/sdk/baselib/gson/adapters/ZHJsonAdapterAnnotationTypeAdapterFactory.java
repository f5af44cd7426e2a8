/*
 * TypeAdapterFactory that supplies an adapter only for types whose class carries @JsonAdapter,
 * returning null otherwise so Gson moves on to its next factory. The annotation's class is
 * instantiated through the shared ConstructorConstructor and turned into an adapter according to
 * which Gson interface it implements. The result is then wrapped to be null-safe.
 */
package com.meltara.zh.sdk.baselib.gson.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class ZHJsonAdapterAnnotationTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public ZHJsonAdapterAnnotationTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @SuppressWarnings("unchecked")
    // we don't define a type parameter for the key or value types
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> targetType) {
        @SuppressWarnings("unchecked")
        Class<T> rawType = (Class<T>) targetType.getRawType();
        // Only the raw class is checked, so List<Foo> is handled only when List itself is
        // annotated; field-level annotations are not seen here.
        JsonAdapter annotation = rawType.getAnnotation(JsonAdapter.class);
        if (annotation == null) {
            return null;
        }

        return (TypeAdapter<T>) getTypeAdapter(constructorConstructor, gson, targetType, annotation);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson,
                                  TypeToken<?> type, JsonAdapter annotation) {
        Class<?> value = annotation.value();
        TypeAdapter<?> typeAdapter;
        // Each call constructs a fresh instance, so every requested type gets its own adapter
        // object.
        Object instance = constructorConstructor.get(TypeToken.get(value)).construct();
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            // A factory may return null for this type, and that null passes through unwrapped.
            typeAdapter = ((TypeAdapterFactory) instance).create(gson, type);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            // A class implementing both interfaces fills both slots; one implementing only one
            // leaves the other null, and TreeTypeAdapter then serves that direction through a
            // delegate adapter from gson.
            JsonSerializer<?> serializer = instance instanceof JsonSerializer
                    ? (JsonSerializer<?>) instance : null;
            JsonDeserializer<?> deserializer = instance instanceof JsonDeserializer
                    ? (JsonDeserializer<?>) instance : null;
            typeAdapter = new TreeTypeAdapter(serializer, deserializer, gson, type, null);
        } else {
            throw new IllegalArgumentException("@JsonAdapter value must be TypeAdapter, TypeAdapterFactory,"
                    + " JsonSerializer or JsonDeserializer reference.");
        }

        // nullSafe writes JSON null for null values and returns null on reading JSON null, so the
        // wrapped adapter never sees nulls.
        return typeAdapter != null ? typeAdapter.nullSafe() : typeAdapter;
    }
}
