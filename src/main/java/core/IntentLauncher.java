/*
 * updateScroll removes the "INT" store through AppSettings and is called by WebClient on first
 * start; it registers as index 1 and both reset hooks are empty.
 */
package core;

import browser.platform.PlatformSupport;
import files.application.app.AppSettings;

/**
 * Deletes the "INT" store on startup
 */

public final class IntentLauncher extends PlatformSupport {
		
	static {b.Static.regClass(1); cinitclone();}

	public static void updateScroll() {
		AppSettings.deleteStore("INT");
	}
	
	public static void cinitclone() {
   }

	public static void clears() {
   }

}
