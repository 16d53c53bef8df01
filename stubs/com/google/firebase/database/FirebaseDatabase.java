// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory database in the app's
// process. The data is a tree of immutable nodes (String, Long, Double, Boolean, or a sorted map
// of children); each write copies the nodes along its path, so old trees serve as snapshots.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static long lastPushTime;
    private static int pushCount;

    /** Integer keys first, in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>(); // {path, listener}
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * Keys here are a dash, the time in milliseconds padded to 13 digits and a 6-digit counter for
     * pushes in the same millisecond, all decimal, while Firebase push ids are 20 characters from
     * a 64-character alphabet with a random part. Both sort in push order.
     */
    static String pushKey() {
        long t = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = t == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = t;
        return String.format(Locale.US, "-%013d%06d", t, pushCount);
    }

    Object read(List<String> path) {
        return node(root, path);
    }

    /**
     * Keys are stored as given, whereas Firebase rejects keys that contain ".", "#", "$", "[" or
     * "]".
     */
    void write(List<String> path, Object value) {
        Object before = root;
        root = put(root, path, 0, toTree(value));
        for (Object[] l : new ArrayList<>(listeners)) {
            @SuppressWarnings("unchecked") List<String> at = (List<String>) l[0];
            Object oldNode = node(before, at), newNode = read(at);
            if (Objects.equals(oldNode, newNode)) continue;
            if (l[1] instanceof ValueEventListener) {
                post((ValueEventListener) l[1], newNode);
            } else {
                childEvents((ChildEventListener) l[1], oldNode, newNode);
            }
        }
    }

    void addValueListener(List<String> path, ValueEventListener l, boolean keep) {
        if (keep) listeners.add(new Object[]{path, l});
        Object node = read(path);
        handler.post(() -> {
            if (!keep || listening(l)) l.onDataChange(new DataSnapshot(node));
        });
    }

    void addChildListener(List<String> path, ChildEventListener l) {
        listeners.add(new Object[]{path, l});
        childEvents(l, null, read(path));
    }

    /** Stops a listener at a path; events not yet delivered to it are dropped. */
    void removeListener(List<String> path, Object l) {
        listeners.removeIf(e -> e[0].equals(path) && e[1] == l);
    }

    private boolean listening(Object l) {
        for (Object[] e : listeners) {
            if (e[1] == l) return true;
        }
        return false;
    }

    /** Posts an event to the main thread; it is dropped if its listener is removed first. */
    private void deliver(Object l, Runnable event) {
        handler.post(() -> {
            if (listening(l)) event.run();
        });
    }

    private void post(ValueEventListener l, Object node) {
        deliver(l, () -> l.onDataChange(new DataSnapshot(node)));
    }

    private void childEvents(ChildEventListener l, Object oldNode, Object newNode) {
        Map<String, Object> before = children(oldNode), after = children(newNode);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getValue());
                deliver(l, () -> l.onChildRemoved(s));
            }
        }
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getValue());
            String p = prev;
            if (!before.containsKey(e.getKey())) {
                deliver(l, () -> l.onChildAdded(s, p));
            } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                deliver(l, () -> l.onChildChanged(s, p));
            }
            prev = e.getKey();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    static Object node(Object node, List<String> path) {
        for (String key : path) node = children(node).get(key);
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        map.putAll(children(node));
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Turns a value handed to setValue into a tree node, or null when nothing is left. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (!(value instanceof Double || value instanceof Float)) return ((Number) value).longValue();
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        Map<Object, Object> source = new LinkedHashMap<>();
        if (value instanceof Map) {
            source.putAll((Map<?, ?>) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) source.put(i, list.get(i));
        } else {
            try {
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) source.put(f.getName(), f.get(value));
                }
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
                            || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                    if (prefix == 2 && m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class) continue;
                    String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                    source.put(key, m.invoke(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<Object, Object> e : source.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Long intKey(String key) {
        return key.matches("-?\\d{1,10}") ? Long.valueOf(key) : null;
    }
}
