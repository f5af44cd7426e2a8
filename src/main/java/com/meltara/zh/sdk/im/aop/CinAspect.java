/*
 * Validates incoming CinMessage objects against declarative rule sets before the methods that
 * handle them are allowed to run. An around advice catches methods annotated with CinCheck and
 * takes the message from their last argument. It looks up the CinRule for the annotation's type
 * and parses its bracketed format string. The outer bracket holds key-name pairs checked against
 * the message's own headers and bodies, and each nested bracket selects a sub-message that is
 * validated recursively with the same rule map. Malformed rules or formats raise
 * IllegalArgumentException, while a message that breaks a rule raises CinException.
 */
package com.meltara.zh.sdk.im.aop;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.aop.verify.CharIndex;
import com.meltara.zh.sdk.im.aop.verify.ChildFormat;
import com.meltara.zh.sdk.im.aop.verify.CinRule;
import com.meltara.zh.sdk.im.aop.verify.KType;
import com.meltara.zh.sdk.im.aop.verify.LinkStack;
import com.meltara.zh.sdk.im.aop.verify.NumType;
import com.meltara.zh.sdk.im.aop.verify.Rule;
import com.meltara.zh.sdk.im.aop.verify.RuleFactory;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.aop.verify.StrType;
import com.meltara.zh.sdk.im.aop.verify.VType;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.json.JSONObject;

