/*
 * Posts auditor lists to the task-allocation endpoint as user 1. It checks each auditor's returned
 * counts and the error code for each kind of bad auditor, and ApiTestBase reloads the data before
 * every test.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

class AITaskDisControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/task/queryAITaskDis";

    /**
     * Wraps the auditor objects, comma-joined, in the auditDisInfoList array of a request body.
     */
    private static String auditors(String... auditors) {
        return "{\"auditDisInfoList\":[" + String.join(",", auditors) + "]}";
    }

    @Test
    void givesCapacityPendingAndAssignablePerAuditor() throws Exception {
        JSONArray data = call(PATH, auditors("{\"userId\":1,\"dailyAuditLimit\":11,\"dailyInputRatio\":0.5}",
                "{\"userId\":3,\"dailyAuditLimit\":3}"), 1).getJSONArray("data");
        // Capacity 5 is 11 × 0.5 rounded down, and the 4 tasks already pending leave 1. User 3 has
        // no ratio, so its capacity is the full limit of 3.
        assertEquals(JSON.parseObject("{\"assignCount\":\"1\",\"dailyCapacity\":\"5\",\"userId\":\"1\",\"pendingCount\":\"4\"}"),
                data.getJSONObject(0));
        assertEquals(JSON.parseObject("{\"assignCount\":\"3\",\"dailyCapacity\":\"3\",\"userId\":\"3\",\"pendingCount\":\"0\"}"),
                data.getJSONObject(1));
        // Capacity 2 under 4 pending gives 0, not -2.
        assertEquals("0", call(PATH, auditors("{\"userId\":1,\"dailyAuditLimit\":2}"), 1).getJSONArray("data")
                .getJSONObject(0).getString("assignCount"));
    }

    @Test
    void checksEachAuditor() throws Exception {
        assertEquals("400", code(PATH, "{}", 1));
        assertEquals("ssc.400001", code(PATH, auditors("{\"userId\":0,\"dailyAuditLimit\":3}"), 1));
        assertEquals("ssc.400002", code(PATH, auditors("{\"userId\":1}"), 1));
        assertEquals("ssc.400003", code(PATH, auditors("{\"userId\":1,\"dailyAuditLimit\":3,\"dailyInputRatio\":1.01}"), 1));
        // Ratios of exactly 0 and exactly 1 are both accepted.
        assertEquals("ok", code(PATH, auditors("{\"userId\":1,\"dailyAuditLimit\":3,\"dailyInputRatio\":0}",
                "{\"userId\":2,\"dailyAuditLimit\":3,\"dailyInputRatio\":1}"), 1));
    }
}
