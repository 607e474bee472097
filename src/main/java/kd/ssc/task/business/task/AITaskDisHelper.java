package kd.ssc.task.business.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 智能任务调配：按审核人员当天的审核能力与个人池中已有的任务，计算还可分配的任务数
 */
public final class AITaskDisHelper {

    private AITaskDisHelper() {
    }

    /**
     * @param param "auditDisInfoList": one map per auditor with userId, dailyAuditLimit and dailyInputRatio (may be null)
     * @return one map per auditor, in the given order: userId, dailyCapacity, pendingCount, assignCount
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> queryAITaskDis(Map<String, Object> param) {
        List<Map<String, Object>> auditDisInfoList = (List<Map<String, Object>>) param.get("auditDisInfoList");
        List<Map<String, String>> dataList = new ArrayList<>(auditDisInfoList.size());
        for (Map<String, Object> info : auditDisInfoList) {
            Long userId = (Long) info.get("userId");
            BigDecimal dailyInputRatio = (BigDecimal) info.get("dailyInputRatio");
            // A null ratio counts as a full day.
            int dailyCapacity = BigDecimal.valueOf((Integer) info.get("dailyAuditLimit"))
                    .multiply(dailyInputRatio == null ? BigDecimal.ONE : dailyInputRatio)
                    .setScale(0, RoundingMode.FLOOR).intValue();
            // 个人池中的任务
            int pendingCount = QueryServiceHelper.query("task_task", "id",
                    new QFilter[]{new QFilter("personid", "=", userId), new QFilter("pooltype", "=", "1")}, null).size();

            Map<String, String> data = new HashMap<>(8);
            data.put("userId", String.valueOf(userId));
            data.put("dailyCapacity", String.valueOf(dailyCapacity));
            data.put("pendingCount", String.valueOf(pendingCount));
            data.put("assignCount", String.valueOf(Math.max(dailyCapacity - pendingCount, 0)));
            dataList.add(data);
        }
        return dataList;
    }
}
