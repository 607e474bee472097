/*
 * Wraps the reviewer entries posted to the task allocation endpoint so that Bean Validation can
 * check the list.
 */
package kd.ssc.task.api.model;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class AuditDisParam implements Serializable {

    @NotNull
    @Valid
    @ApiParam(value = "审核人员信息", required = true)
    private List<AuditDisInfo> auditDisInfoList;

    public List<AuditDisInfo> getAuditDisInfoList() {
        return auditDisInfoList;
    }

    public void setAuditDisInfoList(List<AuditDisInfo> auditDisInfoList) {
        this.auditDisInfoList = auditDisInfoList;
    }

}
