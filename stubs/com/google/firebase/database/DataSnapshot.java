// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real: the data at one location at one moment, read and
// converted as the service's SDK does.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object node; // Long, Double, String, Boolean, a key-ordered Map, or null

    DataSnapshot(Object node) {
        this.node = node;
    }

    /** Long, Double, String, Boolean, a Map of the children (converted likewise), or null. */
    public Object getValue() {
        return plain(node);
    }

    /** Converts as the SDK does for these classes; throws DatabaseException when it can't. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        Object value;
        if (valueType == String.class) {
            value = expect(node instanceof String, "String");
        } else if (valueType == Integer.class) {
            double d = number("int").doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            value = number("int").intValue();
        } else if (valueType == Long.class) {
            double d = number("long").doubleValue();
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            value = number("long").longValue();
        } else if (valueType == Double.class) {
            double d = number("double").doubleValue();
            if (node instanceof Long && (long) d != (Long) node) {
                throw new DatabaseException("Loss of precision while converting number to double: "
                        + node + ". Did you mean to use a 64-bit long instead?");
            }
            value = d;
        } else {
            throw new DatabaseException("Converting to " + valueType.getName()
                    + " is not supported by this stand-in");
        }
        return valueType.cast(value);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.asMap(node).entrySet()) {
                children.add(new DataSnapshot(e.getValue()));
            }
        }
        return children;
    }

    private Object expect(boolean ok, String typeName) {
        if (!ok) {
            throw new DatabaseException("Failed to convert value of type "
                    + plain(node).getClass().getName() + " to " + typeName);
        }
        return node;
    }

    private Number number(String typeName) {
        return (Number) expect(node instanceof Number, typeName);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.asMap(node).entrySet()) {
            map.put(e.getKey(), plain(e.getValue()));
        }
        return map;
    }
}
