/*
 * Serves a POST open-API endpoint that returns the key fields of one expense reimbursement bill as
 * an ordered map. queryBillDetail picks a builder by entity number: the daily-bill builder, or the
 * trip builder, which two entity numbers share. It turns a null result into a not-found code and
 * any thrown exception into a generic failure code. Both builders load the bill with a fixed
 * select list, copy header fields and add up entry amounts. The trip builder also runs a flat
 * dataset query over the sub-entries of each trip entry, groups their amounts by trip entry id and
 * currency, then attaches those groups to the trip entries of the loaded bill. Every call builds
 * its own maps, so calls share no state.
 */
package kd.ssc.task.api.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.api.model.QueryBillDetailParam;

/**
 * 报销单关键信息查询开放API（共享中心任务域）
 * <p>
 * 提供外部系统查询单据关键信息的能力，支持日常费用报销单（er_dailyreimbursebill）、
 * 差旅费报销单（er_tripreimbursebill）和生成型费用报销单（er_tripreimburse_cardgrid）。
 * </p>
 * <p>多币别处理：差旅类单据的汇总金额按币别分组，每个币别独立一个节点，包含 currencyName/currencySign/amount 子字段。
 * 出差分录各行下的金额按币别从其子分录中汇总。</p>
 */
@ApiController(value = "ssc", desc = "共享中心任务服务接口")
@ApiMapping(value = "/task")
public class QueryBillDetailApiController {

    /**
     * The logger records billId and entityNumber when a request arrives and when it succeeds, and
     * records the stack trace on failure.
     */
    private static final Log log = LogFactory.getLog(QueryBillDetailApiController.class);

    /**
     * 日常费用报销单
     */
    private static final String ENTITY_DAILY_REIMBURSE = "er_dailyreimbursebill";

    /**
     * 差旅费报销单
     */
    private static final String ENTITY_TRIP_REIMBURSE = "er_tripreimbursebill";

    /**
     * 生成型费用报销单
     */
    private static final String ENTITY_TRIP_REIMBURSE_CARDGRID = "er_tripreimburse_cardgrid";

    /**
     * 日常费用报销单查询字段
     */
    private static final String DAILY_REIMBURSE_SELECT =
            "applier.name,company.name,org.name,costcompany.name,description,approveamount,"
                    + "expenseentryentity.expenseitem,totalaccloanamount,accountentry.orireceiveamount";

    /**
     * 差旅费报销单查询字段
     */
    private static final String TRIP_REIMBURSE_SELECT =
            "applier.name,company.name,org.name,costcompany.name,triptype.name,description,"
                    + "tripentry.from,tripentry.to,"
                    + "clearloanentry.loanclearoriamount,accountentry.orireceiveamount,"
                    + "writeoffapply.applybillno";

    /**
     * 查询单据关键信息接口
     *
     * @param param 查询参数，包含单据ID和实体标识
     * @return 单据关键信息
     */
    @ApiPostMapping(value = "/queryBillDetail", desc = "查询单据关键信息接口")
    @ApiErrorCodes({@ApiErrorCode(code = "ssc.400001", desc = "不支持的实体标识"),
            @ApiErrorCode(code = "ssc.400002", desc = "查询单据关键信息失败"),
            @ApiErrorCode(code = "ssc.400003", desc = "未查询到单据数据")})
    public CustomApiResult<?> queryBillDetail(@NotNull @Valid @ApiRequestBody(value = "单据关键信息查询参数")
                                                      QueryBillDetailParam param) {
        String billId = param.getBillId();
        String entityNumber = param.getEntityNumber();
        log.info("queryBillDetail accept request, billId={}, entityNumber={}", billId, entityNumber);

        // billId is parsed inside the builders within this try, so a non-numeric id throws
        // NumberFormatException and is reported as ssc.400002, not as ssc.400001 or ssc.400003.
        try {
            Map<String, Object> resultData;
            // If entityNumber reaches this string switch as null, the switch throws, and the catch
            // below turns that into ssc.400002.
            switch (entityNumber) {
                case ENTITY_DAILY_REIMBURSE:
                    resultData = queryDailyReimburseBill(billId, entityNumber);
                    break;
                case ENTITY_TRIP_REIMBURSE:
                case ENTITY_TRIP_REIMBURSE_CARDGRID:
                    // 差旅费报销单与生成型费用报销单共用同一查询方法（含分录拉取）
                    resultData = queryTripReimburseBill(billId, entityNumber);
                    break;
                // An unknown entity number returns ssc.400001 before any data is loaded.
                default:
                    return CustomApiResult.fail("ssc.400001",
                            ResManager.loadKDString("不支持的实体标识。",
                                    "QueryBillDetailApiController_0", "ssc-task-webapi", new Object[0]));
            }

            // Both builders return null only when loadSingle finds no bill for the id.
            if (resultData == null) {
                return CustomApiResult.fail("ssc.400003",
                        ResManager.loadKDString("未查询到单据数据。",
                                "QueryBillDetailApiController_1", "ssc-task-webapi", new Object[0]));
            }

            log.info("queryBillDetail success, billId={}, entityNumber={}", billId, entityNumber);

            // The data is a LinkedHashMap, so the response keeps its fields in the order the
            // builder inserted them.
            CustomApiResult<Object> result = new CustomApiResult<>();
            result.setStatus(true);
            result.setMessage(ResManager.loadKDString("查询单据关键信息成功。",
                    "QueryBillDetailApiController_2", "ssc-task-webapi", new Object[0]));
            result.setData(resultData);
            return result;
        } catch (Exception e) {
            // The catch takes every Exception, including data access errors, and the caller
            // receives only the fixed code and message.
            log.error("查询单据关键信息失败", e);
            return CustomApiResult.fail("ssc.400002",
                    ResManager.loadKDString("查询单据关键信息失败。",
                            "QueryBillDetailApiController_3", "ssc-task-webapi", new Object[0]));
        }
    }

