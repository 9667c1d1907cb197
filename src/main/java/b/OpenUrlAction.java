/*
 * Hands the URL to the platform, waits two seconds and then quits the application. It quits even
 * when the request throws ConnectionNotFoundException.
 */
package b;

import javax.microedition.io.ConnectionNotFoundException;

public final class OpenUrlAction implements Action {
   private final String url;

   OpenUrlAction(ScreenManager screen, String url) {
      this.url = url;
   }

   public final void execute() {
      try {
         ViTalk.instance.platformRequest(this.url);
      } catch (ConnectionNotFoundException e) {
         ;
      }

      try {
         Thread.sleep(2000L);
      } catch (InterruptedException e) {
         ;
      }

      ViTalk.quit();
   }
}
