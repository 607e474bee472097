/*
 * Looks up bos_user rows by exact trimmed name, phone, or both, and returns every match ordered by
 * createtime without paging. queryUserInfo rejects requests where both inputs are blank and
 * chooses the filters through buildFilters. An empty result is reported as failure ssc.300002.
 * Each row passes through buildUserMap, where convertDataStatus and convertEnableStatus turn the
 * status and enable codes into localized text from maps rebuilt on each call.
 */
package kd.ssc.task.api.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.api.model.QueryUserInfoParam;

/**
 * 查询用户信息接口
 * POST /queryUserInfo — 根据用户名或手机号查询用户，至少填写一个条件，返回符合条件的用户列表。
 */
@ApiController(value = "ssc", desc = "共享中心任务服务接口")
public class QueryUserInfoApiController {

    private static final Log log = LogFactory.getLog(QueryUserInfoApiController.class);

    /** 用户实体标识 */
    private static final String ENTITY_USER = "bos_user";

    /** 查询字段 */
    private static final String SELECT_FIELDS =
            "id, name, number, status, enable, createtime";

    /** 数据状态码转中文映射，每次请求按调用者的语言取文本 */
    private static Map<String, String> dataStatusMap() {
        // A fresh map per call makes the labels follow the current request's language.
        // convertDataStatus calls this once per user row.
        Map<String, String> dataStatusMap = new HashMap<>();
        dataStatusMap.put("A", ResManager.loadKDString("暂存", "QueryUserInfoApiController_1", "ssc-task-webapi"));
        dataStatusMap.put("B", ResManager.loadKDString("已提交", "QueryUserInfoApiController_2", "ssc-task-webapi"));
        dataStatusMap.put("C", ResManager.loadKDString("已审核", "QueryUserInfoApiController_3", "ssc-task-webapi"));
        dataStatusMap.put("D", ResManager.loadKDString("重新审核", "QueryUserInfoApiController_4", "ssc-task-webapi"));
        return dataStatusMap;
    }

    /** 可用状态码转中文映射，每次请求按调用者的语言取文本 */
    private static Map<String, String> enableStatusMap() {
        Map<String, String> enableStatusMap = new HashMap<>();
        enableStatusMap.put("1", ResManager.loadKDString("可用", "QueryUserInfoApiController_5", "ssc-task-webapi"));
        enableStatusMap.put("0", ResManager.loadKDString("禁用", "QueryUserInfoApiController_6", "ssc-task-webapi"));
        return enableStatusMap;
    }

    @ApiPostMapping(value = "/queryUserInfo", desc = "根据用户名或手机号查询用户信息")
    @ApiErrorCodes({
            @ApiErrorCode(code = "ssc.300001", desc = "用户名和手机号不能同时为空"),
            @ApiErrorCode(code = "ssc.300002", desc = "未查询到用户信息")
    })
    public CustomApiResult<?> queryUserInfo(
            @NotNull @Valid @ApiRequestBody("查询参数") QueryUserInfoParam param) {

        // The raw values are kept for logging and trimmed only when the filters are built.
        String username = param.getUsername();
        String phone = param.getPhone();

        // 1. 前置校验：用户名和手机号不能同时为空
        boolean usernameEmpty = (username == null || username.trim().isEmpty());
        // Whitespace-only counts as empty, so username "  " with a null phone fails with
        // ssc.300001.
        boolean phoneEmpty = (phone == null || phone.trim().isEmpty());

        if (usernameEmpty && phoneEmpty) {
            return CustomApiResult.fail("ssc.300001",
                    ResManager.loadKDString(
                            "用户名和手机号不能同时为空，请至少填写一个。",
                            "QueryUserInfoApiController_7",
                            "ssc-task-webapi"));
        }

        log.info("queryUserInfo start: username={}, phone={}", username, phone);

        // 2. 构建QFilter条件
        QFilter[] filters = buildFilters(username, phone, usernameEmpty, phoneEmpty);

        // 3. 执行查询
        DynamicObjectCollection userCollection = QueryServiceHelper.query(
                ENTITY_USER, SELECT_FIELDS, filters, "createtime");

        // 4. 验证查询结果
        if (userCollection.isEmpty()) {
            // No match is returned as a failure rather than as a success with an empty list.
            return CustomApiResult.fail("ssc.300002",
                    ResManager.loadKDString(
                            "未查询到符合条件的用户信息。",
                            "QueryUserInfoApiController_8",
                            "ssc-task-webapi"));
        }

        // 5. 构建返回结果
        List<Map<String, Object>> dataList = new ArrayList<>();
        // Every matching row is converted; there is no paging or limit.
        for (DynamicObject user : userCollection) {
            Map<String, Object> userMap = buildUserMap(user);
            dataList.add(userMap);
        }

        Map<String, Object> resultData = new LinkedHashMap<>();
        // Without paging, totalCount always equals the number of users in this response.
        resultData.put("totalCount", dataList.size());
        resultData.put("user", dataList);

        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setData(resultData);

        log.info("queryUserInfo end: totalCount={}", dataList.size());

        return result;
    }

