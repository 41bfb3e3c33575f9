/*
 * Holds one A/B test's rules, keyed by their `function` id, and evaluates a chosen set of them
 * together. Each Rule reads its id and up to four string params from JSON. `evaluate` maps id 0 to
 * a config check and id 1 to an hour-of-day window, and returns true for any other id.
 */
package com.veltatro.luckycash.abtest;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个ab test的所有rule的封装类
 */
public class AbTestRules {
    private final SparseArray<Rule> rules;

    /**
     * A later entry with the same function id replaces an earlier one in the SparseArray.
     */
    private AbTestRules(JSONArray array) throws JSONException {
        rules = new SparseArray<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Rule rule = new Rule(object);
            rules.put(rule.function, rule);
        }
    }

    /**
     * Returns null when any entry is malformed, so AbTestManager can end up holding null rules.
     */
    public static AbTestRules fromJson(JSONArray array) {
        AbTestRules rules = null;
        try {
            rules = new AbTestRules(array);
        } catch (JSONException e) {
        }
        return rules;
    }

    /**
     * Ids with no rule count as passing, and no ids gives true. For example, with rules for 0 and
     * 1, calling (1, 5) returns rule 1's result. Once pass is false, `&&` skips the remaining
     * evaluate calls.
     */
    public boolean allRulesPass(@NonNull Integer... functionIds) {
        boolean pass = true;
        for (int i = 0; i < functionIds.length; i++) {
            if (rules.get(functionIds[i].intValue()) != null)
                pass = pass && rules.get(functionIds[i].intValue()).evaluate();
        }
        return pass;
    }

    public class Rule {
        int function;

        String param1;

        String param2;

        String param3;

        String param4;

        public Rule(JSONObject object) throws JSONException{
            function = object.getInt("function");
            // `optString` returns an empty string, not null, for a missing key, so a missing param
            // reaches parseInt rather than the null check below.
            param1 = object.optString("param1");
            param2 = object.optString("param2");
            param3 = object.optString("param3");
            param4 = object.optString("param4");
        }

        private boolean evaluate() {
            switch (function) {
                case 0:
                    return RuleChecks.isEnabledByConfig();
                case 1:
                    // 大于等于param1 && 小于param2
                    try {
                        if (param1 != null && param2 != null)
                            return RuleChecks.isHourInRange(Integer.parseInt(param1), Integer.parseInt(param2));
                        else
                            return true;
                    } catch (NumberFormatException e) {
                        // An empty or non-numeric bound, such as a missing param1, makes the rule
                        // pass instead of failing.
                        return true;
                    }

                default:
                    return true;
            }
        }
    }
}