    /**
     * 查询日常费用报销单关键信息（含统一交易分录）
     *
     * @param billId       单据ID
     * @param entityNumber 实体标识
     * @return 单据数据Map
     */
    private Map<String, Object> queryDailyReimburseBill(String billId, String entityNumber) {
        // Only the properties in DAILY_REIMBURSE_SELECT are loaded; expenseitem is loaded as a
        // reference, so its name is read below through the path expenseitem.name.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(Long.parseLong(billId), entityNumber,
                DAILY_REIMBURSE_SELECT);
        if (bill == null) {
            return null;
        }

        Map<String, Object> resultData = new LinkedHashMap<>();

        // 基础信息
        resultData.put("applierName", bill.getString("applier.name"));
        resultData.put("companyName", bill.getString("company.name"));
        resultData.put("orgName", bill.getString("org.name"));
        resultData.put("costCompanyName", bill.getString("costcompany.name"));
        resultData.put("description", bill.getString("description"));
        resultData.put("approveAmount", bill.getBigDecimal("approveamount"));

        // 费用分录：费用项目（不包含金额字段）
        DynamicObjectCollection expenseEntries = bill.getDynamicObjectCollection("expenseentryentity");
        // The LinkedHashSet drops repeated item names but keeps the order first seen; entries
        // Taxi, Meal, Taxi give "Taxi；Meal".
        Set<String> expenseItemNames = new LinkedHashSet<>();
        if (expenseEntries != null) {
            for (DynamicObject entry : expenseEntries) {
                String itemName = entry.getString("expenseitem.name");
                if (itemName != null && !itemName.isEmpty()) {
                    expenseItemNames.add(itemName);
                }
            }
        }
        // Names are joined with a full-width semicolon, and a bill with no named items gives an
        // empty string.
        resultData.put("expenseItems", String.join("；", expenseItemNames));

        // 抵扣报销汇总金额
        resultData.put("totalWriteoffAmount", bill.getBigDecimal("totalaccloanamount"));

        // 统一交易分录汇总：计算应收原币总额
        DynamicObjectCollection accountEntries = bill.getDynamicObjectCollection("accountentry");
        // The sum starts at ZERO, so a bill with no account entries reports 0 and not null, and
        // null amounts are skipped; 100.00, null, 50.5 sum to 150.50.
        BigDecimal totalReceiveOriAmount = BigDecimal.ZERO;
        if (accountEntries != null) {
            for (DynamicObject entry : accountEntries) {
                BigDecimal oriAmount = entry.getBigDecimal("orireceiveamount");
                if (oriAmount != null) {
                    totalReceiveOriAmount = totalReceiveOriAmount.add(oriAmount);
                }
            }
        }
        resultData.put("totalReceiveOriAmount", totalReceiveOriAmount);

