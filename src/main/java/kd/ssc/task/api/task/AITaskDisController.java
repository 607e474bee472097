/*
 * Exposes a POST endpoint that takes reviewer entries, checks each one in order and turns them
 * into plain maps. It then passes them to AITaskDisHelper.queryAITaskDis and returns the helper's
 * rows as a successful result. The first invalid entry ends the request with its own error code,
 * so the helper is never called for a partly valid list.
 */
package kd.ssc.task.api.task;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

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
import kd.ssc.task.api.model.AuditDisInfo;
import kd.ssc.task.api.model.AuditDisParam;
import kd.ssc.task.business.task.AITaskDisHelper;

@ApiController(value = "ssc", desc = "共享中心任务服务接口")
@ApiMapping("/task")
public class AITaskDisController {

    private static final Log log = LogFactory.getLog(AITaskDisController.class);

    @ApiPostMapping(value = "/queryAITaskDis", desc = "查询智能任务调配")
    @ApiErrorCodes({
        @ApiErrorCode(code = "ssc.400001", desc = "审核人员ID不能为空"),
        @ApiErrorCode(code = "ssc.400002", desc = "当天审核上限不能为空"),
        @ApiErrorCode(code = "ssc.400003", desc = "当天可投入人天不在[0.00,1.00]范围")
    })
    public CustomApiResult<?> queryAITaskDis(@NotNull @Valid @ApiRequestBody("审核人员信息") AuditDisParam param) {
        log.info("queryAITaskDis start: param = {}", JSON.toJSON(param));
        Map<String, Object> paramMap = new HashMap<>(8);
        List<Map<String, Object>> auditDisInfoMapList = new ArrayList<>(8);
        List<AuditDisInfo> auditDisInfoList = param.getAuditDisInfoList();
        Map<String, Object> map;
        // An empty list skips the loop and still calls the helper with an empty auditDisInfoList.
        for (AuditDisInfo item : auditDisInfoList) {
            Long userId = item.getUserId();
            // A zero ID counts as missing. For example, userId 0 returns ssc.400001 just like
            // null.
            if (userId == null || userId.longValue() == 0L) {
                return CustomApiResult.fail("ssc.400001", 
                        ResManager.loadKDString("审核人员ID不能为空。", "AITaskDisController_1", "ssc-task-webapi"));
            }

            Integer dailyAuditLimit = item.getDailyAuditLimit();
            // Only presence is checked here, so a zero or negative limit goes through unchanged.
            if (dailyAuditLimit == null) {
                return CustomApiResult.fail("ssc.400002", 
                        ResManager.loadKDString("当天审核上限不能为空。", "AITaskDisController_2", "ssc-task-webapi"));
            }

            BigDecimal dailyInputRatio = item.getDailyInputRatio();
            // Null is allowed. The bounds are inclusive, so 0 and 1 pass while 1.01 or -0.5 return
            // ssc.400003. compareTo ignores scale, so 1.00 equals ONE.
            if (dailyInputRatio != null && (dailyInputRatio.compareTo(BigDecimal.ZERO) < 0 || dailyInputRatio.compareTo(BigDecimal.ONE) > 0)) {
                return CustomApiResult.fail("ssc.400003", 
                        ResManager.loadKDString("当天可投入人天不在[0.00,1.00]范围。", "AITaskDisController_3", "ssc-task-webapi"));
            }
            // A new map is needed for each entry. Reusing one instance would leave every list
            // element pointing at the same map, holding the last entry's values.
            map = new HashMap<>(8);
            map.put("userId", userId);
            map.put("dailyAuditLimit", dailyAuditLimit);
            map.put("dailyInputRatio", dailyInputRatio);
            auditDisInfoMapList.add(map);
        }

        // Each map holds userId, dailyAuditLimit and dailyInputRatio, and the ratio may be null.
        paramMap.put("auditDisInfoList", auditDisInfoMapList);

        List<Map<String, String>> dataList = AITaskDisHelper.queryAITaskDis(paramMap);

        // The status is set to true explicitly, and the helper's list is returned as data whatever
        // its size.
        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setData(dataList);
        log.info("queryAITaskDis end: result = {}", JSON.toJSONString(result));
        return result;
    }

}
