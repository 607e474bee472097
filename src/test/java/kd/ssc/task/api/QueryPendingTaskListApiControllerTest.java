/*
 * Reads the pending task list for users 1, 2 and 3. It checks the list's contents, labels and
 * paging, and the error codes for bad pages and for user 3.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class QueryPendingTaskListApiControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/task/queryPendingTaskList";

    @Test
    void listsOnlyPersonalPoolTasksInPermittedCentersWithLabels() throws Exception {
        JSONObject data = call(PATH, "{}", 1).getJSONObject("data");
        assertEquals(3, data.getIntValue("totalCount"));
        JSONArray tasks = data.getJSONArray("data");
        // Ids come back in ascending order.
        assertEquals("[1001, 1002, 1003]", tasks.stream().map(t -> ((JSONObject) t).getLong("id")).collect(
                java.util.stream.Collectors.toList()).toString());
        JSONObject task = tasks.getJSONObject(1);
        assertEquals("处理中", task.getString("state"));
        assertEquals("即将超期", task.getString("expireState"));
        // Several state labels of one task are joined with a plain comma.
        assertEquals("打回,手工分配", task.getString("stateLabel"));
        assertEquals("er_tripreimbursebill", task.getString("entityNumber"));
        assertEquals("李四", task.getString("applierName"));
        // User 2 gets a different list, headed by task 1005.
        assertEquals(1005, call(PATH, "{}", 2).getJSONObject("data").getJSONArray("data").getJSONObject(0).getLongValue("id"));
    }

    @Test
    void pagesAndRefusesBadPages() throws Exception {
        // With 3 tasks and 2 per page, page 2 holds only the third task, 1003.
        JSONArray lastPage = call(PATH, "{\"pageSize\":2,\"pageNo\":2}", 1).getJSONObject("data").getJSONArray("data");
        assertEquals(1003, lastPage.getJSONObject(0).getLongValue("id"));
        assertEquals(1, lastPage.size());
        // Page 3 lies past the last of the 2 pages and gives ssc.200003, not an empty list.
        assertEquals("ssc.200003", code(PATH, "{\"pageSize\":2,\"pageNo\":3}", 1));
        assertEquals("ssc.200002", code(PATH, "{\"pageNo\":0}", 1));
        assertEquals("ssc.200001", code(PATH, "{}", 3));
    }
}
