package com.veltatro.luckycash.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JsonBeanMapper {

    /**
     * Sets each int or String field of bean that has a same-named key in json; other fields keep
     * their values, and a null json sets nothing.
     */
    public static void fromJson(Object bean, JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : bean.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (!json.has(name) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                if (field.getType() == int.class) {
                    field.setInt(bean, json.optInt(name));
                } else if (field.getType() == String.class) {
                    field.set(bean, json.optString(name));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
