/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.entity;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The apps are the records of bos_app (id, number). */
public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        Object id = QueryServiceHelper.queryOne("bos_app", "id", new QFilter[]{new QFilter("number", "=", appNumber)})
                .get("id");
        return new AppInfo(String.valueOf(id));
    }

    public static class AppInfo {

        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
