/*
 * Finds the organisation ids on which a user holds the view permission item for an entity, after
 * turning the app number into its metadata id.
 */
package kd.ssc.task.formplugin.util;

import java.util.List;

import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class SscUtil {

    /** 权限项标识-查看 */
    private static final String PERMISSION_VIEW = "view";

    private SscUtil() {
    }

    /**
     * 获取用户在该实体上有“查看”权限的共享中心ID
     *
     * @param appId 应用标识，如 ssc
     */
    public static List<Long> getAllPermSSC(Long userId, String entityNumber, String appId) {
        String appMetaId = AppMetadataCache.getAppInfo(appId).getId();
        return PermissionServiceHelper.getAllPermOrgs(userId, "12", appMetaId, entityNumber, PERMISSION_VIEW);
    }
}