@Aspect
public class CinAspect {
    private static final String TAG = "CinCheck";
    /**
     * Singleton handed out by aspectOf; it stays null when the static initializer failed.
     */
    public static CinAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static CinAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.im.aop.CinAspect", initFailureCause);
        }
        return instance;
    }

    /**
     * Set only when constructing the singleton throws, so aspectOf can report why no aspect is
     * bound.
     */
    private static Throwable initFailureCause;

    static {
        try {
            instance = new CinAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Matches the execution of any method in any package that carries the CinCheck annotation.
     */
    @Pointcut("execution(@com.meltara.zh.sdk.im.aop.CinCheck * *..*(..))")
    public void parseDetailCheck() {
    }

    /**
     * Validation runs before the method body. A CinException is rethrown, so the body never runs
     * for a message that fails. A logged IllegalArgumentException still falls through to proceed.
     * Any other Throwable returns before proceed, so the body is skipped without an error reaching
     * the caller.
     */
    @Around("parseDetailCheck() && @annotation(param)")
    public void aroundInvoke(ProceedingJoinPoint point, CinCheck param) throws Throwable {
        try {
            try{
                if(param == null){
                    throw new IllegalArgumentException("注解无效");
                }

                CinMessage msg = null;
                Object[] values = point.getArgs();
                // The message must be the last argument. An empty argument list, or any other type
                // in that slot, is treated as misuse of the annotation.
                if (values.length <= 0 || !(values[values.length - 1] instanceof CinMessage)) {
                    throw new IllegalArgumentException("注解使用错误，没有找到CinMsgAccessor参数");
                }else {
                    msg = (CinMessage) values[values.length - 1];
                }

                // Messages whose isCheck flag is false skip validation and go straight to the
                // annotated method.
                if(msg.isCheck){
                    if(GlobalConf.isTest()) {
                        // In the test configuration, headers of type -3 are removed from the same
                        // message object before the check, so the annotated method also receives
                        // it without them.
                        msg.removeHeaders((byte)-3);
                    }

                    aspectCheck(msg, param.type());
                }
            }catch (IllegalArgumentException e){
                // A rule or pattern error raised as IllegalArgumentException is only logged here,
                // and the annotated method still runs without validation. Of the validation errors,
                // only a CinException, meaning the message failed validation, reaches the caller.
                Log.e(TAG, e.getMessage());
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("校验参数异常，导致消息未校验").stack(e));
            }

        }catch (CinException e){
            Log.e(TAG, e.getMessage());
            throw e;
        }catch (Throwable e){
            // Falling out here returns without calling proceed, so the annotated method does not
            // execute.
            Log.e(TAG, e.getMessage());
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("校验逻辑异常，导致消息未正常校验").stack(e));
            return;
        }

        // Reached when validation passed, was switched off by isCheck, or was abandoned because of
        // an IllegalArgumentException.
        point.proceed();
    }

    /**
     * Static access to aspectCheck for the hand-woven details (TextDetail, WelcomeDetail,
     * VoiceDetail), which run the check themselves. aspectCheck is public so that ajc does not
     * generate an accessor of the same name a second time.
     */
    public static void ajc$inlineAccessMethod$com_meltara_zh_sdk_im_aop_CinAspect$com_meltara_zh_sdk_im_aop_CinAspect$aspectCheck(CinAspect aspect, CinMessage msg, RuleType type) throws CinException {
        aspect.aspectCheck(msg, type);
    }

    /**
     * Checks the rule definition itself before touching the message: the CinRule must exist, it
     * must have at least one rule, and its format must be non-empty. Only after that does
     * parseFormat walk the message.
     */
    public void aspectCheck(CinMessage msg, RuleType type) throws CinException {
        if(msg == null){
            throw new IllegalArgumentException("最后一个参数必须为CinMsgAccessor");
        }

        CinRule cinRule = RuleFactory.getCinRule(type);
        if(cinRule == null){
            throw new IllegalArgumentException("非法类型，CinRule不可为空，type=" + type);
        }

        Rule[] rules = cinRule.rules;
        String format = cinRule.format;
        if(rules == null || rules.length <= 0){
            throw new IllegalArgumentException("非法类型，CinRule不可为空，type=" + type);
        }

        if(TextUtils.isEmpty(format)){
            throw new IllegalArgumentException("校验模式串format不可为空");
        }

        // 检查rules
        Map<String, Rule> map = new HashMap<>();
        // Builds the name-to-rule map that format entries refer to. A null rule, an empty or
        // repeated name, or a missing keyType rejects the whole rule set.
        for(Rule rule : rules){
            if(rule == null || TextUtils.isEmpty(rule.name()) || map.containsKey(rule.name()) || rule.keyType() == null){
                throw new IllegalArgumentException("Rule不可为null，且规则名不可为空、不可重复，KType不可为空");
            }
            map.put(rule.name(), rule);
        }

        parseFormat(msg, map, format);
    }

    /**
     * Splits a bracketed format into level 1 (the text directly inside the outer brackets) and
     * level 2 (each directly nested bracket). Level 1 is checked against this message. Each
     * level-2 child then locates a sub-message and calls parseFormat on it again with the child's
     * full bracket text, so deeper nesting is handled by the recursion.
     */
    private void parseFormat(CinMessage msg, Map<String, Rule> map, String format) throws CinException {
        format = format.trim();
        char[] fs = format.toCharArray();

        // 模式串 必须以"["开始，以"]"结束，且至少有三个字符
        if (fs.length <= 2) {
            throw new IllegalArgumentException("无效模式串");
        }
        if (fs[0] != '[' || fs[fs.length - 1] != ']') {
            throw new IllegalArgumentException("模式串必须以[开始，以]结尾");
        }

        // key为级别，也就是括号嵌套层级的升序排列
        // value为该级别的对应格式化串，其中子消息级别的由于要找(key-type)信息，划分以逗号为分隔符
        LinkStack<CharIndex> stack = new LinkStack<>();
        // Holds exactly one level-1 entry after a successful scan, plus one ChildFormat per nested
        // bracket at depth two.
        Map<Integer, List<ChildFormat>> mapFormat = new HashMap<>();

        int idx = 0;
        // Example "[1-a,2-b,[(3-h)4-c]]" (length 20): the '[' at 9 records level 1 as "1-a,2-b,".
        // The ']' at 18 records level 2 as "[(3-h)4-c]". The ']' at 19 closes the outer pair at
        // the last index, and its level-1 text is ignored because level 1 already exists.
        for (char c : fs) {
            if (c == '[') {
                if (stack.length() == 1) {
                    // The first nested '[' fixes level 1 to the text before it, so any rule text
                    // written after a nested bracket is never parsed.
                    putMap(mapFormat, 1, format.substring(stack.peek().index() + 1, idx));
                }
                stack.push(new CharIndex(c, idx));
            } else if (c == ']') {
                if (stack.empty() || stack.peek().value() != '[') {
                    throw new IllegalArgumentException("模式串括号[]不对等");
                }
                // Brackets deeper than depth two are left inside their depth-two substring and are
                // parsed when the recursion reaches that child.
                if (stack.length() > 2) {
                } else {
                    if (stack.length() == 1) {
                        // If the bracket opened at index 0 closes before the last character, text
                        // follows the outer pair, as in "[a-b][c-d]", and the format is rejected.
                        if (stack.peek().index() == 0 && idx != fs.length - 1) {
                            throw new IllegalArgumentException("模式串最外层必须有一对[]");
                        }
                        putMap(mapFormat, 1, format.substring(stack.peek().index() + 1, idx));
                    } else {
                        // The substring keeps its own brackets so that it can be passed to
                        // parseFormat as a complete format later.
                        putMap(mapFormat, 2, format.substring(stack.peek().index(), idx + 1));
                    }
                }
                stack.pop();
            }
            idx++;
        }

        // Any '[' still open means the brackets are unbalanced. Every ']' without a matching '['
        // was already rejected inside the loop.
        if (!stack.empty()) {
            throw new IllegalArgumentException("模式串括号[]不对等");
        }

        // 比较规则
        parseRule(mapFormat.get(1).get(0).format(), map, msg);

        // Level 1 is always present at this point, because either a nested '[' or the outer ']'
        // records it. Its rules are checked before any child messages are located.
        if (mapFormat.get(2) != null) {
            // 大消息可能有多种类型的解析方式，看看是否有重复的子消息
            Set<Byte> keys = new HashSet<>();

            // 记录上一个子消息的定位type, type = -1 表示尚未解析
            byte type = -1;
            // 子消息按照(key - type)为单位检查
            for (ChildFormat child : mapFormat.get(2)) {
                // 如果存在-1，即对body所有的消息进行校验，则只有唯一一个child类型
                if (child.key() == -1 && mapFormat.get(2).size() > 1) {
                    // Key -1 comes only from "(-b)" and means every body is checked, so it cannot
                    // be combined with any other child.
                    throw new IllegalArgumentException("模式串中子消息定位key不存在表示对所有Body进行校验，不可再单独校验其他子消息");
                }

                // Child keys must be unique among the siblings at this level, for example two
                // children cannot both use key 3.
                if (keys.contains(child.key())) {
                    throw new IllegalArgumentException("模式串中子消息定位key不可重复");
                }
                keys.add(child.key());

                // The type variable remembers the previous child's locator kind, so siblings that
                // mix h, m and b locators are rejected.
                if (child.type() == KType.BODY_HEADER) {
                    if (type != -1 && type != KType.BODY_HEADER.value()) {
                        throw new IllegalArgumentException("模式串中子消息定位type只能存在一种");
                    }

                    // 提取消息
                    CinMessage cm = msg.findByHeader(child.key());
                    // A child whose header or method cannot be found in the message fails
                    // validation rather than being skipped.
                    if(cm == null){
                        throw new CinException(CheckCode.FORMAT_FAILED, "需要校验的子消息不能为空");
                    }
                    // The child's full bracket text becomes the format for the located
                    // sub-message. Its "(key-type)" prefix is skipped later by parseRule.
                    parseFormat(cm, map, child.format());
                } else if (child.type() == KType.BODY_METHOD) {
                    if (type != -1 && type != KType.BODY_METHOD.value()) {
                        throw new IllegalArgumentException("模式串中子消息定位type只能存在一种");
                    }

                    // 提取消息
                    CinMessage cm = msg.findByMethod(child.key());
                    if(cm == null){
                        throw new CinException(CheckCode.FORMAT_FAILED, "需要校验的子消息不能为空");
                    }
                    parseFormat(cm, map, child.format());
                } else if (child.type() == KType.BODY) {
                    if (type != -1 && type != KType.BODY.value()) {
                        throw new IllegalArgumentException("模式串中子消息定位type只能存在一种");
                    }

                    // 提取消息
                    if(msg.getBodys().size() <= 0){
                        // No bodies at all, or a key beyond the last body, fails validation with a
                        // CinException.
                        // With key -1 the second test never holds.
                        throw new CinException(CheckCode.FORMAT_FAILED, "需要校验的子消息不能为空");
                    }else if(msg.getBodys().size() <= child.key()){
                        throw new CinException(CheckCode.FORMAT_FAILED, "index越界，子消息为空不可校验");
                    }

                    // With key -1 each body is parsed into a message and validated against the
                    // same child format. One body that cannot be parsed fails the whole message.
                    if (child.key() == -1) {
                        List<CinBody> bodys = msg.getBodys();

                        for (CinBody body : bodys) {
                            CinMessage cm = CinHelper.parseMsgFromBody(body);
                            if(cm == null){
                                throw new CinException(CheckCode.FORMAT_FAILED, "需要校验的子消息不能为空");
                            }

                            parseFormat(cm, map, child.format());
                        }

                    } else {
                        // The range check above ensures key is a valid body index here.
                        CinBody body = msg.getBody(child.key());
                        CinMessage cm = CinHelper.parseMsgFromBody(body);
                        if(cm == null){
                            throw new CinException(CheckCode.FORMAT_FAILED, "需要校验的子消息不能为空");
                        }

                        parseFormat(cm, map, child.format());
                    }
                } else {
                    throw new IllegalArgumentException("模式串中子消息必须要有定位信息");
                }

                // Recorded after a child is handled, so the next sibling is compared with this
                // child's locator kind.
                type = child.type().value();
            }
        }
    }

    /**
     * Level 1 keeps only its first value, and later level-1 calls are ignored. Level 2 appends a
     * parsed ChildFormat for every call, in bracket order.
     */
    private void putMap(Map<Integer, List<ChildFormat>> map, int index, String value) {
        if (map.containsKey(index)) {
            if (1 != index) {
                map.get(index).add(parseChild(value));
            }
        } else {
            List<ChildFormat> vals = new ArrayList<>();

            if (index == 1) {
                vals.add(new ChildFormat((byte) 0, null, value));
            } else {
                vals.add(parseChild(value));
            }

            map.put(index, vals);
        }
    }

    // 子消息定位格式为(key-type)，type必填，key不填表示对所有Body进行校验
    // 子消息开头必须标注(key - type)
    private ChildFormat parseChild(String format) {
        // Uses the first "(" and the first ")" in the child text, which belong to the child's own
        // locator because the text starts with "[(".
        int indexLeft = format.indexOf("(");
        int indexRight = format.indexOf(")");

        if (indexLeft < 0 || indexRight < 0 || indexLeft >= indexRight) {
            throw new IllegalArgumentException("子消息必须使用()指明定位信息");
        }

        String tx = format.substring(indexLeft + 1, indexRight);
        if (TextUtils.isEmpty(tx)) {
            throw new IllegalArgumentException("子消息必须使用()指明定位信息");
        }

        // "(3-h)" gives ["3", "h"]. "(-b)" gives ["", "b"], and the empty key keeps k at -1.
        String[] args = tx.split("-");
        if (args.length != 2) {
            throw new IllegalArgumentException("子消息定位信息格式错误，需短横线分隔");
        }

        // -1 stands for an empty key. It survives only for the b locator, where it means every
        // body.
        Integer k = -1;
        tx = args[0].trim().toLowerCase();
        if (!TextUtils.isEmpty(tx)) {
            try {
                // Accepts decimal or "0x"-prefixed hex. For example "0x10" gives 16, and "x1"
                // fails parsing.
                k = tx.startsWith("0x") ? Integer.parseInt(tx.substring(2, tx.length()), 16) : Integer.parseInt(tx);
            } catch (Exception e) {
                throw new IllegalArgumentException("定位信息格式错误，key必须为整数");
            }
            // Keys must fit in a non-negative byte, so 128 or 0x80 is rejected here.
            if (k < 0 || k > 127) {
                throw new IllegalArgumentException("定位信息格式错误，key不能<0或>127");
            }
        }

        tx = args[1].trim().toLowerCase();
        // m locates a sub-message by method and h by header type, and both need an explicit key. b
        // locates by body index.
        if ("m".equals(tx)) {
            if (k < 0) {
                throw new IllegalArgumentException("定位信息格式错误，Method key必填");
            }
            return new ChildFormat(k.byteValue(), KType.BODY_METHOD, format);
        } else if ("h".equals(tx)) {
            if (k < 0) {
                throw new IllegalArgumentException("定位信息格式错误，Header key必填");
            }
            return new ChildFormat(k.byteValue(), KType.BODY_HEADER, format);
        } else if ("b".equals(tx)) {
            return new ChildFormat(k.byteValue(), KType.BODY, format);
        } else {
            throw new IllegalArgumentException("定位信息格式错误，需区分Method/Header/Body");
        }
    }

    /**
     * Parses the comma-separated "key-name" entries of one level into specific rules keyed by byte
     * and at most one general rule each for headers and bodies. It then checks the message's
     * headers and bodies against them.
     */
    private void parseRule(String format, Map<String, Rule> map, CinMessage msg) throws CinException {
        format = format.trim();
        if (TextUtils.isEmpty(format)) {
            return;
        }

        // 对于模式串小括号内的子消息信息进行跳过
        int idx = format.indexOf(")");
        // A level-1 text taken from a child begins with its "(key-type)" locator, which is not a
        // rule entry. A ')' at position 0 is not skipped.
        if(idx > 0){
            format = format.substring(idx+1);
        }

        // A trailing comma produces no empty entry: "1-a,2-b," splits into two entries.
        String[] fs = format.split(",");
        if (fs.length <= 0) {
            return;
        }

        Map<Byte, Rule> mHeader = new HashMap<>();
        Map<Byte, Rule> mBody = new HashMap<>();
        Rule rHeader = null;
        Rule rBody = null;
        KType bType = null;
        // A negative key cannot appear, because its minus sign would split into three parts and be
        // rejected below.
        for (String f : fs) {
            String[] args = f.split("-");
            if (args.length != 2) {
                throw new IllegalArgumentException("模式串格式错误，需短横线分隔");
            }

            Integer k = null;
            String tx = args[0].trim().toLowerCase();
            if (!TextUtils.isEmpty(tx)) {
                try {
                    // Example: "0xfd" gives 253, which is accepted below and stored through
                    // byteValue as -3. Keys above 127 therefore become negative bytes.
                    k = tx.startsWith("0x") ? Integer.valueOf(tx.substring(2), 16) : Integer.valueOf(tx);
                } catch (Exception e) {
                    throw new IllegalArgumentException("模式串格式错误，key必须为整数");
                }

                if (k > 255) {
                    throw new IllegalArgumentException("模式串格式错误，key不能>255");
                }
            }

            String name = args[1].trim();
            Rule rule = map.get(name);
            if (rule == null) {
                throw new IllegalArgumentException("模式串格式错误，该规则未定义，name=" + name);
            }

            // An entry without a key, such as "-name", becomes the general rule. A later keyless
            // entry of the same kind replaces the earlier one without error.
            if (rule.keyType() == KType.HEADER) {
                if (k == null) {
                    rHeader = rule;
                } else {
                    if (mHeader.put(k.byteValue(), rule) != null) {
                        throw new IllegalArgumentException("模式串格式错误，Header Key不可重复");
                    }
                }
            } else if (rule.keyType() == KType.BODY || rule.keyType() == KType.BODY_HEADER || rule.keyType() == KType.BODY_METHOD) {
                if (k == null) {
                    rBody = rule;
                } else {
                    // Body keys must stay in 0..126, and every keyed body entry must share the
                    // keyType of the first one. That keyType, held in bType, decides how bodies
                    // are matched below.
                    if (k >= 127) {
                        throw new IllegalArgumentException("模式串格式错误，Body(msg) Key不能>=127");
                    } else if (bType == null) {
                        bType = rule.keyType();
                    } else if (bType != rule.keyType()) {
                        throw new IllegalArgumentException("模式串格式错误，只能存在一种子消息寻址方式");
                    }

                    if (mBody.put(k.byteValue(), rule) != null) {
                        throw new IllegalArgumentException("模式串格式错误，Body(msg) Key不可重复");
                    }
                }
            } else {
                throw new IllegalArgumentException("模式串格式错误，KType非法");
            }
        }

        // 检查header
        if (rHeader != null) {  // 兼容消息中存在同一类型多个header的情况
            //校验消息的 header 类型是否重复
            Map<Byte, CinHeader> checkDupMap = new HashMap<>(5);
            // Becomes true once any header has been checked against the general rule.
            boolean check = false;
            for (CinHeader header : msg.getHeaders()) {
                //检查 header 类型是否重复，记录日志
                if(header != null) {
                    if (checkDupMap.containsKey(header.getType())) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("headerType=" + header.getType() + "发生重复,str=" + format));
                    }
                    checkDupMap.put(header.getType(), header);
                }

                // Each header type listed in mHeader is matched once. Removing it after the match
                // sends a second header of the same type to the general rule instead.
                if (header == null || !mHeader.keySet().contains(header.getType())) {
                    checkHeaderRule(header, (byte) -1, rHeader);
                    check = true;
                } else {
                    checkHeaderRule(header, header.getType(), mHeader.get(header.getType()));
                    mHeader.remove(header.getType());
                }
            }

            // If every header matched a specific key, or there were none, the general rule is
            // still checked with a null header. A must general rule therefore needs at least one
            // unmatched header.
            if (!check) {
                checkHeaderRule(null, (byte) -1, rHeader);
            }

            // Keys still left were never seen in the message, so their rules are checked with a
            // null header and must rules fail.
            for (byte k : mHeader.keySet()) {
                checkHeaderRule(null, k, mHeader.get(k));
            }
        } else if (!mHeader.isEmpty()) {
            //校验消息的 header 类型是否重复
            Map<Byte, CinHeader> checkDupMap = new HashMap<>();
            for (CinHeader header : msg.getHeaders()) {
                //检查 header 类型是否重复，记录日志
                if(header != null) {
                    if (checkDupMap.containsKey(header.getType())) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK).content("headerType=" + header.getType() + "发生重复,str=" + format));
                    }
                    checkDupMap.put(header.getType(), header);
                }
            }

            // Without a general header rule, only the listed keys are looked up. Headers of any
            // other type are not checked.
            for (byte k : mHeader.keySet()) {
                checkHeaderRule(msg.getHeader(k), k, mHeader.get(k));
            }
        }

        // 检查body(msg) - 注意，消息上面Header没有对应key，其实认为是不存在的。
        if (rBody != null) {
            // With a general body rule, every body is visited. bType stays null when only keyless
            // body entries exist, and then the index branch is used.
            byte len = (byte) msg.getBodys().size();
            for (byte i = 0; i < len; i++) {
                CinBody body = msg.getBody(i);
                CinMessage cm = CinHelper.parseMsgFromBody(body);

                if (bType == KType.BODY_METHOD) {
                    // A body that cannot be parsed, has method 0, or has a method with no specific
                    // rule falls back to the general rule.
                    if (cm == null || cm.getMethod() == 0 || !mBody.keySet().contains(cm.getMethod())) {
                        checkOtherRule(msg, cm, body, rBody);
                    } else {
                        checkMsgRule(cm, cm.getMethod(), mBody.get(cm.getMethod()));
                        mBody.remove(cm.getMethod());
                    }
                } else if (bType == KType.BODY_HEADER) {
                    // 只针对消息的头部属性进行表格式串的比较
                    boolean check = false;
                    // Only the first listed key found among the body message's headers is used.
                    // Removing that entry and breaking at once keeps the keySet iteration from
                    // continuing.
                    for (byte k : mBody.keySet()) {
                        if (cm != null && k != 0 && cm.containsHeader(k)) {
                            check = true;
                            checkMsgRule(cm, k, mBody.get(k));
                            mBody.remove(k);
                            break;
                        }
                    }
                    if (!check) {
                        checkOtherRule(msg, cm, body, rBody);
                    }
                } else {
                    // Here the body index itself is the key. For example an entry "0-x" applies
                    // rule x to the first body and the general rule to the rest.
                    if (mBody.containsKey(i)) {
                        checkBodyRule(body, i, mBody.get(i));
                        mBody.remove(i);
                    } else {
                        checkOtherRule(msg, cm, body, rBody);
                    }

                    // 只能存在一个-1比较，多比较无意义
                }
            }
            // 多出来的比较
            if (mBody.size() > 0) {
                // Specific body rules that matched nothing are checked with a null message, so any
                // must rule among them fails.
                for (byte k : mBody.keySet()) {
                    if (k != -1) {
                        checkMsgRule(null, k, mBody.get(k));
                    }
                }
            }
        } else { // 指明了几个子消息进行比较
            // Without a general rule, each listed key is located directly and all other bodies are
            // left unchecked.
            for (byte k : mBody.keySet()) {
                if (bType == KType.BODY_METHOD) {
                    CinMessage cm = msg.findByMethod(k);
                    checkMsgRule(cm, k, mBody.get(k));
                } else if (bType == KType.BODY_HEADER) {
                    // 对消息的属性进行检查
                    CinMessage cm = msg.findByHeader(k);
                    checkMsgRule(cm, k, mBody.get(k));
                } else if (bType == KType.BODY) {
                    // An index past the last body is checked as null, which fails only when the
                    // rule is must.
                    if(k < msg.getBodys().size()) {
                        CinBody body = msg.getBody(k);
                        checkBodyRule(body, k, mBody.get(k));
                    }else {
                        checkBodyRule(null, k, mBody.get(k));
                    }
                }
            }
        }
    }

    /**
     * Applies the general body rule to a body that no specific entry matched. A BODY rule with
     * size above zero compares the total body count instead of checking the body. That comparison
     * runs once per unmatched body, with the same result each time.
     */
    private void checkOtherRule(CinMessage origin, CinMessage cur, CinBody body, Rule rule) throws CinException {
        if(rule.keyType() == KType.BODY){
            if(rule.size() > 0){
                if(origin.getBodys().size() != rule.size()){
                    throw new CinException(CheckCode.FORMAT_FAILED, "Body个数不正确");
                }
            }else {
                checkBodyRule(body, -1, rule);
            }
        }else {
            // For the sub-message keyTypes only presence matters. A body that cannot be parsed
            // fails a must rule.
            if (cur == null) {
                checkMsgRule(null, (byte) -1, rule);
            } else {
                // 如果存在对应的type则进行比较
                checkMsgRule(cur, cur.getMethod(), rule);
            }
        }
    }

    /**
     * Checks only whether the message exists. Rule properties such as in or regex are not applied
     * to sub-messages located by method or header.
     */
    private void checkMsgRule(CinMessage msg, byte key, Rule rule) throws CinException {
        String prefix = key == -1 ? "按通用规则匹配Msg," : "按对应规则匹配Msg,key = " + key + ",";

        if (rule.isMust() && msg == null) {
            throw new CinException(CheckCode.FORMAT_FAILED, prefix + "必填");
        }
    }

    /**
     * A negative key marks a general-rule check in the error text. The actual checks are shared
     * with headers through checkRule, since CinBody is passed as a CinHeader.
     */
    private void checkBodyRule(CinBody body, int key, Rule rule) throws CinException {
        String prefix = key < 0 ? (body == null ? "按通用规则匹配(body=null)," : "按通用规则匹配Body,") : "按index=" + key + "对应规则匹配，";
        checkRule(prefix, body, rule);
    }

    /**
     * Only builds the error prefix. Key -1 marks a general-rule match, naming the header's own
     * type when one is present.
     */
    private void checkHeaderRule(CinHeader header, byte key, Rule rule) throws CinException {
        String prefix = key == -1 ? (header == null ? "按通用规则匹配(header=null)，" : (header instanceof CinBody ? "按通用规则匹配Body，" : "按通用规则匹配key=" + header.getType() + "，")) : "按key=" + key + "对应规则匹配，";
        checkRule(prefix, header, rule);
    }

    /**
     * Applies the rule's checks in order, and the first failure throws. Apart from isMust, each
     * check is skipped when header is null, so an absent optional value passes. A valType that
     * does not fit the check is a rule error and raises IllegalArgumentException.
     */
    private void checkRule(String prefix, CinHeader header, Rule rule) throws CinException {
        if (rule.isMust() && header == null) {
            throw new CinException(CheckCode.FORMAT_FAILED, prefix + "必填");
        }
        if (rule.notEmpty()) {
            if (header != null) {
                // 非空校验需要比较是否为空，如果不支持会抛参数异常
                if (rule.valType() == null || rule.valType() == VType.STRING) {
                    if (TextUtils.isEmpty(header.getString())) {
                        throw new CinException(CheckCode.FORMAT_FAILED, prefix + "不能为空");
                    }
                } else {
                    // This IllegalArgumentException is caught in aroundInvoke, so a badly typed
                    // rule leaves the message unvalidated and the method still runs.
                    throw new IllegalArgumentException(prefix + "非空需要指明值类型为STRING");
                }
            }
        }
        if (rule.in() != null && rule.in().length > 0) {
            if (header != null) {
                if (rule.valType() == null || rule.valType() == VType.INT64) {
                    // The full 64-bit value is compared against the in list.
                    long value = header.getInt64();
                    // Each int in the list is widened to long and compared exactly. For example in
                    // {1, 2} rejects a value of 3 with OUT_RANGE.
                    boolean flag = false;
                    for (int item : rule.in()) {
                        if (item == value) {
                            flag = true;
                            break;
                        }
                    }

                    if (!flag) {
                        throw new CinException(CheckCode.OUT_RANGE, prefix + "枚举范围不正确");
                    }
                } else {
                    throw new IllegalArgumentException(prefix + "非空需要指明值类型为INT64");
                }
            }
        }
        if (rule.numType() != null && rule.numType().length > 0) {
            if (header != null) {
                if (rule.valType() == null || rule.valType() == VType.INT64) {
                    boolean check = false;
                    // Passes when any listed kind matches, for example {USER, GROUP} accepts
                    // either id kind. The loop stops at the first match.
                    for (NumType nt : rule.numType()) {
                        switch (nt) {
                            case USER:
                                if (ZHUtils.isUserId(header.getInt64())) {
                                    check = true;
                                }
                                break;
                            case GROUP:
                                if (ZHUtils.isGroupId(header.getInt64())) {
                                    check = true;
                                }
                                break;
                            case PUBLIC:
                                if (ZHUtils.isPublicId(header.getInt64())) {
                                    check = true;
                                }
                                break;
                            case EXTERNAL:
                                if (ZHUtils.isExtendId(header.getInt64())) {
                                    check = true;
                                }
                                break;
                            case SYS_NOTIFY:
                                if (ZHUtils.isSystemNotifyId(header.getInt64())) {
                                    check = true;
                                }
                                break;
                            case LARGER_THAN_0:
                                if (header.getInt64() > 0) {
                                    check = true;
                                }
                                break;
                            default:
                                break;
                        }

                        if (check) {
                            break;
                        }
                    }

                    if (!check) {
                        throw new CinException(CheckCode.FORMAT_FAILED, prefix + "数字不合法");
                    }
                } else {
                    throw new IllegalArgumentException(prefix + "非空需要指明值类型为INT64");
                }
            }
        }
        // Empty strings are not checked here, so an empty value passes the string-type check and
        // only notEmpty can reject it.
        if (rule.strType() != null && rule.strType() != StrType.NO_USE) {
            if (header != null) {
                String tx = header.getString();
                if (!TextUtils.isEmpty(tx)) {
                    // 非空校验需要比较是否为空，如果不支持会抛参数异常
                    if (rule.valType() == null || rule.valType() == VType.STRING) {
                        switch (rule.strType()) {
                            case COMMA_LONG:
                                // For example "1,2,3" passes, and "1,,2" fails because the empty
                                // item cannot be parsed as a long. "," splits to an empty array
                                // and fails on the first message.
                                String[] fs = tx.split(",");

                                if (fs.length <= 0) {
                                    throw new CinException(CheckCode.FORMAT_FAILED, prefix + "字符串不合法，必须是逗号隔开");
                                }

                                try {
                                    for (String item : fs) {
                                        Long.parseLong(item);
                                    }
                                } catch (Exception e) {
                                    throw new CinException(CheckCode.FORMAT_FAILED, prefix + "字符串不合法，必须是逗号隔开的long");
                                }
                                break;
                            case JSON:
                                try {
                                    // Only a JSON object is accepted. A JSON array or a bare value
                                    // fails to construct and is reported with the parser's
                                    // message.
                                    JSONObject jobj = new JSONObject(tx);
                                } catch (Exception e) {
                                    throw new CinException(CheckCode.FORMAT_FAILED, prefix + "JSON格式不合法" + e.toString());
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        throw new IllegalArgumentException(prefix + "非空需要指明值类型为STRING");
                    }
                }
            }
        }
        // Pattern.matches requires the whole value to match, not a substring. An INT64 value is
        // matched as its decimal text, so "-5" must match the full regex.
        if (!TextUtils.isEmpty(rule.regex())) {
            if (header != null) {
                if (rule.valType() == null) {
                    throw new IllegalArgumentException(prefix + "需要指明值类型");
                }

                // Only INT64 and STRING values are matched against the regex, and any other
                // valType falls through without a check.
                switch (rule.valType()) {
                    case INT64:
                        if (!Pattern.matches(rule.regex(), "" + header.getInt64())) {
                            throw new CinException(CheckCode.FORMAT_FAILED, prefix + "数字不合法，不满足正则表达式");
                        }
                        break;
                    case STRING:
                        if (!Pattern.matches(rule.regex(), header.getString())) {
                            throw new CinException(CheckCode.FORMAT_FAILED, prefix + "字符串不合法，不满足正则表达式");
                        }
                        break;
                }
            }
        }
    }
}
