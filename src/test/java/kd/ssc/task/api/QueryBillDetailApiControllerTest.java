/*
 * Queries reimbursement bills by id and entity number as user 1. It checks the joined and summed
 * fields of a daily bill, the per-trip and per-currency amounts of trip bills, and the error codes
 * for bad requests.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class QueryBillDetailApiControllerTest extends ApiTestBase {

    private static final String PATH = "/ssc/task/queryBillDetail";

    /**
     * billId goes in as a JSON string, so a non-numeric id such as abc reaches the endpoint.
     */
    private static JSONObject bill(String billId, String entityNumber) throws Exception {
        return call(PATH, "{\"billId\":\"" + billId + "\",\"entityNumber\":\"" + entityNumber + "\"}", 1)
                .getJSONObject("data");
    }

    @Test
    void dailyBillJoinsDistinctExpenseItemsAndSumsEntries() throws Exception {
        JSONObject data = bill("2001", "er_dailyreimbursebill");
        assertEquals("张三", data.getString("applierName"));
        // Expense item names are joined with a full-width semicolon.
        assertEquals("交通费；招待费", data.getString("expenseItems"));
        // compareTo ignores scale, so both 1300.5 and 1300.50 pass.
        assertEquals(0, data.getBigDecimal("totalReceiveOriAmount").compareTo(new java.math.BigDecimal("1300.50")));
        assertEquals(200, data.getIntValue("totalWriteoffAmount"));
    }

    @Test
    void tripBillSumsPerCurrencyPerTripRowAndInTotal() throws Exception {
        JSONObject data = bill("3001", "er_tripreimbursebill");
        JSONArray trips = data.getJSONArray("tripEntries");
        JSONArray firstTrip = trips.getJSONObject(0).getJSONArray("encashAmounts");
        assertEquals("人民币¥900 美元$50", amounts(firstTrip));
        assertEquals("住宿费；交通费", trips.getJSONObject(0).getString("tripExpenseItems"));
        assertEquals("上海", trips.getJSONObject(1).getString("fromName"));
        assertEquals(200, trips.getJSONObject(1).getJSONArray("encashAmounts").getJSONObject(0).getIntValue("amount"));
        // The 美元 total of 250 is above the first trip's 50, so amounts from later trip rows are
        // added into the same currency.
        assertEquals("人民币¥900 美元$250", amounts(data.getJSONArray("totalExpenseAmounts")));
        assertEquals(150, data.getIntValue("totalWriteoffOriAmount"));
        // Unlike the expense items, the related apply bill numbers keep a repeated SQ-0001.
        assertEquals("SQ-0001；SQ-0001；SQ-0002", data.getString("relatedApplyBillNos"));

        JSONObject cardTrip = bill("4001", "er_tripreimburse_cardgrid").getJSONArray("tripEntries").getJSONObject(0);
        assertEquals(1200, cardTrip.getJSONArray("tripAmounts").getJSONObject(0).getIntValue("amount"));
        // The card bill's trip row carries tripAmounts and has no encashAmounts key at all.
        assertFalse(cardTrip.containsKey("encashAmounts"));
    }

    /**
     * Gives each amount as currency name, sign and amount run together, e.g. 人民币¥900,
     * space-separated in array order.
     */
    private static String amounts(JSONArray amounts) {
        return amounts.stream().map(a -> (JSONObject) a).map(a -> a.getString("currencyName") + a.getString("currencySign")
                + a.getString("amount")).collect(java.util.stream.Collectors.joining(" "));
    }

    @Test
    void badRequestsFail() throws Exception {
        assertEquals("ssc.400001", code(PATH, "{\"billId\":\"2001\",\"entityNumber\":\"er_other\"}", 1));
        assertEquals("ssc.400003", code(PATH, "{\"billId\":\"9999\",\"entityNumber\":\"er_tripreimbursebill\"}", 1));
        assertEquals("ssc.400002", code(PATH, "{\"billId\":\"abc\",\"entityNumber\":\"er_dailyreimbursebill\"}", 1));
    }
}
