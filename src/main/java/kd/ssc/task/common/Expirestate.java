/*
 * Maps the three expirestate codes 0, 1 and 2 to their labels in the caller's language.
 */
package kd.ssc.task.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任务超期状态：task_task 的 expirestate 字段
 */
public enum Expirestate {

    NOT_EXPIRED("0", "未超期", "Expirestate_0"),
    ABOUT_TO_EXPIRE("1", "即将超期", "Expirestate_1"),
    EXPIRED("2", "已超期", "Expirestate_2");

    private final String code;
    private final String name;
    private final String resourceId;

    Expirestate(String code, String name, String resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    /**
     * The name in the caller's language; a blank or unknown code gives "".
     */
    public static String getName(String code) {
        // A null code gives "" too, because equals is called on each constant's code and never on
        // the argument.
        for (Expirestate state : values()) {
            if (state.code.equals(code)) {
                // The Chinese name is the default text for the resource id in ssc-task-common.
                return ResManager.loadKDString(state.name, state.resourceId, "ssc-task-common");
            }
        }
        return "";
    }
}
