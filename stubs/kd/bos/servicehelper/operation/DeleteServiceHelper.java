/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper.operation;

import kd.bos.db.MemoryDB;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static void delete(String entityName, QFilter[] filters) {
        MemoryDB.delete(entityName, filters);
    }
}