        return resultData;
    }

    /**
     * 查询差旅费/生成型费用报销单关键信息（含出差分录、抵扣分录、统一交易分录、核销申请）
     *
     * @param billId       单据ID
     * @param entityNumber 实体标识
     * @return 单据数据Map
     */
    private Map<String, Object> queryTripReimburseBill(String billId, String entityNumber) {
        // The parsed key is used for both loadSingle and the dataset filter below, so the two
        // queries read the same bill.
        long billPk = Long.parseLong(billId);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billPk, entityNumber,
                TRIP_REIMBURSE_SELECT);
        if (bill == null) {
            return null;
        }

        Map<String, Object> resultData = new LinkedHashMap<>();

        // 基础信息
        resultData.put("applierName", bill.getString("applier.name"));
        resultData.put("companyName", bill.getString("company.name"));
        resultData.put("orgName", bill.getString("org.name"));
        resultData.put("costCompanyName", bill.getString("costcompany.name"));
        resultData.put("tripTypeName", bill.getString("triptype.name"));
        resultData.put("description", bill.getString("description"));

        // 子分录查询：拉取出差分录各行下子分录的费用项目与金额明细
        // 按父分录行id分组
        Map<Long, Map<String, BigDecimal>> tripSubAmountMap = new LinkedHashMap<>();
        Map<Long, Map<String, String>> tripSubSignMap = new LinkedHashMap<>();
        Map<Long, Map<String, String>> tripSubNameMap = new LinkedHashMap<>();
        // 出差分录行下的费用项目（汇总不重复的费用项目名称）
        Map<Long, Set<String>> tripSubExpenseItemMap = new LinkedHashMap<>();
        // 单据汇总金额（按币别分组）
        Map<String, BigDecimal> currencyAmountMap = new LinkedHashMap<>();
        Map<String, String> currencySignMap = new LinkedHashMap<>();
        Map<String, String> currencyNameMap = new LinkedHashMap<>();

        // The dataset flattens bill, trip entry and sub-entry, so each row carries one trip entry
        // id with the fields of a sub-entry under it; the try-with-resources closes the DataSet
        // even when a row read throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryBillDetail_subEntry", entityNumber,
                "tripentry.id,tripentry.entryentity.expenseitem.name,tripentry.entryentity.orientryamount,tripentry.entryentity.entrycurrency,tripentry.entryentity.entrycurrency.name,tripentry.entryentity.entrycurrency.sign",
                new QFilter[]{new QFilter("id", "=", billPk)},
                "tripentry.id asc")) {
            for (Row row : ds) {
                long tripEntryId = row.getLong("tripentry.id");

                // 按出差行收集子分录费用项目（不含金额）
                String expenseItemName = row.getString("tripentry.entryentity.expenseitem.name");
                // Item names are collected before the amount check, so a sub-entry with no amount
                // still adds its expense item to its trip row.
                if (expenseItemName != null && !expenseItemName.isEmpty()) {
                    tripSubExpenseItemMap.computeIfAbsent(tripEntryId, k -> new LinkedHashSet<>())
                            .add(expenseItemName);
                }

                // 子分录字段：按行、按币别分组金额
                BigDecimal oriAmount = row.getBigDecimal("tripentry.entryentity.orientryamount");
                // A row without an amount adds nothing to any per-currency total.
                if (oriAmount == null) {
                    continue;
                }

                Object currencyIdObj = row.get("tripentry.entryentity.entrycurrency");
                // Amounts with no currency are all merged under the single key "unknown", which
                // will then show an empty name and sign.
                String currencyKey = currencyIdObj != null ? String.valueOf(currencyIdObj) : "unknown";
                String sign = row.getString("tripentry.entryentity.entrycurrency.sign");
                // Sign and name default to empty strings so the output never holds null for them.
                if (sign == null) {
                    sign = "";
                }
                String currencyName = row.getString("tripentry.entryentity.entrycurrency.name");
                if (currencyName == null) {
                    currencyName = "";
                }

                // 累计到对应出差分录行的按币别金额
                tripSubAmountMap.computeIfAbsent(tripEntryId, k -> new LinkedHashMap<>())
                        .merge(currencyKey, oriAmount, BigDecimal::add);
                tripSubSignMap.computeIfAbsent(tripEntryId, k -> new LinkedHashMap<>())
                        .putIfAbsent(currencyKey, sign);
                tripSubNameMap.computeIfAbsent(tripEntryId, k -> new LinkedHashMap<>())
                        .putIfAbsent(currencyKey, currencyName);

                // 累计到单据汇总金额
                currencyAmountMap.merge(currencyKey, oriAmount, BigDecimal::add);
                currencySignMap.putIfAbsent(currencyKey, sign);
                currencyNameMap.putIfAbsent(currencyKey, currencyName);
            }
        }

        // 出差分录：起止地点 + 费用项目 + 按币别金额
        DynamicObjectCollection tripEntries = bill.getDynamicObjectCollection("tripentry");
        List<Map<String, Object>> tripEntryList = new ArrayList<>();
        if (tripEntries != null) {
            for (DynamicObject entry : tripEntries) {
                Map<String, Object> tripInfo = new LinkedHashMap<>(8);
                DynamicObject from = entry.getDynamicObject("from");
                DynamicObject to = entry.getDynamicObject("to");
                tripInfo.put("fromName", from != null ? from.getString("name") : "");
                tripInfo.put("toName", to != null ? to.getString("name") : "");

                // 当前出差行下的费用项目（取自前面的子分录查询结果）
                long entryId = entry.getLong("id");
                Set<String> expenseItems = tripSubExpenseItemMap.getOrDefault(entryId, Collections.emptySet());
                tripInfo.put("tripExpenseItems", String.join("；", expenseItems));

                // 当前行下的按币别金额列表
                Map<String, BigDecimal> tripEntryAmountMap = tripSubAmountMap.getOrDefault(entryId, Collections.emptyMap());
                Map<String, String> tripEntrySignMap = tripSubSignMap.getOrDefault(entryId, Collections.emptyMap());
                Map<String, String> tripEntryNameMap = tripSubNameMap.getOrDefault(entryId, Collections.emptyMap());

                // Each item describes one currency of this trip row, in the order that currency
                // first appeared in the dataset.
                List<Map<String, Object>> amountsPerTrip = new ArrayList<>(tripEntryAmountMap.size());
                for (Map.Entry<String, BigDecimal> tripAmountEntry : tripEntryAmountMap.entrySet()) {
                    Map<String, Object> item = new LinkedHashMap<>(8);
                    item.put("currencyName", tripEntryNameMap.get(tripAmountEntry.getKey()));
                    item.put("currencySign", tripEntrySignMap.get(tripAmountEntry.getKey()));
                    item.put("amount", tripAmountEntry.getValue());
                    amountsPerTrip.add(item);
                }

                // 差旅费报销单输出 encashAmounts，生成型费用报销单输出 tripAmounts
                if (ENTITY_TRIP_REIMBURSE.equals(entityNumber)) {
                    tripInfo.put("encashAmounts", amountsPerTrip);
                } else {
                    tripInfo.put("tripAmounts", amountsPerTrip);
                }
                tripEntryList.add(tripInfo);
            }
        }
        resultData.put("tripEntries", tripEntryList);

        // 单据汇总金额：按币别分组，每个币别一个节点
        List<Map<String, Object>> totalExpenseAmounts = new ArrayList<>(currencyAmountMap.size());
        for (Map.Entry<String, BigDecimal> amountEntry : currencyAmountMap.entrySet()) {
            Map<String, Object> amountItem = new LinkedHashMap<>(8);
            amountItem.put("currencyName", currencyNameMap.get(amountEntry.getKey()));
            amountItem.put("currencySign", currencySignMap.get(amountEntry.getKey()));
            amountItem.put("amount", amountEntry.getValue());
            totalExpenseAmounts.add(amountItem);
        }
        resultData.put("totalExpenseAmounts", totalExpenseAmounts);

        // 抵扣报销原币总额：汇总 clearloanentry 的 loanclearoriamount
        DynamicObjectCollection loanEntries = bill.getDynamicObjectCollection("clearloanentry");
        // Unlike the daily bill, the write-off total here is summed from clearloanentry rows and
        // not read from a header field; null amounts are skipped and the sum starts at zero.
        BigDecimal totalLoanOriAmount = BigDecimal.ZERO;
        if (loanEntries != null) {
            for (DynamicObject entry : loanEntries) {
                BigDecimal oriAmount = entry.getBigDecimal("loanclearoriamount");
                if (oriAmount != null) {
                    totalLoanOriAmount = totalLoanOriAmount.add(oriAmount);
                }
            }
        }
        resultData.put("totalWriteoffOriAmount", totalLoanOriAmount);

        // 统一交易分录汇总：计算应收原币总额
        DynamicObjectCollection accountEntries = bill.getDynamicObjectCollection("accountentry");
        // Summed the same way as in the daily builder, so both bill types report
        // totalReceiveOriAmount with the same meaning.
        BigDecimal totalReceiveOriAmount = BigDecimal.ZERO;
        if (accountEntries != null) {
            for (DynamicObject entry : accountEntries) {
                BigDecimal oriAmount = entry.getBigDecimal("orireceiveamount");
                if (oriAmount != null) {
                    totalReceiveOriAmount = totalReceiveOriAmount.add(oriAmount);
                }
            }
        }
        resultData.put("totalReceiveOriAmount", totalReceiveOriAmount);

        // 抵扣单核销明细：收集 writeoffapply 分录里每条的 applybillno
        DynamicObjectCollection applyEntries = bill.getDynamicObjectCollection("writeoffapply");
        // A List keeps repeated bill numbers and their entry order, while blank or null numbers
        // are dropped.
        List<String> applyBillNos = new ArrayList<>();
        if (applyEntries != null) {
            for (DynamicObject entry : applyEntries) {
                String applyBillNo = entry.getString("applybillno");
                if (applyBillNo != null && !applyBillNo.isEmpty()) {
                    applyBillNos.add(applyBillNo);
                }
            }
        }
        // Numbers are joined with a full-width semicolon, giving an empty string when the bill has
        // no write-off apply entries.
        resultData.put("relatedApplyBillNos", String.join("；", applyBillNos));

        return resultData;
    }
}
