/*
 * Evaluates a JSON rule config for in-house ads and resolves each named parameter to one of its
 * conditional values. load fills the shared static maps in a fixed order: first AB test
 * assignments from preferences, then built-in and random variables, then each named filter,
 * evaluated once into filterResults, and last the parameters, whose conditional values list the
 * filters that must all have passed. A condition is a JSON object whose keys are either variable
 * names or $and, $or and $not. Variable keys are compared by equality, list membership or
 * $-operators, and the three combinators recurse into matchConditions. Once an AB-tested value is
 * chosen for a parameter, the choice is stored per parameter and persisted, so later loads return
 * the same plan.
 */
package com.ixtafen.ad.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.log.IxtafenLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppInfo;
import sdk.SdkManager;
import storage.PreferenceStore;

/**
 * 广告"内推广告规则"。
 */
class RuleConfig {

  /**
   * Read once when the class initializes; it supplies the version name, first version and first
   * date used by the built-in variables.
   */
  private static final AppInfo appInfo = SdkManager.getAppInfo();
  /**
   * Maps a variable name to its current value and type; matchConditions treats any key found here
   * as a variable comparison. Filled by initVariables and only ever added to, so names from an
   * earlier load remain.
   */
  private static final Map<String, VariableInfo> variables = new HashMap<>();
  /**
   * Maps a filter name to its result, computed once per load by loadFilters and then looked up by
   * matchFilters for each conditional value.
   */
  private static final Map<String, Boolean> filterResults = new HashMap<>();
  /**
   * Maps a parameter key to the ValueInfo chosen by chooseParameterValue; getParameter reads from
   * this map.
   */
  private static final Map<String, ValueInfo> parameters = new HashMap<>();
  /**
   * Maps a parameter key to its AB test assignment; restored from preferences by loadAbTestHistory
   * and written back by saveAbTestHistory whenever a new assignment is made.
   */
  private static final Map<String, ABTestInfo> abTests = new HashMap<>();

  /**
   * As set in chooseParameterValue, name holds the parameter key and plan holds exp and variant
   * joined by an underscore.
   */
  @Keep
  private static class ABTestInfo {
    public String name;
    public String plan;
    public String filter;
  }

  /**
   * Selects how compareValues casts and compares a variable, and how $between parses its bounds.
   */
  private enum Type {
    String,
    Integer,
    Date,
    Float,
    Boolean
  }

  /**
   * Date values are epoch milliseconds from parseDate; Integer values are ints, as produced by
   * daysSince or the random range.
   */
  @Keep
  private static class VariableInfo {
    Object value;
    Type type;

    VariableInfo(Object value, Type type) {
      this.value = value;
      this.type = type;
    }
  }

  /**
   * Built-in variables are put first and config ones after, so a $random variable with a
   * built-in's name replaces it. Must run before loadFilters, which evaluates conditions against
   * these values.
   */
  private static void initVariables(JSONObject config, boolean isTest) {
    variables.put("version", new VariableInfo(appInfo.getVersionName(), Type.String));
    variables.put("platform", new VariableInfo("android", Type.String));
    variables.put("channel", new VariableInfo(SdkManager.getChannel(), Type.String));
    // Formatting today as yyyy-MM-dd and parsing it back yields local midnight of today in epoch
    // milliseconds, so date comparisons ignore the time of day.
    variables.put("date", new VariableInfo(parseDate(getToday()), Type.Date));
    variables.put("region", new VariableInfo(getRegion(), Type.String));
    // Whole days since the first-run date; daysSince describes how the count is rounded.
    variables.put("days", new VariableInfo(daysSince(parseDate(appInfo.getFirstDate())), Type.Integer));
    variables.put("first_version", new VariableInfo(appInfo.getFirstVersion(), Type.String));
    // matchConditions compares every condition against this variable, so it must always be
    // present.
    variables.put("isTest", new VariableInfo(isTest, Type.Boolean));

    // 解析变量
    if (config.has("variables")) {
      try {
        JSONObject variableConfig = config.getJSONObject("variables");
        Iterator<String> keys = variableConfig.keys();
        while (keys.hasNext()) {
          String variableName = keys.next();
          JSONObject variable = variableConfig.getJSONObject(variableName);

          // 当前唯一支持的随机数配置：{ "$random": [1, 3] }
          if (variable.has("$random")) {
            JSONArray range = variable.getJSONArray("$random");
            // An entry without exactly two bounds is skipped and creates no variable.
            if (range.length() == 2) {
              int min = range.d(0);
              int max = range.d(1);
              // For [1, 3], a Math.random() result of 0.6 gives 1 + 0.6 * 2 = 2.2, which the cast
              // truncates to 2.
              int randomValue = (int) (min + Math.random() * (max - min));
              variables.put(variableName, new VariableInfo(randomValue, Type.Integer));
            }
          }
        }
      } catch (JSONException e) {
        // A malformed entry stops the remaining config variables from being read, but the built-in
        // ones are already set.
        e.printStackTrace();
      }
    }

    logVariables();
  }

