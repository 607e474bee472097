/*
 * Answers a bill web API call that asks for a user's credit level. It checks that the request's
 * userid entry is not blank, then hands the whole request map to the inherited task service call
 * under the getCreditLevelByUserId method name.
 */
package kd.ssc.task.api;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.ssc.task.api.customerbase.TaskCustomerApi;

public class ExpenseCustomerApiService extends TaskCustomerApi implements IBillWebApiPlugin {

    private static final String METHOD_GETCREDITLEVELBYUSERID = "getCreditLevelByUserId";

    @Override
    public ApiResult doCustomService(Map param) {

        // A blank userid fails before any service call is made.
        String userid = (String)param.get("userid");
        if (StringUtils.isBlank(userid)){
            return ApiResult.fail(ResManager.loadKDString("参数名“userid”值不能为空。", "ExpenseCustomerApiService_0", "ssc-task-webapi", new Object[0]));
        }
        try {
            // The full map is forwarded, not just userid, so any extra request keys also reach the
            // task service. A KDException becomes an exception result instead of propagating.
            String ret = (String) invokeTaskService(METHOD_GETCREDITLEVELBYUSERID,param);
            return ApiResult.success(ret);
        }catch (KDException e){
            return ApiResult.ex(e);
        }
    }

}
