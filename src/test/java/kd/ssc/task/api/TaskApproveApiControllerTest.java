/*
 * Approves tasks through the approval endpoint and checks that an approved task leaves the pending
 * list. It also checks the two refusals and the answers of the two credit plugins.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class TaskApproveApiControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/task/taskApprove";

    @Test
    void approvedTaskLeavesThePendingList() throws Exception {
        assertEquals("ok", code(PATH, "{\"taskId\":1001,\"opinion\":\"同意\"}", 1));
        // Looks for the id in the raw JSON text of the list. The data reload before each test
        // keeps this approval out of other tests.
        assertFalse(call("/ssc/task/queryPendingTaskList", "{}", 1).getJSONObject("data").getString("data")
                .contains("\"id\":1001"));
        // A second approval gets ssc.200004, the not-in-pool code whose message is checked below.
        assertEquals("ssc.200004", code(PATH, "{\"taskId\":1001,\"opinion\":\"同意\"}", 1));
    }

    @Test
    void refusesWithoutPermissionOrOutsideOwnPool() throws Exception {
        // Task 1005 heads user 2's own pending list, yet user 2 is refused with ssc.200005.
        assertEquals("ssc.200005", code(PATH, "{\"taskId\":1005,\"opinion\":\"同意\"}", 2));
        JSONObject answer = call(PATH, "{\"taskId\":1005,\"opinion\":\"同意\"}", 1);
        assertEquals("ssc.200004", answer.getString("errorCode"));
        assertEquals("任务不在当前审批人的个人池中。", answer.getString("message"));
    }

    @Test
    void creditPluginsAnswerFromTheTaskService() throws Exception {
        assertEquals("A", call("/ssc/ExpenseCustomerApiService", "{\"userid\":\"1\"}", 1).getString("data"));
        assertEquals("{\"score\":72,\"level\":\"B\"}",
                call("/ssc/TaskCreditInfoCustomerApiService", "{\"userid\":\"2\"}", 1).getString("data"));
        // Both plugins answer a blank userid and user 3, who has no credit record, the same way,
        // and these failures come back with success false.
        for (String plugin : new String[]{"/ssc/ExpenseCustomerApiService", "/ssc/TaskCreditInfoCustomerApiService"}) {
            assertEquals("参数名“userid”值不能为空。", call(plugin, "{\"userid\":\" \"}", 1).getString("message"));
            JSONObject unknown = call(plugin, "{\"userid\":\"3\"}", 1);
            assertFalse(unknown.getBooleanValue("success"));
            assertEquals("用户“3”没有信用记录。", unknown.getString("message"));
        }
    }
}
