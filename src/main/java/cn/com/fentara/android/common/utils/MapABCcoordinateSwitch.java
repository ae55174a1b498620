/*
 * Decodes an encoded string into text: the last four characters choose one row of a 256-row key
 * table, and each earlier character is shifted down by that row's offset and per-position key,
 * then read as UTF-8 bytes.
 */
package cn.com.fentara.android.common.utils;

import java.io.UnsupportedEncodingException;

public class MapABCcoordinateSwitch {
	// 解码密钥表（占位，需填入实际密钥）：每组首位决定偏移量，其余为逐字符减量
	private static int keysArray[][] = new int[256][13];

	/**
	 * 解码MapABC加密的坐标字符串
	 */
	public static String getDecodeCoordinate(String decrpytStr) {
		// 后4个为尾巴
		String weiba = decrpytStr.substring(decrpytStr.length() - 4);
		// Input must have at least four characters, or substring throws.
		int val[] = new int[4];
		for (int i = 0; i < weiba.length(); i++) {
			val[i] = weiba.charAt(i);
		}
		// 尾巴每个字符的低2位拼成密钥表下标
		int ko = 0;
		// Only the low two bits of each tail character count, e.g. codes 65,66,67,68 give 1|8|48|0
		// = 57, always within 0 to 255.
		ko |= val[0] & 3;
		ko |= (val[1] & 3) << 2;
		ko |= (val[2] & 3) << 4;
		ko |= (val[3] & 3) << 6;
		int[] keys = keysArray[ko];
		decrpytStr = decrpytStr.substring(0, decrpytStr.length() - 4);
		// Each row has 13 entries, so the body may be at most 12 characters before keys[i + 1]
		// runs past the row.
		int v[] = new int[decrpytStr.length()];
		for (int i = 0; i < decrpytStr.length(); i++) {
			v[i] = decrpytStr.charAt(i);
		}
		int decodeLen = 0; // 0 - 23,1 - 53
		// Any first entry other than 0 or 1 leaves the offset at 0.
		switch (keys[0]) {
		case 0:
			decodeLen = 23;
			break;

		case 1:
			decodeLen = 53;
			break;
		}
		byte[] barray = new byte[decrpytStr.length()];
		for (int i = 0; i < decrpytStr.length(); i++) {
			// The cast keeps only the low eight bits of the difference.
			barray[i] = (byte) (decrpytStr.charAt(i) - decodeLen - keys[i + 1]);
		}
		String rs = null;
		try {
			// If UTF-8 is unsupported, the method returns null.
			rs = new String(barray, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 return rs;
	}

	public static void main(String[] args) {
	    // The decoded result is discarded.
	    MapABCcoordinateSwitch.getDecodeCoordinate("MLGRPTQSJLHHH");
	}
}
