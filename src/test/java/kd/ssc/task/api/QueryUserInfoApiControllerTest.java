/*
 * Looks users up by name, by phone and by both. It checks the returned user's fields and the error
 * codes when nothing is filled or nothing matches.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class QueryUserInfoApiControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/queryUserInfo";

    @Test
    void findsUserByName() throws Exception {
        // The spaces around 王五 do not stop the match.
        JSONObject user = call(PATH, "{\"username\":\" 王五 \"}", 1).getJSONObject("data").getJSONArray("user").getJSONObject(0);
        assertEquals(3, user.getLongValue("userId"));
        assertEquals("暂存", user.getString("dataStatus"));
        assertEquals("禁用", user.getString("enableStatus"));
        // createTime comes back as yyyy-MM-dd HH:mm:ss.
        assertEquals("2024-03-05 08:30:00", user.getString("createTime"));
    }

    @Test
    void filtersByPhoneAndByBoth() throws Exception {
        assertEquals(2, call(PATH, "{\"phone\":\"13800000002\"}", 1).getJSONObject("data").getJSONArray("user")
                .getJSONObject(0).getLongValue("userId"));
        assertEquals("ok", code(PATH, "{\"username\":\"李四\",\"phone\":\"13800000002\"}", 1));
        // Name and phone must both match: 13800000001 with 李四 finds nobody.
        assertEquals("ssc.300002", code(PATH, "{\"username\":\"李四\",\"phone\":\"13800000001\"}", 1));
        assertEquals("ssc.300002", code(PATH, "{\"username\":\"赵六\"}", 1));
        // A username of only spaces counts as not filled.
        assertEquals("ssc.300001", code(PATH, "{\"username\":\" \"}", 1));
    }
}
