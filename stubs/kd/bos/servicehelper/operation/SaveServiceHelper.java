/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryDB;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryDB.save(dataEntity.entityName(), dataEntity.values());
        }
        return dataEntities;
    }
}
