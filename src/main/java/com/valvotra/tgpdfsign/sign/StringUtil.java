/*
 * Static string helpers used by the signing code, mainly isNull, which treats null, blank and the
 * word "null" alike as missing.
 */
package com.valvotra.tgpdfsign.sign;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * java 字符串操作工具类.
 * 
 */
public final class StringUtil
{

    private StringUtil()
    {

    }

    /**
     * 判断给定的字符串是否为空.
     * 
     * @param str
     *            需判断的字符串
     * @return 如果字符串为空或者为"null"（忽略大小写）时返回true，否则返回false
     */
    public static boolean isNull(String str)
    {
        // A string is missing when it is null, empty or only whitespace. If not, the exact text
        // "null" in any case also counts, but " null " with spaces does not, because that check is
        // untrimmed.
        boolean result = null == str || str.trim().length() <= 0;
        if (!result)
        {
            result = isEqualIgnoreCase(str, "null");
        }
        return result;
    }

    /**
     * 忽略大小写比较两个字符串是否相等.
     * 
     * @param str1 要比较的字符串1
     * @param str2 要比较的字符串2
     * @return 如果两个字符串忽略大小写后相等被返回true，否则返回false
     */
    public static boolean isEqualIgnoreCase(String str1, String str2)
    {
        boolean result = false;
        // Either argument being null gives false, even when both are null.
        if (null == str1 || null == str2)
        {
            return result;
        }
        String strCmp1 = str1.toLowerCase();
        String strCmp2 = str2.toLowerCase();
        if (strCmp1.equals(strCmp2))
        {
            result = true;
        }
        return result;
    }

    /**
     * 比较两个字符串是否相等.
     */
    public static boolean isEqual(String str1, String str2)
    {
        boolean result = false;
        // Null on either side gives false, unlike String.equals on two null references.
        if (null == str1 || null == str2)
        {
            return result;
        }
        if (str1.equals(str2))
        {
            result = true;
        }
        return result;
    }
    /**
     * 去除字符串中的空格、回车、换行符、制表符.
     */
    public static String clearBlank(String str){
		String result = null;
		// Input that isNull rejects, including the text "null", returns null rather than an empty
		// string.
		if (isNull(str))
		{
			return result;
		}
		// The \s* alternative matches every whitespace run, so, for example, "a b\tc\r\n" becomes
		// "abc".
		Pattern pattern = Pattern.compile("\\s*|\r|\n");
		Matcher matcher = pattern.matcher(str);
		result = matcher.replaceAll("");
    	return result;
   }
}
