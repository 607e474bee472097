/*
 * Lists the current user's tasks with pooltype '1' in the shared service centers where the user
 * holds the view permission on task_task, as one page of results. queryPendingTaskList applies
 * default paging values and rejects non-positive ones, then gets the permitted center ids from
 * SscUtil and builds three filters in buildFilters. It loads every matching row ordered by
 * receivetime, checks the page number against the page count, and slices the page in memory.
 * buildTaskMap converts each row using convertStateLabel and stateLabelMap. The response holds
 * totalCount, pageNo, pageSize and data.
 */
package kd.ssc.task.api.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.api.model.QueryPendingTaskParam;
import kd.ssc.task.common.Expirestate;
import kd.ssc.task.formplugin.util.SscUtil;

/**
 * 查询当前用户待处理任务列表接口
 * POST /task/queryPendingTaskList — 查询数据权限内“个人池”中的待处理任务。
 */
@ApiController(value = "ssc", desc = "共享中心任务服务接口")
@ApiMapping("/task")
public class QueryPendingTaskListApiController {

    private static final Log log = LogFactory.getLog(QueryPendingTaskListApiController.class);

    /**
     * Defaults apply only when a paging field is null; an explicit 0 or negative value is not
     * defaulted and is rejected by the check in queryPendingTaskList.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int DEFAULT_PAGE_NO = 1;

    /** 任务实体标识 */
    private static final String ENTITY_TASK = "task_task";

    /** 应用标识 */
    private static final String APP_ID = "ssc";

    /** 查询字段 */
    private static final String SELECT_FIELDS =
            "id, billid," +
            "billnumber, subject, taskcreatetime, tasklevelid.name taskLevel, " +
            "state, resttime, expirestate, statelabel, apprevalmessage, " +
            "pendingopinion, innermsg, firstreceivetime, receivetime," +
            "billtype.bindbill_new.number entityNumber, billtype.bindbill_new.name entityName," +
            "sscid.name sscName,creator.name creatorName";

    @ApiPostMapping(value = "/queryPendingTaskList", desc = "查询当前用户待处理任务列表")
    @ApiErrorCodes({
            @ApiErrorCode(code = "ssc.200001", desc = "无“我的任务”的“查看”权限"),
            @ApiErrorCode(code = "ssc.200002", desc = "分页参数必须为正整数")
    })
    public CustomApiResult<?> queryPendingTaskList(
            @NotNull @Valid @ApiRequestBody("查询参数") QueryPendingTaskParam param) {

        // The same id drives both the center permission lookup and the personid filter, so only
        // the caller's own tasks are returned.
        Long userId = RequestContext.get().getCurrUserId();

        // 1. 前置处理：页面参数默认处理
        int pageSize = param.getPageSize() != null ? param.getPageSize() : DEFAULT_PAGE_SIZE;
        int pageNo = param.getPageNo() != null ? param.getPageNo() : DEFAULT_PAGE_NO;

        // 校验分页参数
        if (pageSize <= 0 || pageNo <= 0) {
            // This check runs before the permission lookup and the query, so bad paging fails
            // without touching the database.
            return CustomApiResult.fail("ssc.200002",
                    ResManager.loadKDString(
                            "分页参数必须为正整数。",
                            "QueryPendingTaskListApiController_1",
                            "ssc-task-webapi"));
        }

        // 2. 前置处理：获取"我的任务"的"查看"数据权限内的共享中心
        List<Long> permSscIds = SscUtil.getAllPermSSC(userId, ENTITY_TASK, APP_ID);
        // With no permitted center the request ends here, before buildFilters would build an IN
        // filter from an empty list.
        if (permSscIds.isEmpty()) {
            return CustomApiResult.fail("ssc.200001",
                    ResManager.loadKDString(
                            "无“我的任务”的“查看”权限，请联系管理员。",
                            "QueryPendingTaskListApiController_6", "ssc-task-webapi"));
        }

        log.info("queryPendingTaskList start: userId={}, pageSize={}, pageNo={}, permSscCount={}",
                userId, pageSize, pageNo, permSscIds.size());

        // 3. 构建QFilter条件
        QFilter[] filters = buildFilters(userId, permSscIds);

        // 4. 执行查询（按接收时间升序排序）
        DynamicObjectCollection taskCollection = QueryServiceHelper.query(
                ENTITY_TASK, SELECT_FIELDS, filters, "receivetime");

        // The query has no row limit, so this is the size of the whole matching set; every row is
        // loaded and paging happens in memory below.
        int totalCount = taskCollection.size();

        // 5. 计算总页数并校验
        int totalPages = (totalCount + pageSize - 1) / pageSize;
        // Ceiling division, e.g. 25 rows with pageSize 10 gives (25+9)/10 = 3 pages, so pageNo 4
        // fails with ssc.200003. With 0 rows totalPages is 0 and this check is skipped, so any
        // pageNo succeeds with empty data.
        if (totalCount > 0 && pageNo > totalPages) {
            return CustomApiResult.fail("ssc.200003",
                    String.format(ResManager.loadKDString(
                            "当前页码%1$s超过总页数%2$s，请调整页码。",
                            "QueryPendingTaskListApiController_2",
                            "ssc-task-webapi"), pageNo, totalPages));
        }

        // 6. 手动内存分页
        int startIndex = (pageNo - 1) * pageSize;
        // Example: pageNo 3, pageSize 10, 25 rows gives startIndex 20 and endIndex min(30, 25) =
        // 25, so the page holds rows 20 to 24.
        int endIndex = Math.min(startIndex + pageSize, totalCount);

        // 7. 构建返回结果
        List<Map<String, Object>> dataList = new ArrayList<>();

        // This guard only matters when there are no rows, because the page check above already
        // ensures startIndex is below totalCount whenever rows exist.
        if (startIndex < totalCount) {
            for (int i = startIndex; i < endIndex; i++) {
                DynamicObject task = taskCollection.get(i);
                Map<String, Object> taskMap = buildTaskMap(task);
                dataList.add(taskMap);
            }
        }

        // LinkedHashMap keeps the response keys in insertion order.
        Map<String, Object> resultData = new LinkedHashMap<>();
        resultData.put("totalCount", totalCount);
        resultData.put("pageNo", pageNo);
        resultData.put("pageSize", pageSize);
        resultData.put("data", dataList);

        // Success is built by hand with status true, while each error path uses
        // CustomApiResult.fail.
        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setData(resultData);

        log.info("queryPendingTaskList end: userId={}, totalCount={}", userId, totalCount);

        return result;
    }

