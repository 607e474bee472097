/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The whole record with its references and entries, or null when no record has that id. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        Map<String, Object> record = MemoryDB.find(entityName, pk);
        return record == null ? null : new DynamicObject(entityName, record);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
