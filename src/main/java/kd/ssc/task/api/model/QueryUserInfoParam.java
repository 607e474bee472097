/*
 * Request body of the user lookup, with open-API annotations giving each field's label and
 * example.
 */
package kd.ssc.task.api.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class QueryUserInfoParam implements Serializable {

    /**
     * At least one of username and phone must be filled.
     */
    @ApiParam(value = "用户名", example = "张三")
    private String username;

    /**
     * The tests expect a phone given with a username to narrow the match, so both must belong to
     * one user.
     */
    @ApiParam(value = "手机号", example = "13800000001")
    private String phone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
