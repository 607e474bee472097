/*
 * Base for custom API plugins, whose invokeTaskService passes a method name and one parameter to
 * the ssc task ITaskService.
 */
package kd.ssc.task.api.customerbase;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 自定义API插件基类：调用共享中心任务服务 ITaskService
 */
public abstract class TaskCustomerApi {

    protected Object invokeTaskService(String methodName, Object param) {
        return DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService", methodName, param);
    }
}
