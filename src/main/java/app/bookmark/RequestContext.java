/*
 * Carries per-request values in public fields that callers read and write directly; only the
 * two-argument constructor and setHandlers assign anything, while the other setters, handleCodes,
 * the mode methods and reset have empty bodies and isValid returns true.
 */
package app.bookmark;

import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import app.html.Page;
import browser.platform.MenuItem;

public class RequestContext {
   public MenuItem handler = null;
   public MenuItem fallbackHandler = null;
   public Menu request = null;
   public AppContext response = null;
   public CardWindow listener = null;
   public String url = null;
   public short status = -1;
   public MenuItem sourceHandler = null;
   public MenuItem targetHandler = null;
   public Page result = null;
   public int retryCount = -1;
   public int timeout = -1;

   public RequestContext() {
   }

   /**
    * Sets only response and listener; every other field keeps its initial value, -1 for the
    * numbers and null otherwise.
    */
   public RequestContext(AppContext response, CardWindow listener) {
      this.response = response;
      this.listener = listener;
   }

   public void setResult(Page result) {
   }

   public void setHandler(MenuItem handler) {
   }

   public void handleCodes(int code, int[] codes) {
   }

   public void setMode(byte mode) {
   }

   public void applyMode(byte mode, Object data) {
   }

   /**
    * Writes sourceHandler and targetHandler; handler and fallbackHandler are left as they are.
    */
   public void setHandlers(MenuItem handler, MenuItem fallback) {
      this.sourceHandler = handler;
      this.targetHandler = fallback;
   }

   public boolean isValid() {
      return true;
   }

   public void reset() {
   }

}
