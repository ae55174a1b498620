/*
 * String helpers for display text: an approximate width count, <br> to newline conversion, and
 * truncation with an ellipsis.
 */
package cn.com.fentara.android.common.utils;

public class StringUtils {
    
    /**
     * 计算字符串长度(中文算1个字，英文算半个字)
     * @param str
     * @return 字符串长度
     */
    public static int lengthOfQuanJiao(String str) {
        int iLength = 0;
        if (str != null) {
            StringBuffer stringBuffer = new StringBuffer(str);
            float length = 0.0f;
            int j = stringBuffer.length();
            // A character whose encoding in the platform default charset takes more than one byte
            // counts 1, others 0.5; e.g. "ab中" gives 0.5 + 0.5 + 1 = 2, and "a" rounds 0.5 up to
            // 1.
            for (int i = 0; i < j; i++) {
                String strTemp = stringBuffer.substring(i, i + 1);
                try {
                    strTemp = new String(strTemp.getBytes("utf8 "));
                } catch (Exception e) {
                }
                if (strTemp.getBytes().length > 1) {
                    length += 1;
                } else {
                    length += 0.5f;
                }
            }
            iLength = Math.round(length);
        }
        return iLength;
    }
    
    /**
     * 替换掉字符串中的<br>换行
     */
    public static String replaceBr(String str) {
        String strBr = "";
        
        if (str != null && !"".equals(str)) {
            // Case-insensitive, so <BR> also matches; full-width commas become ASCII commas. Null
            // or empty input gives an empty string.
            strBr = str.replaceAll("(?i)<br>", "\n").replace("，", ",");
        }
        return strBr;
    }
    
    /**
     * 字符串截取
     */
    public static String subString(String str, int len, int glue) {
        String strSub = "";
        
        if (str != null && !"".equals(str)) {
            // Keeps len - glue characters plus "...", e.g. "abcdef" with len 5 and glue 2 gives
            // "abc..."; a string exactly len long is cut too.
            if (str.length() >= len) {
                strSub = str.substring(0, len - glue) + "...";
            } else {
                strSub = str;
            }
        }
        
        return strSub;
    }
    
}
