/*
 * Exposes an HTTP POST endpoint that applies leave, cancelled leave, overtime or cancelled
 * overtime to one user's work calendar for each day of a date range, using daily time intervals.
 * Both dates are first converted by DateUtil, then a chain of checks confirms the user's group
 * membership, the date order, the operation code and each interval. The first failing check stores
 * its code and message in instance fields, which the endpoint returns. Only when every check
 * passes is the user, wrapped in a one-element list, passed to WorkCalendarServiceHelper, and a
 * success result returned.
 */
package kd.ssc.task.api.workcalendar;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.workcalendar.SscTimeOp;
import kd.ssc.task.common.workcalendar.WorkCalendarServiceHelper;
import kd.ssc.task.util.DateUtil;

import org.hibernate.validator.constraints.Length;

@ApiController(value = "ssc", desc = "共享中心工作日历服务接口")
@ApiMapping("/workcalendar")
public class WorkCalendarApiController {

    /**
     * Accepted operation codes, built from the four SscTimeOp values; validateTimeOpType compares
     * the raw request string against this list.
     */
    private static final List<String> timeOpTypes = Arrays.asList(SscTimeOp.ASKFORLEAVE.getValue(), SscTimeOp.CANCLELEAVE.getValue(), SscTimeOp.OVERTIME.getValue(), SscTimeOp.CANCLEOVERTIME.getValue());
    /**
     * Written by whichever validator fails first and read by updateUserWorkTime right after
     * validate returns false; a passing check leaves it unchanged.
     */
    private String errCode;
    private String errMessage;

    @ApiPostMapping(value = "/updateUserWorkTime", desc = "工作日历请假&加班接口")
    @ApiErrorCodes({@ApiErrorCode(code = "001", desc = "参数不合法")})
    public CustomApiResult<?> updateUserWorkTime(@NotNull @Positive @ApiParam(value = "共享中心id", required = true) Long sscid,
                                                 @NotNull @Positive @ApiParam(value = "用户组id", required = true) Long userGroupId,
                                                 @NotNull @Positive @ApiParam(value = "用户id", required = true) Long userId,
                                                 @NotNull @ApiParam(value = "起始日期，格式yyyy-MM-dd", required = true, example = "2022-11-20") Date startDate,
                                                 @NotNull @ApiParam(value = "结束日期，格式yyyy-MM-dd", required = true, example = "2022-11-25") Date endDate,
                                                 @NotEmpty @Length(max = 1) @ApiParam(value = "时间段类型，'1'请假，'2'销假，'3'加班，'4'取消加班", required = true, example = "3") String timeOpType,
                                                 @NotNull @ApiParam(value = "时间段集合，[\"19:00-21:00\"]，若timeOpType='1'，则表示从startDate至endDate的每天19:00-21:00加班", required = true) List<String> timeIntervals) {

        Date startDay;
        Date endDay;
        try {
            // Both dates go through DateUtil.getCurDateForm before any check, so validation and
            // the update both use the converted values; a ParseException returns code 001 without
            // running validation.
            startDay = DateUtil.getCurDateForm(startDate, true);
            endDay = DateUtil.getCurDateForm(endDate, true);
        } catch (ParseException e) {
            return CustomApiResult.fail("001", ResManager.loadKDString("日期格式转换异常。", "WorkCalendarApiController_0", "ssc-task-webapi", new Object[0]));
        }

        // On failure, the code and message come from the instance fields set by the failing
        // validator.
        if (!validate(sscid, userGroupId, userId, startDay, endDay, timeOpType, timeIntervals)) {
            return CustomApiResult.fail(errCode, errMessage);
        }

        // 开始数据处理

        WorkCalendarServiceHelper.updateUserWorkTime(sscid, userGroupId, Collections.singletonList(userId), startDay, endDay, SscTimeOp.getSscTimeOp(timeOpType), timeIntervals);

        // The success result carries only a status and a localized message, with no data payload.
        CustomApiResult<?> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setMessage(ResManager.loadKDString("工作日历更新成功。", "WorkCalendarApiController_7", "ssc-task-webapi", new Object[0]));

        return result;
    }

