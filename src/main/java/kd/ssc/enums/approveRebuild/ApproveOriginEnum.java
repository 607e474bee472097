/*
 * Names where an approval starts; its only constant, LIST, carries the value "list".
 */
package kd.ssc.enums.approveRebuild;

/**
 * 审批来源
 */
public enum ApproveOriginEnum {

    /** 任务列表 */
    LIST("list");

    private final String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
