/*
 * Holds one reviewer's entry in the task allocation request: an ID, a daily review cap and an
 * optional daily input ratio. AITaskDisController reads these through the getters, checks them and
 * copies them into maps.
 */
package kd.ssc.task.api.model;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class AuditDisInfo implements Serializable {

    /**
     * The controller rejects null and also 0 for this ID.
     */
    @ApiParam(value = "审核人员ID", required = true)
    private Long userId;

    /**
     * Only presence is checked by the controller; any integer value, including negative, is passed
     * on.
     */
    @ApiParam(value = "当天审核上限", required = true)
    private Integer dailyAuditLimit;

    /**
     * May be null. When it is set, the controller accepts only values from 0 to 1 inclusive.
     */
    @ApiParam("当天可投入人天")
    private BigDecimal dailyInputRatio;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getDailyAuditLimit() {
        return dailyAuditLimit;
    }

    public void setDailyAuditLimit(Integer dailyAuditLimit) {
        this.dailyAuditLimit = dailyAuditLimit;
    }

    public BigDecimal getDailyInputRatio() {
        return dailyInputRatio;
    }

    public void setDailyInputRatio(BigDecimal dailyInputRatio) {
        this.dailyInputRatio = dailyInputRatio;
    }

}
