package b.cn.uc.engine.loader;

import app.cookie.BufferConfig;
import app.html.Page;
import browser.platform.DevicePlatform;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;

import java.util.Vector;

/**
 * The page buffers of the browser's windows, run as background jobs (BackgroundJob 0, 1, 2, 8;
 * DelayedTask 0): the cards a window keeps (at most BufferConfig.maxBufferCount a window), a page
 * loaded again from its address, and the load limits and statistics.
 */
public final class PageLoader {

   /** Job 2: page is loaded again from its address into the page window. */
   public static void loadPage(Page page) {
      AppContext context = AppContext.getInstance();
      String url = page == null ? null : page.url;
      // Nothing happens without a context, a page or an address, or for the browser's own "ext:"
      // pages, which have no address to load.
      if (context != null && url != null && !url.startsWith("ext:")) {
         context.loadUrl(url);
      }
   }

   /** Job 8: each window keeps at most maxBufferCount cards, the oldest are dropped. */
   public static void trimBuffers() {
      keepCards(BufferConfig.maxBufferCount);
   }

   /** Job 0: memory is short: each window keeps only the card it shows. */
   public static void flushBuffers() {
      keepCards(1);
   }

   /** Job 1: the load statistics start again (the settings were reset). */
   public static void resetBuffers() {
      BufferConfig.pendingCount = 0;
      // A missing statistics array is skipped; the counters are zeroed and the array itself is
      // kept.
      for (int i = 0; BufferConfig.statsGroups != null && i < BufferConfig.statsGroups.length; i++) {
         BufferConfig.statsGroups[i] = 0;
      }
   }

   private static void keepCards(int count) {
      AppContext context = AppContext.getInstance();
      Vector windows = context == null ? null : context.windowStack;
      for (int i = 0; windows != null && i < windows.size(); i++) {
         Vector cards = ((CardWindow) windows.elementAt(i)).cards;
         // At least one card always stays, even for a count of 0 or less; index 0 is the oldest,
         // so 5 cards and a count of 3 drop the first two.
         while (cards.size() > Math.max(count, 1)) {
            cards.removeElementAt(0);
         }
      }
      DevicePlatform.collectGarbage();
   }

   /** DelayedTask 0: the limits a load may keep go back to those of the device's memory. */
   public void applyDefaults() {
      BufferConfig.maxBufferSize = 81920;
      BufferConfig.maxBufferCount = 80;
   }
}
