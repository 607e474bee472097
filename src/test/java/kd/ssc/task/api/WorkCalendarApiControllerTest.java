/*
 * Records and cancels leave and overtime for user 1 from a start date through the fixed end date
 * 2024-06-03, counting stored rows per optype. It then checks the error codes of bad requests.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class WorkCalendarApiControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/workcalendar/updateUserWorkTime";

    /**
     * timeOpType is the SscTimeOp value: 1 leave, 2 cancel leave, 3 overtime, 4 cancel overtime.
     */
    private static String request(long sscid, long userId, String startDate, String timeOpType, String intervals) {
        return "{\"sscid\":" + sscid + ",\"userGroupId\":500,\"userId\":" + userId + ",\"startDate\":\"" + startDate
                + "\",\"endDate\":\"2024-06-03\",\"timeOpType\":\"" + timeOpType + "\",\"timeIntervals\":[" + intervals + "]}";
    }

    private static int rows(String optype) {
        return QueryServiceHelper.query("task_userworktime", "id",
                new QFilter[]{new QFilter("user", "=", 1L), new QFilter("optype", "=", optype)}, null).size();
    }

    @Test
    void recordsAndCancelsOvertime() throws Exception {
        String intervals = "\"19:00-21:00\",\"9:00-10:00\",\"19:00-21:00\"";
        assertEquals("ok", code(PATH, request(100, 1, "2024-06-01", "3", intervals), 1));
        // Three days times the two distinct intervals; the repeated 19:00-21:00 adds nothing.
        assertEquals(6, rows("3"));
        assertEquals("ok", code(PATH, request(100, 1, "2024-06-01", "1", "\"9:00-10:00\""), 1));
        assertEquals(3, rows("1"));
        assertEquals("ok", code(PATH, request(100, 1, "2024-06-01", "2", intervals), 1));
        // Cancelling leave removes all three leave rows and leaves the six overtime rows alone.
        assertEquals(0, rows("1"));
        assertEquals(6, rows("3"));
        assertEquals("ok", code(PATH, request(100, 1, "2024-06-01", "4", intervals), 1));
        assertEquals(0, rows("3"));
    }

    @Test
    void refusesBadInput() throws Exception {
        assertEquals("001", code(PATH, request(100, 3, "2024-06-01", "3", "\"9:00-18:00\""), 1));
        assertEquals("001", code(PATH, request(100, 1, "2024-06-04", "3", "\"9:00-18:00\""), 1));
        assertEquals("001", code(PATH, request(100, 1, "2024-06-01", "5", "\"9:00-18:00\""), 1));
        // A start date equal to the end date is accepted.
        assertEquals("ok", code(PATH, request(100, 1, "2024-06-03", "1", "\"9:00-18:00\""), 1));
        for (String interval : new String[]{"09:00-9:30", "22:00-24:00", "22:00-02:00"}) {
            // Each of these intervals is refused, among them one ending at 24:00 and one ending
            // before it starts.
            assertEquals("001", code(PATH, request(100, 1, "2024-06-01", "3", "\"" + interval + "\""), 1));
        }
        // An sscid of 0 gives the code 400, not 001.
        assertEquals("400", code(PATH, request(0, 1, "2024-06-01", "3", "\"9:00-18:00\""), 1));
    }
}
