/*
 * Static helpers that turn plain strings into styled text for Android views, and that parse or
 * format numeric and display strings. Each span builder copies the input into a new
 * SpannableStringBuilder, attaches bold, color, relative-size or underline spans over index ranges
 * [start, end), and returns it as a CharSequence ready for TextView.setText. No builder keeps
 * state between calls. The other helpers convert HTML fragments, mask an 11-character mobile
 * number and stack characters vertically. They also move between comma-grouped amount strings and
 * Double values, with StringToCurrency producing the display form and StringToDouble parsing it
 * back.
 */
package com.priberen.xintoumama.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.text.DecimalFormat;

public class TextUtil {

    /**
     * 将string转换类型为粗体类型的SpannableStringBuilder
     * @param s <p>需要转换的String类型</p>
     * @param start <p>粗体的起始角标</p>
     * @param end <p>粗体的结束角标</p>
     * @return 将string转换类型为粗体类型的SpannableStringBuilder
     */
    public static CharSequence getBoldString(String s, int start, int end)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // Indices are character offsets with an exclusive end, so start must not exceed end and
        // end must not exceed s.length(), or setSpan throws. SPAN_EXCLUSIVE_INCLUSIVE means text
        // later inserted at end joins the bold run, while text inserted at start does not. Every
        // span in this class uses this flag except the underline.
        sSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为粗体/相对尺寸类型的SpannableStringBuilder
     * @param s <p>需要转换的String类型</p>
     * @param start <p>粗体的起始角标</p>
     * @param end <p>粗体的结束角标</p>
     * @param Proportion 整段文字的相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为粗体/相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getBoldAndSizeString(String s, int start, int end,float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        sSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The size span covers the whole string, from 0 to s.length(), whatever start and end are,
        // so only the bold part is limited to the range. For example, a Proportion of 1.5 scales
        // every character to 150% of the view's text size.
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为红色类型的SpannableStringBuilder
     * @param s <p>需要转换的String类型</p>
     * @param start <p>红色的起始角标</p>
     * @param end <p>红色的结束角标</p>
     * @return 将string转换类型为红色类型的SpannableStringBuilder
     */
    public static CharSequence getRedString(String s, int start, int end)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // The fixed hex literal is parsed on every call. The same literal appears in
        // getRed_BoldString, getRelativeSizeandRedS and getRedHtmlText, so changing this highlight
        // color means editing all four places.
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#BE1423")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为粗体红色类型的SpannableStringBuilder
     * @param s 需要转换的String类型
     * @param start 粗体的起始角标
     * @param end 粗体的结束角标
     * @return 将string转换类型为粗体红色类型的SpannableStringBuilder
     */
    public static CharSequence getRed_BoldString(String s, int start, int end)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#BE1423")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Color and bold share exactly the same range, so the two spans always start and end
        // together.
        sSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为特定颜色类型的SpannableStringBuilder
     * @param color 改变成某种颜色的颜色值
     * @param s 需要转换的String类型
     * @param start 字体颜色改变的起始角标
     * @param end 字体颜色改变的结束角标
     * @return 将string转换类型为特定颜色类型的SpannableStringBuilder
     */
    public static CharSequence getColorString(int color, String s, int start, int end)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // The int is used directly as an ARGB color, so a resource id passed here would be read as
        // a color value.
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为特定颜色类型的SpannableStringBuilder
     * @param color <p>改变成某种颜色的颜色值，格式为“#XXXXXX”</p>
     * @param s <p>需要转换的String类型</p>
     * @param start <p>字体颜色改变的起始角标</p>
     * @param end <p>字体颜色改变的结束角标</p>
     * @return 将string转换类型为特定颜色类型的SpannableStringBuilder
     */
    public static CharSequence getColorString(String color, String s, int start, int end)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading '#', and that exception reaches the caller.
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder
     * @param color 改变成某种颜色的颜色值
     * @param s 需要转换的String类型
     * @param start 字体颜色改变的起始角标
     * @param end 字体颜色改变的结束角标
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getColorandSizeString(int color, String s, int start, int end, float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Unlike getBoldAndSizeString, the size change is limited to [start, end), so the rest of
        // the string keeps the view's size.
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder
     * @param color <p>改变成某种颜色的颜色值，格式为“#XXXXXX”</p>
     * @param s <p>需要转换的String类型</p>
     * @param start <p>字体颜色改变的起始角标</p>
     * @param end <p>字体颜色改变的结束角标</p>
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getColorandSizeString(String color, String s, int start, int end, float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder,只针对两段文字
     * @param color 改变成某种颜色的颜色值
     * @param s 需要转换的String类型
     * @param start1 第一段相对大小改变的起始角标
     * @param end1 第一段相对大小改变的结束角标
     * @param start2 第二段相对大小改变的起始角标
     * @param end2 第二段相对大小改变的结束角标
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为特定颜色/相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getTwoColorandSizeString(String color, String s, int start1, int end1, int start2, int end2, float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // Separate span objects are created for each range because one span object can be attached
        // only once. Setting it again would move it instead of adding a second range.
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为两种相对尺寸类型的SpannableStringBuilder
     * @param s 需要转换的String类型
     * @param start1 第一段相对大小改变的起始角标
     * @param end1 第一段相对大小改变的结束角标
     * @param Proportion1  第一段相对大小，大于1则放大，0-1之间则缩小
     * @param start2 第二段相对大小改变的起始角标
     * @param end2 第二段相对大小改变的结束角标
     * @param Proportion2  第二段相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为两种相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getTwoSizeString(String s, int start1, int end1, float Proportion1, int start2, int end2, float Proportion2)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // The two ranges may overlap. Where they do, both RelativeSizeSpans apply and their
        // factors multiply, so 2.0 and 0.5 together give normal size.
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion1), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion2), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为多种颜色/相对尺寸类型的SpannableStringBuilder
     * @param color 改变成某种颜色的颜色值
     * @param s 需要转换的String类型
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @param start 各段字体颜色改变的起始、结束角标，成对依次排列
     * @return 将string转换类型为多种颜色/相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getMoreColorandSizeString(String color, String s, float Proportion, int... start)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // Integer division pairs the varargs as (start, end). With start = {0, 2, 5, 7, 9}, num is
        // 2, which gives ranges [0,2) and [5,7), and the unpaired 9 is ignored. With no arguments,
        // num is 0 and the result is an unstyled copy.
        int num = start.length/2;
        for (int i=0;i<num;i++)
        {
            // Color.parseColor runs once per pair, and each range gets a fresh pair of spans,
            // because a span object can be attached only once.
            sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start[i * 2], start[i * 2 + 1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start[i * 2], start[i * 2 + 1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为相对尺寸类型的SpannableStringBuilder
     * @param s 需要转换的String类型
     * @param start 相对大小改变的起始角标
     * @param end 相对大小改变的结束角标
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为相对尺寸类型的SpannableStringBuilder
     */
    public static CharSequence getRelativeSize(String s, int start, int end,float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // This is the size-only builder. getRelativeSizeandRedS adds the fixed color over the same
        // range.
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 将string转换类型为相对尺寸/红色类型的SpannableStringBuilder
     * @param s 需要转换的String类型
     * @param start 相对大小/字体颜色改变的起始角标
     * @param end 相对大小/字体颜色改变的结束角标
     * @param Proportion 相对大小，大于1则放大，0-1之间则缩小
     * @return 将string转换类型为相对尺寸/红色类型的SpannableStringBuilder
     */
    public static CharSequence getRelativeSizeandRedS(String s, int start, int end,float Proportion)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        sSpannableStringBuilder.setSpan(new RelativeSizeSpan(Proportion), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#BE1423")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * Null becomes an empty string, so Html.fromHtml always receives a non-null argument and
     * returns empty styled text in that case.
     */
    public static Spanned getHtmlText(String content) {
        if(content ==null){
            content= "";
        }
        return Html.fromHtml(content);
    }

    /**
     * 带有颜色的HTML标签文字
     */
    public static String getRedHtmlText(String content) {

        // The content is inserted without escaping, so any tags in it are parsed together with the
        // font tag. A null content becomes the text "null" through string concatenation. The
        // result is meant to go through getHtmlText or Html.fromHtml.
        return "<font color='#BE1423'>"+content+"</font>";
    }



    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as non-empty here. StringToDouble checks trim() separately
        // to cover that case.
        return str == null || str.length() == 0;
    }

    /**
     * 添加下划线，color不为0时同时改变字体颜色
     * @return 添加下划线的SpannableStringBuilder
     */
    public static CharSequence getUnderlinespan(String s, int start, int end,int color)
    {
        SpannableStringBuilder sSpannableStringBuilder = new SpannableStringBuilder(s);
        // The underline uses SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either edge of the
        // range is underlined as well.
        sSpannableStringBuilder.setSpan(new UnderlineSpan(),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Zero is the skip marker, so fully transparent black (0x00000000) cannot be requested as
        // the text color.
        if(color != 0)
            sSpannableStringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sSpannableStringBuilder;
    }

    /**
     * 判断是否是正确的金额格式
     */
    public static boolean isDouble(String amount) {
        boolean result;
        try {
            // Only whether parsing succeeds matters. Anything Double.parseDouble accepts passes,
            // including "1e3", "NaN" and values with surrounding whitespace, while comma-grouped
            // amounts such as "1,000" fail.
            Double.parseDouble(amount);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    /**
     * 获取TextView的文本高度
     */
    public static int getTextH(Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // top is negative, above the baseline, and bottom is positive, so their difference is the
        // full line extent for the Paint's current size and typeface. For example, a top of -30
        // and a bottom of 8 give 38 pixels.
        return fontMetricsInt.bottom - fontMetricsInt.top;
    }


    /**
     * 用****覆盖11位手机号的中间四位
     */
    public static String getProtectedMobile(String str) {
        if (str != null) {
            // Only strings of exactly 11 characters are masked, keeping the first three and the
            // last four, so "12345678901" becomes "123****8901". Strings of any other length, and
            // null, are returned unchanged.
            if (str.length() == 11) {
                return str.substring(0, 3) + "****" + str.substring(7, 11);
            } else {
                return str;
            }
        }
        return str;
    }



    public static  String getSingleLineString(String str){
        String result ="";
        if (isEmpty(str))
            return result;
        // Each character except the last gets a trailing newline, so the text renders one
        // character per line: "abc" becomes "a\nb\nc". Null or empty input returns "".
        for (int i = 0, length = str.length(); i < length; ++i) {
            if (i < length - 1) {
                result += (str.substring(i, i + 1) + "\n");
            }else{
                result += str.substring(i, i + 1);
            }
        }
        return result;
    }


    public static  String replaceBr(String str){
        String result =str;
        if (!isEmpty(str)){
            // A trailing "<br />" is dropped first so the result does not end in a newline. Both
            // "a<br />b<br />" and "a<br />b" become "a\nb". Only the exact form "<br />" with one
            // space is matched, so "<br>" or "<br/>" pass through unchanged.
            if (str.endsWith("<br />")){
                result = str.substring(0, str.length() - 6).replaceAll("<br />", "\n");
            }else {
                result = str.replaceAll("<br />", "\n");
            }
        }
        return result;
    }


    /**
     * 对string的数字类型进行转换,拥有value去','的逻辑
     *
     * @param st 需要转换的String类型
     * @return Double 转换为Double类型，默认为0
     */
    public static Double StringToDouble(String st) {
        Double d = 0d;
        // Null, empty and whitespace-only input skip parsing and yield 0.0.
        if (st!=null&&st.length()!=0 && st.trim().length() != 0) {
            // String.replace removes every comma in one pass, so the loop body runs once:
            // "1,234.5" becomes "1234.5".
            while (st.lastIndexOf(",") != -1) {// 去掉千位分隔符','
                st = st.replace(",", "");
            }
            // A leading decimal point gets a zero prefix, so ".5" becomes "0.5" before parsing.
            if (st.indexOf(".") == 0) {
                st="0"+st;
            }
            try {
                d = Double.parseDouble(st);
            } catch (Exception e) {
                Log.e("Constants",
                        "Constants类StringToDouble()方法sting类型转换成Double类型出错!");
            }
        }
        return  d;
    }


    /**
     * 将string类型通过Double转换成以千位符号隔开的金额格式,不足2位小数的在末尾补"0"
     *
     * @param st
     *            需要转换的string类型
     * @return String 返回为string类型，转换失败时返回去掉','后的原值
     */
    public static String StringToCurrency(String st) {
        if (isEmpty(st))
            return "";
        // Existing grouping is stripped first, so already formatted input such as "1,234.5" can be
        // formatted again.
        while (st.lastIndexOf(",") != -1) {// 去掉千位分隔符','
            st = st.replace(",", "");
        }

        try {
            Double d = Double.parseDouble(st);
            // The pattern groups digits in thousands and keeps at most two decimals, dropping
            // trailing zeros: 1234.5 formats as "1,234.5" and 1234 as "1,234". Extra decimals are
            // rounded with DecimalFormat's default half-even mode.
            String curString = new DecimalFormat("###,###,###.##") // 标准的金额表示
                    .format(d);
            // This step pads to exactly two decimals. A result with no point becomes "1,234.00",
            // and one with a single digit after the point becomes "1,234.50".
            if (curString.indexOf(".") == -1) {
                curString = curString + ".00";
            } else if ((curString.length() - 1 - curString.indexOf(".")) == 1) {
                curString = curString + "0";
            }
            return curString;
        } catch (Exception ex) {
            ex.printStackTrace();
            return st;
        }
    }

}
