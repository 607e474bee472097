/*
 * Approves one task on behalf of the current user. taskApprove first reads the task's sscid and
 * checks the pass permission for that center through PermissionServiceHelper. It then packs the
 * request into a map for ITaskService.taskApproveSubmit, called through DispatchServiceHelper.
 * Both the existence check and the permission check come before the service call, so a rejected
 * request submits nothing. The service's success and msg entries decide whether the API reports
 * failure, and on success the service's result map is returned as data.
 */
package kd.ssc.task.api.task;

import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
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
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.enums.approveRebuild.ApproveOriginEnum;
import kd.ssc.task.api.model.TaskApproveParam;

/**
 * 任务审核通过接口
 * 将请求参数封装为Map后调用ITaskService.taskApproveSubmit方法。
 * 前置校验当前共享中心任务的“审核通过”权限。
 */
@ApiController(value = "ssc", desc = "共享中心任务服务接口")
@ApiMapping("/task")
public class TaskApproveApiController {

    private static final Log log = LogFactory.getLog(TaskApproveApiController.class);

    /** 任务实体标识 */
    private static final String ENTITY_TASK = "task_task";

    /** 应用标识 */
    private static final String APP_ID = "ssc";

    /** 权限项标识-审核通过 */
    private static final String PERMISSION_PASS = "1+XHOQGOKNP0";

    @ApiPostMapping(value = "/taskApprove", desc = "任务审核通过接口")
    @ApiErrorCodes({
            @ApiErrorCode(code = "ssc.200001", desc = "任务ID不能为空"),
            @ApiErrorCode(code = "ssc.200002", desc = "审批意见不能为空"),
            @ApiErrorCode(code = "ssc.200003", desc = "操作人ID不能为空"),
            @ApiErrorCode(code = "ssc.200004", desc = "审核提交失败"),
            @ApiErrorCode(code = "ssc.200005", desc = "无当前共享中心任务的审核通过权限")
    })
    public CustomApiResult<?> taskApprove(
            @NotNull @Valid @ApiRequestBody("审核通过参数") TaskApproveParam taskApproveParam) {
        // The log records the opinion and inner-message text from the request.
        log.info("taskApprove accept request, taskId={}, opinion={}, innerMsg={}", taskApproveParam.getTaskId(), taskApproveParam.getOpinion(), taskApproveParam.getInnerMsg());

        Long userId = RequestContext.get().getCurrUserId();
        Long taskId = taskApproveParam.getTaskId();

        // 1. 前置处理：查询任务所属共享中心并校验“审核通过”权限
        DynamicObject taskObj = QueryServiceHelper.queryOne(
                ENTITY_TASK,
                "sscid",
                new QFilter[]{new QFilter("id", "=", taskId)}
        );

        if (taskObj == null) {
            // A missing task reuses code ssc.200004 with a not-found message.
            return CustomApiResult.fail("ssc.200004",
                    ResManager.loadKDString(
                            "任务不存在或已被处理。",
                            "TaskApproveApiController_2",
                            "ssc-task-webapi"));
        }

        Long taskSscId = taskObj.getLong("sscid");

        // The permission check takes the application's id, resolved here from the metadata cache
        // by the app number.
        String appId = AppMetadataCache.getAppInfo(APP_ID).getId();
        int permResult = PermissionServiceHelper.checkPermission(
                userId,                  // 用户ID
                taskSscId,               // 任务所属共享中心ID
                "12",
                appId,                   // 业务应用ID
                ENTITY_TASK,             // 任务实体标识
                PERMISSION_PASS          // 权限项ID：审核通过
        );

        // Only a result of exactly 1 counts as granted; any other value rejects the request.
        if (permResult != 1) {
            return CustomApiResult.fail("ssc.200005",
                    ResManager.loadKDString(
                            "无当前共享中心任务的“审核通过”权限，请联系管理员。",
                            "TaskApproveApiController_1",
                            "ssc-task-webapi"));
        }

        // 2. 核心处理：将请求参数封装为Map后调用ITaskService.taskApproveSubmit方法
        Map<String, Object> paramMap = new HashMap<>(8);
        // These keys are the names taskApproveSubmit receives, so they must stay in step with that
        // service.
        paramMap.put("taskId", taskApproveParam.getTaskId());
        paramMap.put("opinion", taskApproveParam.getOpinion());

        // 审批人
        paramMap.put("currentPersonId", userId);
        // A null inner message is sent as an empty string.
        paramMap.put("innerMsg", taskApproveParam.getInnerMsg() == null ? "" : taskApproveParam.getInnerMsg());
        paramMap.put("operation", "1");
        // 来源：列表
        paramMap.put("origin", ApproveOriginEnum.LIST.getValue());

        // The service is resolved by app, module, service and method name at run time, and its
        // return value is cast to a map.
        Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                "ssc", "task", "ITaskService", "taskApproveSubmit", new Object[]{paramMap});

        String success = (String) resultMap.get("success");
        // Only the string "false" counts as failure; a missing success entry or any other value
        // falls through to the success response.
        if ("false".equals(success)) {
            String msg = (String) resultMap.get("msg");
            log.warn("taskApprove failed, taskId={}, msg={}", taskApproveParam.getTaskId(), msg);
            // The service's own message is preferred; the localized default is used only when msg
            // is null.
            return CustomApiResult.fail("ssc.200004",
                    msg != null ? msg :
                            ResManager.loadKDString(
                                    "审核提交失败。",
                                    "TaskApproveApiController_0",
                                    "ssc-task-webapi"));
        }

        log.info("taskApprove success, taskId={}", taskApproveParam.getTaskId());

        // 3. 构建返回结果
        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setData(resultMap);

        return result;
    }

}