    /**
     * 构建QFilter条件数组
     * <p>
     * 查询逻辑：
     * - 只填用户名 → 按用户名精确查询
     * - 只填手机号 → 按手机号精确查询
     * - 两者都填 → 直接在Filter层AND过滤（同时匹配用户名和手机号）
     *
     * @param username      用户名
     * @param phone         手机号
     * @param usernameEmpty 用户名是否为空
     * @param phoneEmpty    手机号是否为空
     * @return QFilter条件数组
     */
    private QFilter[] buildFilters(String username, String phone,
                                    boolean usernameEmpty, boolean phoneEmpty) {
        // Both inputs filled gives two conditions that must both hold, e.g. " abc " and "138"
        // become name = "abc" and phone = "138". The final else assumes phone is non-empty, so
        // this method must not be called with both flags true.
        if (!usernameEmpty && !phoneEmpty) {
            // 两者都填：直接AND过滤
            QFilter nameFilter = new QFilter("name", "=", username.trim());
            QFilter phoneFilter = new QFilter("phone", "=", phone.trim());
            return new QFilter[]{nameFilter, phoneFilter};
        } else if (!usernameEmpty) {
            // 只填用户名
            QFilter nameFilter = new QFilter("name", "=", username.trim());
            return new QFilter[]{nameFilter};
        } else {
            // 只填手机号
            QFilter phoneFilter = new QFilter("phone", "=", phone.trim());
            return new QFilter[]{phoneFilter};
        }
    }

    /**
     * 将用户动态对象转换为Map
     *
     * @param user 用户动态对象
     * @return 用户信息Map
     */
    private Map<String, Object> buildUserMap(DynamicObject user) {
        // LinkedHashMap keeps the user fields in the order they are put.
        Map<String, Object> userMap = new LinkedHashMap<>(16);

        // 用户ID
        userMap.put("userId", user.getLong("id"));
        // 用户名
        userMap.put("userName", user.getString("name"));
        // 用户编号
        userMap.put("userNumber", user.getString("number"));
        // 数据状态（status字段：A暂存/B已提交/C已审核/D重新审核）
        userMap.put("dataStatus", convertDataStatus(user.getString("status")));
        // 可用状态（enable字段：1可用/0禁用）
        userMap.put("enableStatus", convertEnableStatus(user.getString("enable")));
        // 创建时间
        userMap.put("createTime", user.getDate("createtime"));

        return userMap;
    }

    /**
     * 数据状态码转中文
     *
     * @param status 状态码（A暂存/B已提交/C已审核/D重新审核）
     * @return 中文文本
     */
    private String convertDataStatus(String status) {
        if (status == null || status.trim().isEmpty()) {
            return "";
        }
        // The lookup uses the trimmed code, but the fallback returns the original value, so " C"
        // maps to its label while an unknown " X" comes back as " X".
        return dataStatusMap().getOrDefault(status.trim(), status);
    }

    /**
     * 可用状态码转中文
     * <p>
     * enable字段存储值：1=可用, 0=禁用
     *
     * @param enable 可用状态码（1可用/0禁用）
     * @return 中文文本（可用/禁用）
     */
    private String convertEnableStatus(String enable) {
        if (enable == null || enable.trim().isEmpty()) {
            return "";
        }
        // As with the data status, a code outside 1 and 0, such as "2", is returned unchanged.
        return enableStatusMap().getOrDefault(enable.trim(), enable);
    }
}
