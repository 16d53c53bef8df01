// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the data at one
// location of the in-memory database, as it was when the snapshot was taken.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> keys = new ArrayList<>();
        for (String k : path.split("/")) {
            if (!k.isEmpty()) keys.add(k);
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), FirebaseDatabase.node(node, keys));
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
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

    private static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        if (type == Object.class) return plain(node);
        if (type == String.class) return node instanceof String ? node : String.valueOf(plain(node));
        if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(String.valueOf(node));
        if (Arrays.asList(Long.class, long.class, Integer.class, int.class, Double.class, double.class,
                Float.class, float.class).contains(type)) {
            Number n = node instanceof Number ? (Number) node : Double.valueOf(String.valueOf(node));
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            return n.doubleValue();
        }
        if (type.isAssignableFrom(HashMap.class)) return plain(node);
        if (type.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object child : FirebaseDatabase.children(node).values()) list.add(plain(child));
            return list;
        }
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
