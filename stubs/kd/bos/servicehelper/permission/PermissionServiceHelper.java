/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The grants are the records of perm_grant: user, org, app (the app's id), entity and permitem. */
public final class PermissionServiceHelper {

    private static final String ENTITY_GRANT = "perm_grant";

    private PermissionServiceHelper() {
    }

    /** 1 when the user holds that permission item on that entity in that org, else 0. */
    public static int checkPermission(long userId, long orgId, String orgViewType, String appId, String entityNum,
                                      String permItemId) {
        QFilter[] filters = grants(userId, appId, entityNum, permItemId, new QFilter("org", "=", orgId));
        return QueryServiceHelper.exists(ENTITY_GRANT, filters) ? 1 : 0;
    }

    /** The ids of the orgs where the user holds that permission item on that entity. */
    public static List<Long> getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                            String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : QueryServiceHelper.query(ENTITY_GRANT, "org",
                grants(userId, appId, entityNum, permItemId), "org")) {
            if (!orgIds.contains(grant.getLong("org"))) {
                orgIds.add(grant.getLong("org"));
            }
        }
        return orgIds;
    }

    private static QFilter[] grants(long userId, String appId, String entityNum, String permItemId, QFilter... more) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("user", "=", userId));
        filters.add(new QFilter("app", "=", appId));
        filters.add(new QFilter("entity", "=", entityNum));
        filters.add(new QFilter("permitem", "=", permItemId));
        for (QFilter filter : more) {
            filters.add(filter);
        }
        return filters.toArray(new QFilter[0]);
    }
}
