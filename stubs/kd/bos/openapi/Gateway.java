/* Stand-in for the business platform's OpenAPI gateway (kd.bos), which is not available here: serves the module's
 * controllers and custom API plug-ins over HTTP on 127.0.0.1, with the data of a JSON file. */
package kd.bos.openapi;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.executable.ExecutableValidator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.db.MemoryDB;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.task.api.ExpenseCustomerApiService;
import kd.ssc.task.api.TaskCreditInfoCustomerApiService;
import kd.ssc.task.api.task.AITaskDisController;
import kd.ssc.task.api.task.QueryBillDetailApiController;
import kd.ssc.task.api.task.QueryPendingTaskListApiController;
import kd.ssc.task.api.task.QueryUserInfoApiController;
import kd.ssc.task.api.task.TaskApproveApiController;
import kd.ssc.task.api.workcalendar.WorkCalendarApiController;
import ssc.task.TaskService;

public final class Gateway {

    private static final Map<String, Method> APIS = new HashMap<>();
    private static final Map<String, Class<? extends IBillWebApiPlugin>> PLUGINS = new HashMap<>();
    private static final ExecutableValidator VALIDATOR =
            Validation.buildDefaultValidatorFactory().getValidator().forExecutables();

    static {
        for (Class<?> controller : Arrays.asList(AITaskDisController.class, QueryBillDetailApiController.class,
                QueryPendingTaskListApiController.class, QueryUserInfoApiController.class,
                TaskApproveApiController.class, WorkCalendarApiController.class)) {
            ApiMapping mapping = controller.getAnnotation(ApiMapping.class);
            String base = "/" + controller.getAnnotation(ApiController.class).value() + (mapping == null ? "" : mapping.value());
            for (Method method : controller.getMethods()) {
                if (method.isAnnotationPresent(ApiPostMapping.class)) {
                    APIS.put(base + method.getAnnotation(ApiPostMapping.class).value(), method);
                }
            }
        }
        for (Class<? extends IBillWebApiPlugin> plugin : Arrays.asList(ExpenseCustomerApiService.class,
                TaskCreditInfoCustomerApiService.class)) {
            PLUGINS.put("/ssc/" + plugin.getSimpleName(), plugin);
        }
    }

    private Gateway() {
    }

    /** Arguments: the data file, the port (8080 unless given). */
    public static void main(String[] args) throws IOException {
        load(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String answer;
            try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                // The caller's user id is taken as sent in the X-User-Id header, and 0 when the
                // header is absent, with no login; the platform's OpenAPI gateway instead
                // establishes the caller from the access token of an authenticated session.
                String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
                answer = handle(exchange.getRequestURI().getPath(), body.useDelimiter("\\A").hasNext() ? body.next() : "",
                        userId == null ? 0L : Long.parseLong(userId.trim()));
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e.getMessage());
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Serving " + APIS.keySet() + " and " + PLUGINS.keySet() + " on http://127.0.0.1:"
                + server.getAddress().getPort());
    }

    /** Loads the data file and registers the shared-center services reached by name. */
    public static void load(String dataFile) throws IOException {
        MemoryDB.load(dataFile);
        DispatchServiceHelper.register("ssc", "task", "ITaskService", new TaskService());
    }

    /** The JSON answer of the API at that path to a JSON body, as that user. */
    public static String handle(String path, String body, long userId) throws Exception {
        RequestContext.get().setCurrUserId(userId);
        Method method = APIS.get(path);
        if (method == null) {
            if (!PLUGINS.containsKey(path)) {
                throw new IllegalArgumentException("No API at " + path);
            }
            return toJson(PLUGINS.get(path).newInstance().doCustomService(JSON.parseObject(body)));
        }
        JSONObject fields = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters[i].isAnnotationPresent(ApiRequestBody.class)
                    ? JSON.parseObject(body, parameters[i].getParameterizedType())
                    : fields.getObject(parameters[i].getName(), parameters[i].getParameterizedType());
        }
        Object controller = method.getDeclaringClass().newInstance();
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validateParameters(controller, method, args);
        if (!violations.isEmpty()) {
            ConstraintViolation<Object> violation = violations.iterator().next();
            return toJson(CustomApiResult.fail("400", violation.getPropertyPath() + " " + violation.getMessage()));
        }
        try {
            return toJson(method.invoke(controller, args));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static String toJson(Object result) {
        return JSON.toJSONStringWithDateFormat(result, "yyyy-MM-dd HH:mm:ss");
    }
}
