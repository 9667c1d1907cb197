/*
 * Translates key codes from keyboard devices into keypad characters. detectDeviceVariant picks a
 * column from the platform string. mapKeyToDigit looks up the key's lower-cased name in keyTable
 * row 0 for that column and returns the character at the same position in row 1.
 */
package core;

import cn.uc.application.input.AppContext;
import files.application.app.WebClient;

/**
 * Maps key names of QWERTY devices to keypad digit codes
 */

public final class KeypadMapper extends AppContext {
	
	/**
	 * After cinitclone this is -1, which means no mapping; detectDeviceVariant only sets 0 or 3
	 * and leaves it unchanged for unmatched platforms.
	 */
	private static int keypadVariant;
	private static String[][] keyTable;
	
	static {b.Static.regClass(0); cinitclone();}
	
	/**
	 * Matching is case-sensitive against lower-case patterns, so an upper-case platform string
	 * matches nothing.
	 */
	public static void detectDeviceVariant(String platform) {
		if ( 	platform.indexOf("e61") >= 0 ||
				platform.indexOf("e62") >= 0 ||
				platform.indexOf("e63") >= 0 ||
				platform.indexOf("e71") >= 0 ||
				platform.indexOf("e72") >= 0 ||
				platform.startsWith("nokia9300/") ||
				platform.startsWith("nokia9300i/") ||
				platform.startsWith("nokia9500/") ||
				platform.startsWith("nokiac3-00/") ) { keypadVariant = 0; }
		else if ( 	platform.startsWith("sonyericssonp1") ||
					platform.startsWith("sonyericssonm600") || 
					platform.startsWith("sonyericssonm608c")   ) { keypadVariant = 3; }
	}
	
	public KeypadMapper(WebClient client) {
		super(client);
	}
	
	public final int mapKeyToDigit(int virtualCode) {
		
		int index, digitCode = virtualCode;
		
		if (keypadVariant < 0) { return virtualCode; }
		
		try {
			String name = null;
			try { name = getKeyName(virtualCode).toLowerCase(); } 
			catch (IllegalArgumentException e) {}
			if (name != null) {			
				if (name.equals("space")) { name = " "; }
				// Example for variant 3: "space" becomes " ", which is found at index 18 of the
				// name row, and index 18 of the digit row is "0", so '0' is returned.
				if ((index = keyTable[0][keypadVariant].indexOf(name)) >= 0) {
					String digit = keyTable[1][keypadVariant].substring(index, index + 1);
					if (digit.equals("0")) { return '0'; }
					if (digit.equals("1")) { return '1'; } 
					if (digit.equals("2")) { return '2'; }
					if (digit.equals("3")) { return '3'; }
					if (digit.equals("4")) { return '4'; }
					if (digit.equals("5")) { return '5'; }
					if (digit.equals("6")) { return '6'; }
					if (digit.equals("7")) { return '7'; }
					if (digit.equals("8")) { return '8'; }
					if (digit.equals("9")) { return '9'; }
					if (digit.equals("*")) { return '*'; } 
					if (digit.equals("#")) { digitCode = '#'; }
					return digitCode;
				}
			}
			// Reached only when no table hit returned; for variant 3, codes 2 and 5 still yield
			// '*' and '#'.
			if (keypadVariant == 3) {
				if (virtualCode == 2) { digitCode = '*'; }
				else if (virtualCode == 5) { digitCode = '#'; }
			}
		} catch (Exception unsolved) {}
        return digitCode;
	}

	public static void cinitclone() {
		keypadVariant = -1;
		keyTable = new String[][] { 
					{
						"rtyfghvbnmuj",
				 		"qwertyuiopjh",
				 		"ertyuidfghjkcvbnm ",
				 		"ertyuidfghjkcxvbnm \uFFFD\uFFFC",
				 		"ertdfgxcv+zb"				
				 	}, 	
				 	{
				 		"1234567890*#",
				 		"1234567890*#",
				 		"112233445566778890",
				 		"1122334455667788990*#",
				 		"1234567890*#"
				 	} 
				 };
	}
	
	public static void clears() {
		keypadVariant = 0;
		keyTable = null;
   	}

}
