/* Stand-in for the shared-service center's task service (ITaskService), which belongs to the rest of the
 * shared-center app and is not available here. The gateway registers it as ssc/task/ITaskService. */
package ssc.task;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskService {

    /** Approves a task of the approver's personal pool: it leaves task_task and is kept in task_taskhistory. */
    public Map<String, Object> taskApproveSubmit(Map<String, Object> param) {
        Object taskId = param.get("taskId");
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "id, billid, billnumber, subject, sscid",
                new QFilter[]{new QFilter("id", "=", taskId), new QFilter("personid", "=", param.get("currentPersonId")),
                        new QFilter("pooltype", "=", "1")});
        if (task == null) {
            result.put("success", "false");
            result.put("msg", "任务不在当前审批人的个人池中。");
            return result;
        }
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject("task_taskhistory");
        history.values().putAll(task.values());
        history.set("opinion", param.get("opinion"));
        history.set("innermsg", param.get("innerMsg"));
        history.set("approver", param.get("currentPersonId"));
        history.set("approvetime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{history});
        DeleteServiceHelper.delete("task_task", new QFilter[]{new QFilter("id", "=", taskId)});
        result.put("success", "true");
        result.put("msg", "审核通过。");
        return result;
    }

    public String getCreditLevelByUserId(Map<String, Object> param) {
        return credit(param).getString("level");
    }

    public String getCreditInfoByUserId(Map<String, Object> param) {
        DynamicObject credit = credit(param);
        Map<String, Object> info = new LinkedHashMap<>(4);
        info.put("score", credit.get("score"));
        info.put("level", credit.get("level"));
        return JSON.toJSONString(info);
    }

    /** The credit record (task_credit: user, score, level) of the user "userid". */
    private DynamicObject credit(Map<String, Object> param) {
        DynamicObject credit = QueryServiceHelper.queryOne("task_credit", "score, level",
                new QFilter[]{new QFilter("user", "=", param.get("userid"))});
        if (credit == null) {
            throw new KDException("用户“" + param.get("userid") + "”没有信用记录。");
        }
        return credit;
    }
}
