package kd.ssc.enums.workcalendar;

/**
 * 工作日历时间段操作
 */
public enum SscTimeOp {

    /** 请假 */
    ASKFORLEAVE("1"),
    /** 销假 */
    CANCLELEAVE("2"),
    /** 加班 */
    OVERTIME("3"),
    /** 取消加班 */
    CANCLEOVERTIME("4");

    private final String value;

    SscTimeOp(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The operation with that value, or null for an unknown value.
     */
    public static SscTimeOp getSscTimeOp(String value) {
        for (SscTimeOp op : values()) {
            if (op.value.equals(value)) {
                return op;
            }
        }
        return null;
    }
}