    /**
     * 数据校验
     */
    private boolean validate(Long sscid, Long userGroupId, Long userId, Date startDate, Date endDate, String timeOpType, List<String> timeIntervals) {
        // The && chain short-circuits, so checks run in this order and stop at the first failure;
        // the database lookup in validateUser therefore runs before the format checks, and only
        // one error is reported.
        if (validateUser(sscid, userGroupId, userId)
                && validateDateRange(startDate, endDate)
                && validateTimeOpType(timeOpType)
                && validateTimeIntervals(timeIntervals)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean validateUser(Long sscid, Long userGroupId, Long userId) {
        QFilter idFil = new QFilter("id", "=", userGroupId);
        QFilter sscidFil = new QFilter("createorg", "=", sscid);
        QFilter userIdFil = new QFilter("entryentity.userfield", "=", userId);
        // All three filters must match the same task_usergroup record: its id, its createorg equal
        // to sscid, and an entry row whose userfield is userId. A user in the group under a
        // different sscid fails.
        boolean isExist = QueryServiceHelper.exists("task_usergroup", new QFilter[]{idFil, sscidFil, userIdFil});
        if (!isExist) {
            errCode = "001";
            errMessage = ResManager.loadKDString("未查询到共享中心用户组的人员数据，请检查入参“sscid”，“userGroupId”，“userId”。", "WorkCalendarApiController_1", "ssc-task-webapi", new Object[0]);
        }

        return isExist;
    }

    private boolean validateDateRange(Date startDate, Date endDate) {

        // Equal dates pass, so a single-day range is allowed.
        if (startDate.after(endDate)) {
            errCode = "001";
            errMessage = ResManager.loadKDString("“startDate”应不晚于“endDate”。", "WorkCalendarApiController_2", "ssc-task-webapi", new Object[0]);
            return false;
        }

        return true;
    }

    private boolean validateTimeOpType(String timeOpType) {
        // Exact string match; @Length(max = 1) on the parameter already limits the input to one
        // character.
        if (!timeOpTypes.contains(timeOpType)) {
            errCode = "001";
            errMessage = ResManager.loadKDString("参数“timeOpType”错误，仅支持“1”、“2”、“3”、“4”。", "WorkCalendarApiController_3", "ssc-task-webapi", new Object[0]);
            return false;
        }

        return true;
    }

    private boolean validateTimeIntervals(List<String> timeIntervals) {
        // The start hour allows one or two digits but the end hour needs exactly two, so
        // "9:00-21:00" passes while "19:00-9:00" fails. Minutes are not range-checked here, so
        // "10:75" matches.
        Pattern p = Pattern.compile("^\\d{1,2}:\\d{2}-\\d{2}:\\d{2}$");
        for (String interval : timeIntervals) {
            Matcher matcher = p.matcher(interval);
            if (!matcher.matches()) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数“timeIntervals”格式校验错误：“%s”。", "WorkCalendarApiController_4", "ssc-task-webapi", new Object[0]), interval);
                return false;
            }

            String[] timeArr = interval.split("-");
            String[] beginArr = timeArr[0].split(":");
            String[] endArr = timeArr[1].split(":");
            // Each side becomes minutes since midnight; for "19:00-21:00", begin is 1140 and end
            // is 1260.
            int beginMinutes = Integer.parseInt(beginArr[0]) * 60 + Integer.parseInt(beginArr[1]);
            int endMinutes = Integer.parseInt(endArr[0]) * 60 + Integer.parseInt(endArr[1]);
            // Only the end is capped at 1439 (23:59), and begin is limited by the next check;
            // "23:00-24:00" gives 1440 and is rejected.
            if (endMinutes > 23 * 60 + 59) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数“timeIntervals”时间格式错误：“%s”。时间不能超过23:59。", "WorkCalendarApiController_5", "ssc-task-webapi", new Object[0]), interval);
                return false;
            }

            // Equal or reversed times are rejected, so an interval cannot cross midnight;
            // "22:00-01:00" fails here.
            if (beginMinutes >= endMinutes) {
                errCode = "001";
                errMessage = String.format(ResManager.loadKDString("参数“timeIntervals”的时间区间错误：“%s”。", "WorkCalendarApiController_6", "ssc-task-webapi", new Object[0]), interval);
                return false;
            }
        }

        // An empty list passes, because the loop body never runs.
        return true;
    }

}