  private static boolean hasVariable(String key) {
    return variables.containsKey(key);
  }

  /**
   * Every log helper ends here, so output needs IxtafenAdConfig.isDebug() in addition to the
   * SdkManager.isLogEnabled() check made by the callers.
   */
  private static void logDebug(String message) {
    if (IxtafenAdConfig.isDebug()) {
      IxtafenLog.logLibInfo("IxtafenAd", message);
    }
  }

  /**
   * Lists each filter name with its stored result once loadFilters has filled the map.
   */
  private static void logFilterResults() {
    if (SdkManager.isLogEnabled()) {
      StringBuilder logMessage = new StringBuilder();
      logMessage.append("【内推广告条件】\n");
      for (String key : filterResults.keySet()) {
        Boolean value = filterResults.get(key);
        if (value != null) {
          logMessage.append("【条件】");
          logMessage.append(key);
          logMessage.append("=");
          logMessage.append(value);
          logMessage.append("\n");
        }
      }
      logDebug(logMessage.toString());
    }
  }

  /**
   * Each line shows the chosen value's title, the parameter key and the value's string form.
   */
  private static void logParameters() {
    if (SdkManager.isLogEnabled()) {
      StringBuilder logMessage = new StringBuilder();
      logMessage.append("【内推广告参数】\n");
      for (String key : parameters.keySet()) {
        ValueInfo value = parameters.get(key);
        if (value != null) {
          logMessage.append("【参数】【");
          logMessage.append(value.valueTitle);
          logMessage.append("】");
          logMessage.append(key);
          logMessage.append("=");
          logMessage.append(value.getString());
          logMessage.append("\n");
        }
      }
      logDebug(logMessage.toString());
    }
  }

  private static void logVariables() {
    if (SdkManager.isLogEnabled()) {
      StringBuilder logMessage = new StringBuilder();
      logMessage.append("【内推广告变量】\n");
      for (String key : variables.keySet()) {
        VariableInfo value = variables.get(key);
        if (value != null) {
          logMessage.append("【变量】");
          logMessage.append(key);
          logMessage.append("=");
          logMessage.append(value.value);
          logMessage.append("\n");
        }
      }
      logDebug(logMessage.toString());
    }
  }

  /**
   * Used by $not: true only when the nested object fails matchConditions, and that includes
   * failing its isTest check.
   */
  private static boolean doesNotMatch(JSONObject config) {
    return !matchConditions(config);
  }

