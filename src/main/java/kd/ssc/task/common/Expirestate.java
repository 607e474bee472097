package kd.ssc.task.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任务超期状态：task_task 的 expirestate 字段
 */
public enum Expirestate {

    NOT_EXPIRED("0", ResManager.loadKDString("未超期", "Expirestate_0", "ssc-task-common")),
    ABOUT_TO_EXPIRE("1", ResManager.loadKDString("即将超期", "Expirestate_1", "ssc-task-common")),
    EXPIRED("2", ResManager.loadKDString("已超期", "Expirestate_2", "ssc-task-common"));

    private final String code;
    private final String name;

    Expirestate(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * A blank or unknown code gives "".
     */
    public static String getName(String code) {
        for (Expirestate state : values()) {
            if (state.code.equals(code)) {
                return state.name;
            }
        }
        return "";
    }
}
