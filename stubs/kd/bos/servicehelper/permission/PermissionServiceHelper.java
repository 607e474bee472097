/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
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
        List<QFilter> filters = grants(userId, appId, entityNum, permItemId);
        filters.add(new QFilter("org", "=", orgId));
        return QueryServiceHelper.exists(ENTITY_GRANT, filters.toArray(new QFilter[0])) ? 1 : 0;
    }

    /** The ids of the orgs where the user holds that permission item on that entity. */
    public static List<Long> getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                            String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject grant : QueryServiceHelper.query(ENTITY_GRANT, "org",
                grants(userId, appId, entityNum, permItemId).toArray(new QFilter[0]), "org")) {
            if (!orgIds.contains(grant.getLong("org"))) {
                orgIds.add(grant.getLong("org"));
            }
        }
        return orgIds;
    }

    private static List<QFilter> grants(long userId, String appId, String entityNum, String permItemId) {
        return new ArrayList<>(Arrays.asList(new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)));
    }
}
