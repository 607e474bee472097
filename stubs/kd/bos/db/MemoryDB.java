/* Stand-in for the business platform's database (kd.bos), which is not available here: the records of each
 * entity, held in memory, loaded from a JSON data file. */
package kd.bos.db;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;

/**
 * The data file is one object keyed by entity number, each an array of records. In a record a nested object is a
 * reference to another record (with its "id"), a nested array is an entry whose rows have their own "id".
 */
public final class MemoryDB {

    private static Map<String, List<Map<String, Object>>> entities = new HashMap<>();

    private MemoryDB() {
    }

    @SuppressWarnings("unchecked")
    public static void load(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        Map<String, List<Map<String, Object>>> data = new HashMap<>();
        JSON.parseObject(text).forEach((entity, rows) -> data.put(entity, (List<Map<String, Object>>) rows));
        entities = data;
    }

    private static List<Map<String, Object>> rows(String entity) {
        return entities.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** The record of that entity whose id is pk, or null. */
    public static Map<String, Object> find(String entity, Object pk) {
        return rows(entity).stream().filter(row -> same(row.get("id"), pk)).findFirst().orElse(null);
    }

    /**
     * Selected fields ("path alias, path") of the records that pass all filters, one row per entry row that a
     * selected path goes through, each keyed by alias or path, sorted by the order-by field ("field asc").
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters, String orderBy) {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                aliases.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
            }
        }
        String order = orderBy == null || orderBy.trim().isEmpty() ? null : orderBy.trim().split("\\s+")[0];
        List<String> paths = new ArrayList<>(aliases.values());
        if (order != null) {
            paths.add(order);
        }
        List<Object[]> found = new ArrayList<>();
        for (Map<String, Object> record : rows(entity)) {
            if (!matches(record, filters)) {
                continue;
            }
            for (Map<String, Object> entries : entryRows(record, paths)) {
                Map<String, Object> row = new LinkedHashMap<>();
                aliases.forEach((alias, path) -> row.put(alias, walk(record, path, entries, new String[1])));
                found.add(new Object[]{order == null ? null : walk(record, order, entries, new String[1]), row});
            }
        }
        found.sort((a, b) -> compare(a[0], b[0]));
        List<Map<String, Object>> result = new ArrayList<>();
        found.forEach(keyAndRow -> result.add((Map<String, Object>) keyAndRow[1]));
        return result;
    }

    /** Keeps the record (with its id, a new one if it has none), in place of the one with the same id. */
    public static void save(String entity, Map<String, Object> record) {
        List<Map<String, Object>> rows = rows(entity);
        if (record.get("id") == null) {
            long max = rows.stream().mapToLong(row -> ((Number) row.get("id")).longValue()).max().orElse(0L);
            record.put("id", max + 1);
        }
        rows.removeIf(row -> same(row.get("id"), record.get("id")));
        rows.add(record);
    }

    public static void delete(String entity, QFilter[] filters) {
        rows(entity).removeIf(row -> matches(row, filters));
    }

    /** All filters hold; a filter on a path through an entry holds when any of its entry rows matches. */
    private static boolean matches(Map<String, Object> record, QFilter[] filters) {
        for (QFilter filter : filters) {
            List<Object> values = new ArrayList<>();
            collect(record, filter.getProperty().split("\\."), 0, values);
            Object expected = filter.getValue();
            Collection<?> options = expected instanceof Object[] ? Arrays.asList((Object[]) expected)
                    : expected instanceof Collection ? (Collection<?>) expected : null;
            boolean in = "in".equalsIgnoreCase(filter.getCP().trim());
            if (!in && !"=".equals(filter.getCP().trim())) {
                throw new UnsupportedOperationException("QFilter compare " + filter.getCP());
            }
            if (values.stream().noneMatch(value -> in ? options.stream().anyMatch(option -> same(value, option))
                    : same(value, expected))) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object node, String[] path, int at, List<Object> values) {
        if (node instanceof List) {
            ((List<?>) node).forEach(row -> collect(row, path, at, values));
        } else if (at == path.length) {
            values.add(node instanceof Map ? ((Map<?, ?>) node).get("id") : node);
        } else if (node instanceof Map) {
            collect(((Map<?, ?>) node).get(path[at]), path, at + 1, values);
        }
    }

    /** One map per combination of the entry rows that the paths go through: entry path to the row chosen. */
    private static List<Map<String, Object>> entryRows(Map<String, Object> record, List<String> paths) {
        List<Map<String, Object>> combinations = new ArrayList<>();
        combinations.add(new HashMap<>());
        int i = 0;
        while (i < combinations.size()) {
            Map<String, Object> chosen = combinations.get(i);
            String[] entry = new String[1];
            Object rows = null;
            for (String path : paths) {
                rows = walk(record, path, chosen, entry);
                if (entry[0] != null) {
                    break;
                }
            }
            if (entry[0] == null) {
                i++;
                continue;
            }
            List<Map<String, Object>> expanded = new ArrayList<>();
            List<?> entryList = (List<?>) rows;
            for (Object row : entryList.isEmpty() ? Arrays.asList(new HashMap<>()) : entryList) {
                Map<String, Object> next = new HashMap<>(chosen);
                next.put(entry[0], row);
                expanded.add(next);
            }
            combinations.remove(i);
            combinations.addAll(i, expanded);
        }
        return combinations;
    }

    /**
     * The value at a dotted path, through references and the chosen entry rows; a reference gives its id. An entry
     * with no row chosen yet stops the walk: its path goes into entry[0] and its rows are returned.
     */
    private static Object walk(Map<String, Object> record, String path, Map<String, Object> chosen, String[] entry) {
        Object node = record;
        String prefix = null;
        for (String name : path.split("\\.")) {
            prefix = prefix == null ? name : prefix + "." + name;
            Object next = chosen.containsKey(prefix) ? chosen.get(prefix)
                    : node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
            if (next instanceof List && !chosen.containsKey(prefix)) {
                entry[0] = prefix;
                return next;
            }
            node = next;
        }
        return node instanceof Map ? ((Map<?, ?>) node).get("id") : node;
    }

    /** Equal, numbers by value whatever their type. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return a != null && b != null && new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return Objects.equals(a, b);
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }
}
