/*
 * Answers a bill web API call for a user's credit information. It rejects a blank userid with a
 * localized failure, then passes the full request map to the inherited task service invocation
 * under the getCreditInfoByUserId method name.
 */
package kd.ssc.task.api;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.ssc.task.api.customerbase.TaskCustomerApi;

/**
 * @description 用户信用分情况服务
 */
public class TaskCreditInfoCustomerApiService extends TaskCustomerApi implements IBillWebApiPlugin {

    private static final String METHOD_GETCREDITINFOBYUSERID = "getCreditInfoByUserId";

    @Override
    public ApiResult doCustomService(Map param) {

        String userid = (String)param.get("userid");
        if (StringUtils.isBlank(userid)){
            return ApiResult.fail(ResManager.loadKDString("参数名“userid”值不能为空。", "TaskCreditInfoCustomerApiService_0", "ssc-task-webapi", new Object[0]));
        }
        try {
            // The reply is cast to String and wrapped as a success result. Only a KDException is
            // turned into an exception result, so other runtime errors propagate to the caller.
            String ret = (String) invokeTaskService(METHOD_GETCREDITINFOBYUSERID,param);
            return ApiResult.success(ret);
        }catch (KDException e){
            return ApiResult.ex(e);
        }
    }

}
