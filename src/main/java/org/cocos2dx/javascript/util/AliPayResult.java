/*
 * Copies the resultStatus and result entries out of the raw map; an absent key leaves its field
 * null, and a null map throws during construction.
 */
package org.cocos2dx.javascript.util;

import java.util.Map;

// 支付宝 PayTask.payV2 返回的结果
public class AliPayResult {

    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
