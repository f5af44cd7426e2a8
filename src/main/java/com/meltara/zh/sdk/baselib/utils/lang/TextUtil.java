package com.meltara.zh.sdk.baselib.utils.lang;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * 文本工具
 */
public class TextUtil {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Marks every web address in the text as a link. The text itself is unchanged, so toString()
     * gives it back as it was; null gives "".
     *
     * @param text      消息文本
     * @param underline 链接是否加下划线
     * @param linkColor 链接颜色，0 表示使用默认颜色
     * @param msgId     链接所属的消息（生成的文本与它无关）
     */
    public static CharSequence getTextUrlSpan(String text, boolean underline, int linkColor, String msgId) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new MsgUrlSpan(matcher.group(), underline, linkColor),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * A link drawn with the requested color and underline.
     */
    private static class MsgUrlSpan extends URLSpan {
        private final boolean underline;
        private final int linkColor;

        MsgUrlSpan(String url, boolean underline, int linkColor) {
            super(url);
            this.underline = underline;
            this.linkColor = linkColor;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (linkColor != 0) {
                ds.setColor(linkColor);
            }
            ds.setUnderlineText(underline);
        }
    }
}