    /**
     * 构建QFilter条件
     * 过滤条件：
     * 1. 个人池：personid = 当前用户ID
     * 2. 池类型：pooltype = '1'
     * 3. 共享中心：sscid IN (有权限的共享中心ID列表)
     */
    private QFilter[] buildFilters(Long userId, List<Long> permSscIds) {
        // A row must match all three conditions. The person filter narrows rows to the caller, and
        // the center filter limits them to centers the caller is permitted to view.
        QFilter personFilter = new QFilter("personid", "=", userId);
        QFilter poolTypeFilter = new QFilter("pooltype", "=", "1");
        // The id list is turned into a Long array for the IN condition. queryPendingTaskList
        // ensures it is non-empty before calling.
        QFilter sscFilter = new QFilter("sscid", "in", permSscIds.toArray(new Long[0]));

        return new QFilter[]{personFilter, poolTypeFilter, sscFilter};
    }

    /**
     * 将任务动态对象转换为Map
     */
    private Map<String, Object> buildTaskMap(DynamicObject task) {
        // A HashMap gives no fixed key order in the output, unlike the outer result map. A
        // capacity of 32 holds the 19 entries without resizing.
        Map<String, Object> taskMap = new HashMap<>(32);

        taskMap.put("id", task.getLong("id"));
        taskMap.put("billId", task.getLong("billid"));
        taskMap.put("billNumber", task.getString("billnumber"));
        taskMap.put("subject", task.getString("subject"));
        taskMap.put("taskCreateTime", task.getDate("taskcreatetime"));
        taskMap.put("taskLevel", task.getString("taskLevel"));
        // The stored state code is replaced by the display name from TaskStateEnum rather than
        // returned raw.
        taskMap.put("state", TaskStateEnum.getTaskState(task.getString("state")).getName());
        taskMap.put("restTime", task.getString("resttime"));
        taskMap.put("expireState", Expirestate.getName(task.getString("expirestate")));
        taskMap.put("stateLabel", convertStateLabel(task.getString("statelabel")));
        taskMap.put("apprevalMessage", task.getString("apprevalmessage"));
        taskMap.put("pendingOpinion", task.getString("pendingopinion"));
        taskMap.put("innerMsg", task.getString("innermsg"));
        taskMap.put("firstReceiveTime", task.getDate("firstreceivetime"));
        taskMap.put("receiveTime", task.getDate("receivetime"));
        taskMap.put("entityNumber", task.getString("entityNumber"));
        taskMap.put("entityName", task.getString("entityName"));
        taskMap.put("sscName", task.getString("sscName"));
        // The creator's name is exposed under the key applierName.
        taskMap.put("applierName", task.getString("creatorName"));

        return taskMap;
    }

    /**
     * Labels are resolved on each request, in the caller's language.
     */
    private static Map<String, String> stateLabelMap() {
        // The map is rebuilt on every call, and convertStateLabel calls this once per row, so a
        // 10-row page builds it 10 times.
        Map<String, String> stateLabelMap = new HashMap<>();
        stateLabelMap.put("1", ResManager.loadKDString("打回", "QueryPendingTaskListApiController_3", "ssc-task-webapi"));
        stateLabelMap.put("2", ResManager.loadKDString("重审", "QueryPendingTaskListApiController_4", "ssc-task-webapi"));
        stateLabelMap.put("3", ResManager.loadKDString("手工分配", "QueryPendingTaskListApiController_5", "ssc-task-webapi"));
        return stateLabelMap;
    }

    /**
     * 状态标签 代码转中文
     */
    private String convertStateLabel(String statelabel) {
        // A null or blank label field yields an empty string, not null.
        if (statelabel == null || statelabel.trim().isEmpty()) {
            return "";
        }
        Map<String, String> stateLabelMap = stateLabelMap();
        // The value is a comma-separated code list. For example, "1, 3,,9" splits and trims to 1,
        // 3 and 9, drops the empty part, maps 1 and 3 to their labels, keeps the unknown 9 as-is,
        // and rejoins them with plain commas.
        return Arrays.stream(statelabel.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(code -> stateLabelMap.getOrDefault(code, code))
                .collect(Collectors.joining(","));
    }

}
