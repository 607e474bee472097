/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryDB;
import kd.bos.orm.query.QFilter;

/** Queries of the in-memory database; each row holds the selected fields by alias or path. */
public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> row : MemoryDB.select(entityName, selectFields, filters, orderBy)) {
            rows.add(new DynamicObject(entityName, row));
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryDB.select(entityName, "id", filters, null).isEmpty();
    }

    /**
     * The algoKey argument is ignored here and the rows are read at once into a list, whereas the
     * platform uses the key to tag the query it runs.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        List<Row> rows = MemoryDB.select(entityName, selectFields, filters, orderBy).stream().map(Row::new)
                .collect(Collectors.toList());
        return new DataSet(rows);
    }
}
