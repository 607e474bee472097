/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A record, an entry row or a query row of the in-memory database; getters take dotted paths through references. */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values;

    public DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public DynamicObject(String entityName) {
        this(entityName, new LinkedHashMap<>());
    }

    public String entityName() {
        return entityName;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        Object node = values;
        for (String name : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null ? null : new BigDecimal(value.toString());
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @SuppressWarnings("unchecked")
    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof Map ? new DynamicObject(null, (Map<String, Object>) value) : null;
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (!(value instanceof List)) {
            return null;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object row : (List<?>) value) {
            rows.add(new DynamicObject(null, (Map<String, Object>) row));
        }
        return rows;
    }
}
