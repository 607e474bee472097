package kd.ssc.task.api;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.Gateway;

/** Calls the APIs as the gateway joins them, on a fresh copy of stubs/data.json for each test. */
public abstract class ApiTestBase {

    @BeforeEach
    void loadData() throws IOException {
        Gateway.load("stubs/data.json");
    }

    protected static JSONObject call(String path, String body, long userId) throws Exception {
        return JSON.parseObject(Gateway.handle(path, body, userId));
    }

    /** The errorCode of a failed answer, or "ok". */
    protected static String code(String path, String body, long userId) throws Exception {
        JSONObject answer = call(path, body, userId);
        return answer.getBooleanValue("status") || answer.getBooleanValue("success") ? "ok" : answer.getString("errorCode");
    }
}
