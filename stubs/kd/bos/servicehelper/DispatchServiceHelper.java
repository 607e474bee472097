/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;

/** Calls a method of the service registered under cloud/app/service name. */
public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    private DispatchServiceHelper() {
    }

    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    /**
     * Unlike the platform's dispatch, this stub reaches only services passed to register, calls
     * them in-process, and takes the first public method matching name and argument count, so
     * same-count overloads are not told apart.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        String key = cloudId + "/" + appId + "/" + serviceName;
        Object service = SERVICES.get(key);
        if (service == null) {
            throw new KDException("no service registered as " + key);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDException("no method " + methodName + " in " + key);
    }
}
