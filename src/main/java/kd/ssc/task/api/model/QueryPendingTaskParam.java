package kd.ssc.task.api.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QueryPendingTaskParam implements Serializable {

    /**
     * Null falls back to 10; zero or negative is rejected with ssc.200002.
     */
    @ApiParam(value = "每页条数", example = "10")
    private Integer pageSize;

    /**
     * Null falls back to 1; zero or negative is rejected with ssc.200002.
     */
    @ApiParam(value = "页码", example = "1")
    private Integer pageNo;

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }
}
