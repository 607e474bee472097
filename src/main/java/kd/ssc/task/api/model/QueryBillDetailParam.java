/*
 * Carries a bill's ID and its entity identifier for a bill detail query.
 */
package kd.ssc.task.api.model;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QueryBillDetailParam implements Serializable {

    @NotBlank
    @ApiParam(value = "单据ID", required = true, example = "1234567890")
    private String billId;

    /**
     * The example is an entity key, and the bill ID is looked up within that entity.
     */
    @NotBlank
    @ApiParam(value = "实体标识", required = true, example = "er_dailyreimbursebill")
    private String entityNumber;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