  /**
   * Used by $or. Each key except isTest is tested on its own, paired with the object's isTest
   * value, and the first match wins. For example, {"channel": "a", "days": {"$gt": 5}} matches
   * when the channel is a or when days exceeds 5.
   */
  private static boolean matchesAny(JSONObject config) {
    Iterator<String> keys = config.keys();
    boolean hasCondition = false;
    while (keys.hasNext()) {
      String key = keys.next();
      if ("isTest".equals(key)) {
        continue;
      }
      hasCondition = true;
      try {
        JSONObject single = new JSONObject();
        // When isTest is absent, opt returns null and put with a null value stores nothing, so the
        // single condition falls back to an expected isTest of false.
        single.put("isTest", config.opt("isTest"));
        single.put(key, config.get(key));
        if (matchConditions(single)) {
          return true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // An object holding only isTest, or nothing at all, is judged as a whole. An empty object
    // therefore matches exactly when the isTest variable is false.
    return !hasCondition && matchConditions(config);
  }

  /**
   * Serializes every assignment as an object keyed by parameter, holding name, plan and filter,
   * and overwrites the stored preference string. Nothing is written while no assignment exists.
   */
  private static void saveAbTestHistory() {
    if (!abTests.isEmpty()) {
      JSONObject abTestConfig = new JSONObject();
      for (String abTestKey : abTests.keySet()) {
        ABTestInfo abTest = abTests.get(abTestKey);
        if (abTest != null) {
          try {
            JSONObject config = new JSONObject();
            config.put("name", abTest.name);
            config.put("plan", abTest.plan);
            config.put("filter", abTest.filter);
            abTestConfig.put(abTestKey, config);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      PreferenceStore.putString("ixtafen_ad_ab_test_history", abTestConfig.toString());
    }
  }

  /**
   * Each entry needs valueType, defaultValue and conditionalValues; remark is optional, and
   * optString gives an empty string when it is absent. The try wraps the whole loop, so a
   * JSONException on one entry stops all remaining entries and skips logParameters.
   */
  private static void parseParameters(JSONObject config) {
    if (config.has("parameters")) {
      try {
        JSONObject parameterConfig = config.getJSONObject("parameters");
        Iterator<String> parameterKeys = parameterConfig.keys();
        while (parameterKeys.hasNext()) {
          String parameterKey = parameterKeys.next();
          JSONObject parameter = parameterConfig.getJSONObject(parameterKey);
          String remark = parameter.optString("remark");
          String valueType = parameter.getString("valueType");
          Object defaultValue = parameter.get("defaultValue");
          JSONArray conditionalValues = parameter.getJSONArray("conditionalValues");
          ValueInfo conditionValue = chooseParameterValue(parameterKey, conditionalValues);
          // The chosen value is completed with the parameter's own metadata. When no conditional
          // value matched, this metadata lands on an empty ValueInfo, so getParameter still
          // returns an object that carries defaultValue.
          conditionValue.remark = remark;
          conditionValue.valueType = valueType;
          conditionValue.defaultValue = defaultValue;
          parameters.put(parameterKey, conditionValue);
        }
        logParameters();
      } catch (JSONException e) {
        e.printStackTrace();
        IxtafenLog.e("解析在线参数", e);
      }
    }
  }

  /**
   * Used by $and: true only when the nested object passes matchConditions, which means all of its
   * keys must hold.
   */
  private static boolean matchesAll(JSONObject config) {
    if (!matchConditions(config)) {
      return false;
    }
    return true;
  }

  /**
   * Handles operators whose operand is a JSON array; any other operator gives false.
   */
  private static <T> boolean matchSetOperator(
          T value, Set<T> array, String operator, Type valueType) {
    switch (operator) {
      case "$in":
        return array.contains(value);
      case "$notIn":
        return !array.contains(value);
      // Bounds are inclusive and may come in either order. For example, [10, 3] with 5 gives true.
      case "$between":
        // The set keeps the array's order and drops duplicates, so [5, 5] becomes a single
        // element. The index below then becomes min(1, 0) = 0, and both bounds are 5.
        Object[] betweenArray = array.toArray();
        Object aValue = betweenArray[0];
        Object bValue = betweenArray[Math.min(1, betweenArray.length - 1)];
        // String and Boolean variables have no $between case, so they fall out of the switch and
        // get false.
        switch (valueType) {
          case Integer:
            // Bounds are parsed from their string form, so "5" and 5 both work.
            int min = Integer.parseInt(String.valueOf(aValue));
            int max = Integer.parseInt(String.valueOf(bValue));
            int toVerify = Integer.parseInt(String.valueOf(value));
            int minVerify = Math.min(min, max);
            int maxVerify = Math.max(min, max);
            return toVerify >= minVerify && toVerify <= maxVerify;
          case Date:
            long minDate = Long.parseLong(String.valueOf(aValue));
            long maxDate = Long.parseLong(String.valueOf(bValue));
            long toVerifyDate = Long.parseLong(String.valueOf(value));
            long minVerifyDate = Math.min(minDate, maxDate);
            long maxVerifyDate = Math.max(minDate, maxDate);
            return toVerifyDate >= minVerifyDate && toVerifyDate <= maxVerifyDate;
          case Float:
            float minFloat = Float.parseFloat(String.valueOf(aValue));
            float maxFloat = Float.parseFloat(String.valueOf(bValue));
            float toVerifyFloat = Float.parseFloat(String.valueOf(value));
            float minVerifyFloat = Math.min(minFloat, maxFloat);
            float maxVerifyFloat = Math.max(minFloat, maxFloat);
            return toVerifyFloat >= minVerifyFloat && toVerifyFloat <= maxVerifyFloat;
        }
    }
    return false;
  }

  /**
   * 判断变量操作是否符合条件。
   * 比如：{ "channel": "google" }。
   *
   * @param name 变量名。
   * @param target 目标值。
   * @return true：符合条件；false：不符合。
   */
  private static boolean matchVariable(String name, Object target) {
    if (variables.containsKey(name)) {
      VariableInfo variable = variables.get(name);
      if (variable != null) {
        return matchValue(variable.value, target, variable.type);
      }
    }
    return false;
  }

  /**
   * 判断变量运算操作是否符合条件。
   * 比如：{ "days": { "$gte": 5 } }。
   *
   * @param name 变量名。
   * @param operator 运算操作。
   * @return true：符合条件；false：不符合。
   */
  private static boolean matchVariableOperators(String name, JSONObject operator) {
    if (variables.containsKey(name)) {
      VariableInfo variable = variables.get(name);
      if (variable != null) {
        return matchOperators(variable.value, operator, variable.type);
      }
    }
    return false;
  }

  /**
   * 判断配置是否符合所有条件。
   *
   * @param config 条件配置。
   * @return true：符合所有条件；false：不符合所有条件。
   */
  private static boolean matchConditions(@NonNull JSONObject config) {
    // 是否是测试版
    Object value = false;
    // isTest is always checked, even when absent, because the expected value defaults to false. A
    // condition without isTest therefore fails while the isTest variable is true.
    if (config.has("isTest")) {
      try {
        value = config.get("isTest");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (!matchVariable("isTest", value)) {
      return false;
    }

    Iterator<String> keys = config.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      if (hasVariable(key)) {
        // 变量
        try {
          Object obj = config.get(key);
          // An object value holds operators such as $gte; any other value, arrays included, goes
          // to matchVariable for equality or membership.
          if (obj instanceof JSONObject) {
            if (!matchVariableOperators(key, (JSONObject) obj)) {
              return false;
            }
          } else {
            if (!matchVariable(key, obj)) {
              return false;
            }
          }
        } catch (JSONException e) {
          // A read error skips this key instead of failing the whole condition.
          e.printStackTrace();
        }
      } else {
        // A key that names no variable and is not $and, $or or $not is ignored and does not affect
        // the result.
        try {
          switch (key) {
            case "$and":
              // 所有条件满足
              if (!matchesAll(config.getJSONObject(key))) {
                return false;
              }
              break;
            case "$or":
              // 满足任一项
              if (!matchesAny(config.getJSONObject(key))) {
                return false;
              }
              break;
            case "$not":
              // 不满足条件
              if (!doesNotMatch(config.getJSONObject(key))) {
                return false;
              }
              break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return true;
  }

  /**
   * 判断配置的所有过滤是否通过。
   *
   * @param config 条件配置。
   * @return true：所有过滤都通过；false：某个过滤不通过。
   */
  private static boolean matchFilters(JSONObject config) {
    try {
      // Each entry names a filter stored by loadFilters. If the filters array is absent,
      // getJSONArray throws, the catch swallows the error, and the value counts as matching.
      JSONArray filterKeys = config.getJSONArray("filters");
      for (int i = 0; i < filterKeys.length(); i++) {
        String filterKey = filterKeys.h(i);
        // An unknown filter name counts as failed, and so does a stored false.
        if (!filterResults.containsKey(filterKey) || filterResults.get(filterKey) == null
                || !filterResults.get(filterKey)) {
          return false;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Numeric comparisons share these six operators; any other operator yields false.
   */
  private static boolean compareFloat(float a, float b, String operator) {
    switch (operator) {
      case "$eq":
        return a == b;
      case "$ne":
        return a != b;
      case "$gt":
        return a > b;
      case "$gte":
        return a >= b;
      case "$lt":
        return a < b;
      case "$lte":
        return a <= b;
    }
    return false;
  }

  private static boolean compareInt(int a, int b, String operator) {
    switch (operator) {
      case "$eq":
        return a == b;
      case "$ne":
        return a != b;
      case "$gt":
        return a > b;
      case "$gte":
        return a >= b;
      case "$lt":
        return a < b;
      case "$lte":
        return a <= b;
    }
    return false;
  }

  /**
   * Used for Date variables, whose values are epoch milliseconds.
   */
  private static boolean compareLong(long a, long b, String operator) {
    switch (operator) {
      case "$eq":
        return a == b;
      case "$ne":
        return a != b;
      case "$gt":
        return a > b;
      case "$gte":
        return a >= b;
      case "$lt":
        return a < b;
      case "$lte":
        return a <= b;
    }
    return false;
  }

  /**
   * Casts both sides to the Java type for valueType, so the config operand must already hold that
   * boxed type. For Boolean the operator is not used.
   */
  private static boolean compareValues(Object target, Object value, String operator, Type valueType) {
    switch (valueType) {
      case Boolean:
        return target == value;
      case Integer:
        return compareInt((int) target, (int) value, operator);
      case Float:
        return compareFloat((float) target, (float) value, operator);
      case String:
        return compareString((String) target, (String) value, operator);
      case Date:
        return compareLong((long) target, (long) value, operator);
    }
    return true;
  }

  /**
   * Every operator in the object must pass. For example, days 5 with {"$gte": 3, "$lte": 10}
   * passes both checks and returns true, while days 12 fails the $lte check.
   */
  private static boolean matchOperators(Object target, JSONObject operators, Type valueType) {
    Iterator<String> keys = operators.keys();
    while (keys.hasNext()) {
      String operator = keys.next();
      try {
        Object value = operators.get(operator);
        // Array operands go to the set operators ($in, $notIn, $between); scalar operands go to
        // compareValues.
        if (value instanceof JSONArray) {
          if (!matchOperatorArray(target, (JSONArray) value, operator, valueType)) {
            return false;
          }
        } else {
          if (!compareValues(target, value, operator, valueType)) {
            return false;
          }
        }
      } catch (JSONException e) {
        // A read error skips that operator instead of failing.
        e.printStackTrace();
        IxtafenLog.e("checkOperator", e);
      }
    }
    return true;
  }

  private static boolean matchOperatorArray(Object target, JSONArray array, String operator, Type valueType) {
    final int size = array.length();
    try {
      Set<Object> objectArray = new LinkedHashSet<>();
      for (int i = 0; i < size; i++) {
        objectArray.add(array.get(i));
      }
      return matchSetOperator(target, objectArray, operator, valueType);
    } catch (JSONException e) {
      e.printStackTrace();
      IxtafenLog.e("checkOperatorArray", e);
    }
    // Reached only when reading an array element fails.
    return false;
  }

  /**
   * Shorthand for plain variable conditions: an array means membership, as in {"channel": ["a",
   * "b"]}, and a scalar means $eq.
   */
  private static boolean matchValue(Object value, Object target, Type valueType) {
    if (target instanceof JSONArray) {
      return matchOperatorArray(value, (JSONArray) target, "$in", valueType);
    } else {
      return compareValues(value, target, "$eq", valueType);
    }
  }

  /**
   * Strings support only $eq and $ne; ordering operators give false.
   */
  private static boolean compareString(String target, String value, String operator) {
    switch (operator) {
      case "$eq":
        return target.equals(value);
      case "$ne":
        return !target.equals(value);
      default:
        return false;
    }
  }

  /**
   * 返回第一个满足条件的参数。
   *
   * @param parameter 参数名。
   * @param conditionalValues 配置数值。
   */
  private static ValueInfo chooseParameterValue(String parameter, JSONArray conditionalValues) {
    try {
      int size = conditionalValues.length();
      // Values are tried in array order and the first one that qualifies is returned, so more
      // specific entries must come before general ones.
      for (int index = 0; index < size; index++) {
        JSONObject value = conditionalValues.f(index);
        String valueTitle = getStringOrNull(value, "title");
        Object realValue = value.get("value");
        boolean isABTest = false;
        if (value.has("abtest")) {
          isABTest = value.getBoolean("abtest");
        }

        if (isABTest) {
          String exp = value.getString("exp");
          String variant = value.getString("variant");
          String abTestName = exp + "_" + variant;
          // Assignments are kept per parameter, so a parameter takes part in at most one plan.
          ABTestInfo abTest = getAbTest(parameter);
          if (abTest == null) {
            // 条件检查
            if (matchFilters(value)) {
              // 命中实验
              logDebug("条件检查通过，参与ABTest:" + abTestName);

              // The assignment is recorded and persisted before returning, so later loads find it
              // in abTests and do not check this value's filters again.
              abTest = new ABTestInfo();
              abTest.plan = abTestName;
              abTest.name = parameter;
              abTests.put(parameter, abTest);
              saveAbTestHistory();

              ValueInfo result = new ValueInfo();

              result.valueTitle = valueTitle;
              result.exp = exp;
              result.variant = variant;
              result.isABTest = true;
              result.abTestName = abTestName;
              result.value = realValue;
              return result;
            } else {
              logDebug("条件检查不通过，继续判断下个ABTest:" + abTestName);
            }
          } else {
            // An existing assignment returns the value whose exp_variant equals the stored plan,
            // without re-checking its filters. For example, if filter f1 passed on the first run
            // and e1_a was chosen, a later run where f1 fails still returns the e1_a value. Other
            // AB values for this parameter are skipped, while non-AB values are still tried.
            if (abTest.plan.equals(abTestName)) {
              logDebug("已参与的ABTest:" + abTestName);
              // 命中同样的ABTest
              ValueInfo result = new ValueInfo();
              result.isABTest = true;
              result.valueTitle = valueTitle;
              result.abTestName = abTestName;
              result.exp = exp;
              result.variant = variant;
              result.abTestName = abTestName;
              result.value = realValue;
              return result;
            } else {
              // 已经参与过其它ABTest
              logDebug("拒绝参与ABTest:" + abTestName + "，因为已参与ABTest:" + abTest.plan);
            }
          }
        } else {
          // A plain value needs only its filters to pass, and choosing it records nothing.
          if (matchFilters(value)) {
            // 命中普通条件
            logDebug("条件检查通过:" + valueTitle);

            ValueInfo result = new ValueInfo();

            result.isABTest = false;
            result.valueTitle = valueTitle;
            result.value = realValue;

            return result;
          } else {
            logDebug("条件检查不通过，继续判断下个条件:" + valueTitle);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      IxtafenLog.e("chooseFilter", e);
    }
    // Reached when no value qualified or reading one failed; parseParameters fills the empty
    // result with the parameter's metadata.
    return new ValueInfo();
  }

  /**
   * Parses yyyy-MM-dd in the default time zone into epoch milliseconds; text that fails to parse
   * yields 0.
   */
  private static long parseDate(String text) {
    SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
            .getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    sdf.applyPattern("yyyy-MM-dd");
    try {
      Date date = sdf.parse(text);
      if (date != null) {
        return date.getTime();
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  @Nullable
  private static ABTestInfo getAbTest(String parameter) {
    if (abTests.containsKey(parameter)) {
      return abTests.get(parameter);
    }
    return null;
  }

  private static String getRegion() {
    // Lower-cased country of the default locale, so US becomes us; empty when the locale has no
    // country.
    return Locale.getDefault().getCountry().toLowerCase();
  }

  /**
   * Formats the current date in the same yyyy-MM-dd pattern that parseDate reads.
   */
  private static String getToday() {
    Date today = new Date();
    SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
            .getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    sdf.applyPattern("yyyy-MM-dd");
    return sdf.format(today);
  }

  @Nullable
  private static String getStringOrNull(JSONObject json, String key) {
    if (json.has(key)) {
      try {
        return json.getString(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private static int daysSince(long begin) {
    long currentTime = System.currentTimeMillis();
    long diff = currentTime - begin;
    // Integer division truncates, so 36 hours (129600000 ms) gives 1 day.
    return (int) (diff / 1000 / 3600 / 24);
  }

  @Nullable
  public static ValueInfo getParameter(String key) {
    if (parameters.containsKey(key)) {
      return parameters.get(key);
    }
    return null;
  }

  /**
   * Order matters: AB history must be in memory before parameters are chosen, variables must exist
   * before filters are evaluated, and filter results must exist before parameters read them.
   */
  public static void load(@NonNull JSONObject config, boolean isTest) {
    loadAbTestHistory();
    initVariables(config, isTest);
    loadFilters(config);
    parseParameters(config);
  }

  private static void loadAbTestHistory() {
    // History is read only when no assignment is in memory, so a second load keeps the in-memory
    // map.
    if (abTests.isEmpty()) {
      String abTestJsonStr = PreferenceStore.getString("ixtafen_ad_ab_test_history", null);
      if (abTestJsonStr != null) {
        try {
          JSONObject abTestConfig = new JSONObject(abTestJsonStr);
          Iterator<String> keys = abTestConfig.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            JSONObject abTestJson = abTestConfig.getJSONObject(key);
            String name = getStringOrNull(abTestJson, "name");
            String plan = getStringOrNull(abTestJson, "plan");
            String filter = getStringOrNull(abTestJson, "filter");
            ABTestInfo info = new ABTestInfo();
            info.name = name;
            info.plan = plan;
            info.filter = filter;
            abTests.put(key, info);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Each filter is a condition object, evaluated once against the current variables; its boolean
   * result is stored under its name.
   */
  private static void loadFilters(JSONObject config) {
    if (config.has("filters")) {
      try {
        JSONObject filtersConfig = config.getJSONObject("filters");
        Iterator<String> keys = filtersConfig.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          JSONObject value = filtersConfig.getJSONObject(key);
          boolean result = matchConditions(value);
          filterResults.put(key, result);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Logged even when the config has no filters.
    logFilterResults();
  }

}
