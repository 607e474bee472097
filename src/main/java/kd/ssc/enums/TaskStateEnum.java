package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任务状态：task_task 的 state 字段
 */
public enum TaskStateEnum {

    PENDING("1", "待处理", "TaskStateEnum_0"),
    PROCESSING("2", "处理中", "TaskStateEnum_1"),
    SUSPENDED("3", "已暂挂", "TaskStateEnum_2"),
    RETURNED("4", "已退回", "TaskStateEnum_3");

    private final String code;
    private final String name;
    private final String resourceId;

    TaskStateEnum(String code, String name, String resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    /** The name in the caller's language. */
    public String getName() {
        return ResManager.loadKDString(name, resourceId, "ssc-task-common");
    }

    /**
     * The state with that code, or null for an unknown code.
     */
    public static TaskStateEnum getTaskState(String code) {
        for (TaskStateEnum state : values()) {
            if (state.code.equals(code)) {
                return state;
            }
        }
        return null;
    }
}
