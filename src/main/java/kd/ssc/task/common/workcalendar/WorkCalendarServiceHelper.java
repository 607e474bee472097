/*
 * Writes or removes a user's leave and overtime periods in task_userworktime, one row per center,
 * user group, user, day, operation type and time interval. updateUserWorkTime maps a cancel to the
 * operation it undoes. It then walks users, days and intervals in that order, and one filter set
 * serves both the existence check and the delete.
 */
package kd.ssc.task.common.workcalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.workcalendar.SscTimeOp;

/**
 * 用户工作日历：请假与加班时间段，记在 task_userworktime（sscid, usergroup, user, date, optype, timeinterval）
 */
public final class WorkCalendarServiceHelper {

    private static final String ENTITY_USERWORKTIME = "task_userworktime";

    private WorkCalendarServiceHelper() {
    }

    /**
     * For every user, every day from startDate to endDate and every interval: leave and overtime add one row (an
     * existing one is kept), their cancels remove the leave or overtime rows.
     */
    public static void updateUserWorkTime(Long sscid, Long userGroupId, List<Long> userIds, Date startDate,
                                          Date endDate, SscTimeOp timeOp, List<String> timeIntervals) {
        boolean cancel = timeOp == SscTimeOp.CANCLELEAVE || timeOp == SscTimeOp.CANCLEOVERTIME;
        // A cancel looks up rows of the operation it undoes, so cancelling leave deletes optype 1
        // rows. Leave and overtime keep their own value.
        SscTimeOp optype = timeOp == SscTimeOp.CANCLELEAVE ? SscTimeOp.ASKFORLEAVE
                : timeOp == SscTimeOp.CANCLEOVERTIME ? SscTimeOp.OVERTIME : timeOp;
        for (Long userId : userIds) {
            Calendar day = Calendar.getInstance();
            // The end date is inclusive, and a start after the end writes nothing. Adding a day
            // keeps startDate's time of day: with start 2024-06-01 10:00 and end 2024-06-03 09:00,
            // only two days are covered, and each row's date carries the 10:00.
            for (day.setTime(startDate); !day.getTime().after(endDate); day.add(Calendar.DATE, 1)) {
                for (String timeInterval : timeIntervals) {
                    QFilter[] filters = {new QFilter("sscid", "=", sscid), new QFilter("usergroup", "=", userGroupId),
                            new QFilter("user", "=", userId), new QFilter("date", "=", day.getTime()),
                            new QFilter("optype", "=", optype.getValue()), new QFilter("timeinterval", "=", timeInterval)};
                    if (cancel) {
                        DeleteServiceHelper.delete(ENTITY_USERWORKTIME, filters);
                    } else if (!QueryServiceHelper.exists(ENTITY_USERWORKTIME, filters)) {
                        DynamicObject workTime = BusinessDataServiceHelper.newDynamicObject(ENTITY_USERWORKTIME);
                        workTime.set("sscid", sscid);
                        workTime.set("usergroup", userGroupId);
                        workTime.set("user", userId);
                        workTime.set("date", day.getTime());
                        workTime.set("optype", optype.getValue());
                        workTime.set("timeinterval", timeInterval);
                        SaveServiceHelper.save(new DynamicObject[]{workTime});
                    }
                }
            }
        }
    }
}
