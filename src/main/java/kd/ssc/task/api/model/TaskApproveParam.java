/*
 * Carries the input for approving a task: the task ID, a required approval opinion and an optional
 * internal note.
 */
package kd.ssc.task.api.model;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class TaskApproveParam implements Serializable {

    @NotNull
    @ApiParam(value = "任务ID", required = true, example = "1234567890")
    private Long taskId;

    @NotBlank
    @ApiParam(value = "审批意见", required = true, example = "同意")
    private String opinion;

    /**
     * Has no constraint, so null or empty is allowed.
     */
    @ApiParam(value = "内部说明", required = false, example = "加急处理")
    private String innerMsg;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getInnerMsg() {
        return innerMsg;
    }

    public void setInnerMsg(String innerMsg) {
        this.innerMsg = innerMsg;
    }
}
