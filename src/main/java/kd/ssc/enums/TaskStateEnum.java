package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任务状态：task_task 的 state 字段
 */
public enum TaskStateEnum {

    PENDING("1", ResManager.loadKDString("待处理", "TaskStateEnum_0", "ssc-task-common")),
    PROCESSING("2", ResManager.loadKDString("处理中", "TaskStateEnum_1", "ssc-task-common")),
    SUSPENDED("3", ResManager.loadKDString("已暂挂", "TaskStateEnum_2", "ssc-task-common")),
    RETURNED("4", ResManager.loadKDString("已退回", "TaskStateEnum_3", "ssc-task-common"));

    private final String code;
    private final String name;

    TaskStateEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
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
