/*
 * Replaces emoticon codes in text with a fixed placeholder. The constructor hands
 * init$_aroundBody0 to ZHAspect through a closure. That body loads the code list from app
 * resources by the config's array id and builds one alternation regex from it. getTokenChar then
 * scans the input with that regex and swaps each match that is also an exact entry in the list.
 * With a null config both fields stay null and text passes through unchanged.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.EmotionConfig;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.EmotionService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@ZHService
public class EmotionServiceImpl implements EmotionService {
    private static final String TAG = "EmotionServiceImpl";
    private static JoinPoint.StaticPart tjp;
    private String[] mSmileyCodeArray;
    private String mSmileyRegExpress;

    public EmotionServiceImpl(EmotionConfig config) {
        try {
            // Binds the static constructor join point, built in the class initializer, to this
            // instance and config; whether and when the init body runs is left to
            // aroundInitService.
            JoinPoint joinPoint = Factory.makeJP(tjp, this, this, config);
            // Runs the initialization body through the service aspect
            ZHAspect.aspectOf().aroundInitService(
                    new EmotionServiceImpl$AjcClosure1(new Object[]{this, config, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("EmotionServiceImpl.java", EmotionServiceImpl.class);
        tjp = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.message.EmotionServiceImpl", "com.meltara.zh.sdk.frame.EmotionConfig", "config", ""), 30);
    }

    /**
     * Builds a regex that matches any code, with each letter matched in either case: the codes
     * "[Ok]" and ":)" become \[[Oo][kK]\]|:\). Empty entries are skipped with a debug log.
     */
    private void initSmileyPattern() {
        StringBuilder buffer = new StringBuilder();
        for (String emotion : this.mSmileyCodeArray) {
            if (TextUtils.isEmpty(emotion)) {
                ZLog.D("initSmileyPattern empty");
            } else {
                String escaped = emotion.replace("\\", "\\\\").replace("|", "\\|");
                int length = escaped.length();
                for (int i = 0; i < length; i++) {
                    char ch = escaped.charAt(i);
                    // Letters match in either case
                    if ('a' <= ch && ch <= 'z') {
                        buffer.append('[');
                        buffer.append(ch);
                        buffer.append((char) (ch - 'a' + 'A'));
                        buffer.append(']');
                    } else if ('A' <= ch && ch <= 'Z') {
                        buffer.append('[');
                        buffer.append(ch);
                        buffer.append((char) (ch - 'A' + 'a'));
                        buffer.append(']');
                    } else {
                        // Brackets and dots are escaped here because the letter classes above add
                        // their own unescaped brackets, which the later whole-string replace must
                        // not touch.
                        if (ch == '[' || ch == ']' || ch == '.') {
                            buffer.append('\\');
                        }
                        buffer.append(ch);
                    }
                }
                buffer.append('|');
            }
        }
        // Drops the trailing separator left after the last code.
        if (buffer.length() > 0) {
            int index = buffer.length() - 1;
            buffer.deleteCharAt(index);
        }
        // Escapes the remaining regex metacharacters across the whole built string; none of these
        // characters appear in the added letter classes, so doing it last leaves those classes
        // intact.
        this.mSmileyRegExpress = buffer.toString().replace(")", "\\)").replace("(", "\\(").replace("^", "\\^").replace("$", "\\$").replace("*", "\\*").replace("?", "\\?").replace("{", "\\{").replace("}", "\\}").replace("+", "\\+");
    }

    /**
     * Returns the index of the first entry equal to key, or -1. The check is case-sensitive, so a
     * pattern match such as "[ok]" counts only if that exact spelling is listed.
     */
    private int findInCodeArray(String key) {
        int find = 0;
        for (String arrayItem : this.mSmileyCodeArray) {
            if (arrayItem.equals(key)) {
                return find;
            }
            find++;
        }
        return -1;
    }

    @Override
    public ZHResult<CharSequence> getTokenChar(CharSequence chars) {
        if (TextUtils.isEmpty(chars)) {
            return new ZHResult<>(210001, "参数为空");
        }
        // This is null only when init did not run with a config, in which case the input is
        // returned as is.
        if (this.mSmileyRegExpress == null) {
            return new ZHResult<>(chars);
        }
        StringBuilder sb = new StringBuilder();
        // The pattern is compiled again on each call.
        Matcher matcher = Pattern.compile(this.mSmileyRegExpress).matcher(chars);
        int begin = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // A match that is not in the list is not cut out; begin stays where it is, so that
            // text is copied along with the next gap. For example, "hi[Ok]!" gives "hi[表情]!".
            if (findInCodeArray(chars.subSequence(start, end).toString()) != -1) {
                sb.append(chars.subSequence(begin, start));
                sb.append("[表情]");
                begin = end;
            }
        }
        if (begin < chars.length()) {
            sb.append(chars.subSequence(begin, chars.length()));
        }
        if (TextUtils.isEmpty(sb)) {
            return new ZHResult<>(210002, "解析异常为空");
        }
        return new ZHResult<>(sb);
    }

    static final void init$_aroundBody0(EmotionServiceImpl emotionServiceImpl, EmotionConfig config, JoinPoint joinPoint) {
        if (config == null) {
            Log.e(TAG, "emotionService init config null");
            return;
        }
        // The array must be loaded before initSmileyPattern runs, because that method iterates it.
        emotionServiceImpl.mSmileyCodeArray = ZHClientBlack.getAppContext().getResources().getStringArray(config.emotionStrArrayId);
        emotionServiceImpl.initSmileyPattern();
        Log.e(TAG, "emotionService init suc");
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, and T is inferred as RuntimeException at the call
        // site, so checked throwables leave the constructor unwrapped.
        throw (T) thrown;
    }
}
