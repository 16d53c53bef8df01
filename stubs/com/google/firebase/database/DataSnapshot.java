// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the data at one
// location of the in-memory database, as it was when the snapshot was taken.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public DataSnapshot child(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) {
            if (!k.isEmpty()) keys.add(k);
        }
        return new DataSnapshot(FirebaseDatabase.node(node, keys));
    }

    public boolean hasChild(String path) {
        return child(path).node != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Object child : FirebaseDatabase.children(node).values()) {
            list.add(new DataSnapshot(child));
        }
        return list;
    }

    public Object getValue() {
        return plain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    /** Reads a node into a String, a long, or a bean through its setters and public fields. */
    private static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        // Any node, even a number or a map, becomes its text here, where Firebase refuses to
        // convert a non-string value to String.
        if (type == String.class) return String.valueOf(plain(node));
        if (type == Long.class || type == long.class) return ((Number) node).longValue();
        // Integer, Double, Boolean and other types reach the bean path and fail without a
        // no-argument constructor, whereas Firebase converts those types directly.
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
                String name = e.getKey();
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                            && m.getParameterTypes().length == 1) setter = m;
                }
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                for (Field f : type.getFields()) {
                    if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                        f.set(bean, convert(e.getValue(), f.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Can't convert to " + type.getName(), ex);
        }
    }
}
