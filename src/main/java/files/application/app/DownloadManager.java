package files.application.app;

import b.Static;
import app.bookmark.RequestContext;
import app.cookie.BufferConfig;
import app.cookie.CachedHttpConnection;
import app.cookie.CookieManager;
import app.html.FormUtil;
import app.html.HtmlTagHandler;
import app.html.LayoutBox;
import app.html.Page;
import app.html.PageSession;
import app.html.WmlRenderer;
import browser.cn.uc.dom.request.RequestManager;
import browser.platform.FileHandle;
import browser.platform.MenuItem;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * The downloads: a file the page loader can't show (PageSession hands it over by its content
 * type) is fetched over HTTP into the download folder through the file API, and listed with its
 * state. A download that stopped (failed, or stopped by the user) resumes where its file ends
 * (Range request). The list's options (Menu mode -122): properties, resume, stop, delete, clear
 * the finished ones, stop all, rename, open, the download folder.
 *
 * Each download is a TaskItem: name the file name, text the address, hint the folder, extra the
 * referring page, label the content type, note why it failed, level the bytes saved, count the
 * size (-1 unknown), time its start, payload its row of the list ({text shown, name, flags,
 * task}, painted as a file row). state: -1 failed (or not started), 0 stopped by the user,
 * 1 downloading, 2 done, 3 waiting for its turn / connecting.
 *
 * A manager made for a form (FormUtil) only resolves the paths of its upload fields.
 */
public final class DownloadManager extends RequestContext {
   /** The folder files are picked from for upload (FileBrowser pick modes). */
   public static String uploadFolder;
   /** The download folder (FileBrowser kind 1). */
   public static String downloadFolder;
   private static Vector tasks;
   /** The manager showing the list, else null. */
   private static DownloadManager shown;
   /** A transfer thread (BackgroundJob 3) runs the waiting downloads. */
   private static boolean running;

   private Page form;
   private MenuItem renameCommand = null;
   private MenuItem cancelCommand = null;
   private Object[] pendingRename = null;

   static {
      Static.regClass(10);
      cinitclone();
   }

   /** The downloads list; opened in a new window (AppContext), it shows there. */
   public DownloadManager(AppContext context) {
      super(context, context.getWindow());
      // Only an empty window without a loader becomes the list; otherwise the manager has no
      // commands or menu.
      if (this.listener != null && this.listener.loader == null && this.listener.cards.isEmpty()) {
         this.handler = new MenuItem(StringTable.get(3), (short)-1);
         this.fallbackHandler = new MenuItem(StringTable.get(8), (short)-1);
         this.renameCommand = new MenuItem(StringTable.get(481), (short)-1);
         this.cancelCommand = new MenuItem(StringTable.get(146), (short)-1);
         // The action bytes are the setMode cases: 34 open, 10 resume, 11 stop, 32 rename, 13
         // delete, 14 clear finished, 1 properties, 20 folder, 101 close.
         this.request = new Menu(10, -122, context);
         this.request.addItem(StringTable.get(4), (byte)34, null);
         this.request.addItem(StringTable.get(204), (byte)10, null);
         this.request.addItem(StringTable.get(146), (byte)11, null);
         this.request.addItem(StringTable.get(481), (byte)32, null);
         this.request.addItem(StringTable.get(18), (byte)13, null);
         this.request.addItem(StringTable.get(19), (byte)14, null);
         this.request.addItem(StringTable.get(483), (byte)1, null);
         this.request.addItem(StringTable.get(373), (byte)20, null);
         this.request.addItem(StringTable.get(314), (byte)101, null);
         this.listener.leftMenu = this.request;
         this.setResult(null);
      }
   }

   /** The manager of a form's upload fields (FormUtil). */
   public DownloadManager(AppContext context, Page form) {
      super(context, null);
      this.form = form;
   }

   // ============================================================= starting a download

   /**
    * A response of this content type is a file to download, not a page (WML, HTML and images are
    * pages).
    */
   public static boolean isDownload(String type) {
      return TextUtil.notEmpty(type) && type.indexOf("wml") == -1 && type.indexOf("html") == -1
            && !type.startsWith("image/");
   }

   /** Queues url (linked from referer) into the download folder and starts the transfers. */
   public static void add(String url, String referer) {
      TaskItem task = new TaskItem();
      task.text = url;
      task.extra = referer;
      task.hint = folder();
      task.name = uniqueName(task.hint, fileName(url));
      task.count = -1;
      task.time = System.currentTimeMillis();
      // Queued as waiting (3); the transfer thread picks it up in list order.
      task.state = 3;
      tasks.addElement(task);
      // Without a context no tip is shown, but the download is still queued.
      AppContext context = AppContext.getInstance();
      if (context != null) {
         context.showTip(TextUtil.concat(StringTable.get(336), ": ", task.name));
      }
      if (shown != null) {
         shown.setResult(null);
      }
      (new BackgroundJob(3, new DownloadManager(context, null))).start();
   }

   /** The download folder; while none is chosen, the first root of the file system. */
   private static String folder() {
      String path = downloadFolder;
      // "/" is the value cinitclone sets and means no folder chosen yet.
      if (path == null || "/".equals(path)) {
         try {
            String[] roots = FileHandle.open(null, -1).listRoots();
            path = roots != null && roots.length > 0 ? TextUtil.concat("/", roots[0]) : "/";
         } catch (Exception e) {
            path = "/";
         }
      }
      // Paths are always built as folder + name, so the folder must end in '/'.
      return path.endsWith("/") ? path : TextUtil.concat(path, "/");
   }

   /** The last part of the address's path, without query; "download" when it has none. */
   private static String fileName(String url) {
      String path = new CodeUtil(url).path;
      path = path == null ? "" : path;
      int cut = path.indexOf('?');
      if (cut != -1) {
         path = path.substring(0, cut);
      }
      // With no '/', lastIndexOf gives -1 and the whole path is kept.
      path = path.substring(path.lastIndexOf('/') + 1);
      return path.length() == 0 ? "download" : path;
   }

   /** name, or name_1, name_2 ... before its extension, so no file of the folder or download is replaced. */
   private static String uniqueName(String folder, String name) {
      // dot > 0 keeps a leading dot in the base, so ".profile" becomes ".profile_1".
      int dot = name.lastIndexOf('.');
      String base = dot > 0 ? name.substring(0, dot) : name;
      String ext = dot > 0 ? name.substring(dot) : "";
      String candidate = name;
      // At most 99 renames: "a.txt" becomes "a_1.txt", "a_2.txt" ...; after "a_99.txt" that name
      // is returned even if taken.
      for (int i = 1; i < 100 && (exists(TextUtil.concat(folder, candidate)) || findTask(folder, candidate) != null); i++) {
         candidate = TextUtil.concat(base, "_", String.valueOf(i), ext);
      }
      return candidate;
   }

   private static boolean exists(String path) {
      FileHandle handle = null;
      try {
         return (handle = FileHandle.open(path, 1)).exists();
      } catch (Exception e) {
         return false;
      } finally {
         closeHandle(handle);
      }
   }

   private static TaskItem findTask(String folder, String name) {
      for (int i = 0; i < tasks.size(); i++) {
         TaskItem task = (TaskItem)tasks.elementAt(i);
         if (folder.equals(task.hint) && name.equals(task.name)) {
            return task;
         }
      }
      return null;
   }

   public static boolean hasTaskOfType(int state) {
      for (int i = 0; i < tasks.size(); i++) {
         if (((TaskItem)tasks.elementAt(i)).state == state) {
            return true;
         }
      }
      return false;
   }

   // ============================================================= transfers

   /** Job 3: runs the waiting downloads one after another, until none waits. */
   public final void resumeTransfers() {
      // running is read and set under the tasks lock, so at most one transfer thread runs the
      // queue; another job returns at once.
      synchronized (tasks) {
         if (running) {
            return;
         }
         running = true;
      }
      try {
         TaskItem task;
         while ((task = nextWaiting()) != null) {
            transfer(task);
            update(task);
         }
      } finally {
         synchronized (tasks) {
            running = false;
         }
      }
      // A download queued while the last one ended gets a thread of its own.
      if (nextWaiting() != null) {
         (new BackgroundJob(3, this)).start();
      }
   }

   /**
    * The first waiting task in list order runs first; a task stopped while waiting is no longer
    * picked.
    */
   private static TaskItem nextWaiting() {
      synchronized (tasks) {
         for (int i = 0; i < tasks.size(); i++) {
            TaskItem task = (TaskItem)tasks.elementAt(i);
            if (task.state == 3) {
               return task;
            }
         }
      }
      return null;
   }

   /**
    * Fetches the task's address into its file: what the file holds already is asked for no more
    * (Range); a server that answers with the whole file has it written from the start. The
    * transfer ends done when all the size the server gave (or all it sent, when it gave none) is
    * saved, stopped when the user stopped it, failed otherwise.
    */
   private static void transfer(TaskItem task) {
      FileHandle file = null;
      HttpConnection conn = null;
      InputStream in = null;
      OutputStream out = null;
      // A retry starts without the previous failure's note.
      task.note = null;
      try {
         // Mode 3 opens for reading and writing; a new file is created empty so its size reads 0
         // and nothing is resumed.
         file = FileHandle.open(TextUtil.concat(task.hint, task.name), 3);
         if (!file.exists()) {
            file.create();
         }
         long have = file.fileSize();
         String url = task.text;
         int code;
         // Redirects are followed with the same Range and referrer; each hop closes the previous
         // connection.
         for (int redirects = 0; ; redirects++) {
            conn = open(url, task.extra, have);
            code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            // After five redirects the last 3xx answer falls through and fails at the status check
            // below.
            if (code < 300 || code >= 400 || TextUtil.isEmpty(location) || redirects >= 5) {
               break;
            }
            url = CodeUtil.resolveUrl(url, location.trim());
            conn.close();
         }
         // A 416 to a Range request counts as done only when the file already holds the whole
         // known size (e.g. count 10000, have 10000); with an unknown size (-1) it fails at the
         // next check.
         if (code == 416 && have > 0 && task.count == have) {
            task.state = 2;
            return;
         }
         if (code != 200 && code != 206) {
            throw new IOException(TextUtil.concat("HTTP ", String.valueOf(code)));
         }
         // A 200 means the server ignored the Range, so the body is the whole file and is written
         // from byte 0; only a 206 continues after the bytes already held.
         long offset = code == 206 ? have : 0L;
         long length = conn.getLength();
         // The size is the whole file, not only this response: with 3000 bytes held and a 206 of
         // length 7000, count becomes 10000.
         task.count = length < 0 ? -1 : (int)(offset + length);
         task.label = conn.getType();
         // level starts at the resume offset, so the row shows all bytes saved, not just this
         // session's.
         task.level = (int)offset;
         task.state = 1;
         // The row shows the size and state before the first byte arrives.
         update(task);
         in = conn.openInputStream();
         out = file.openOutputStream(offset);
         byte[] buffer = new byte[4096];
         long lastUpdate = System.currentTimeMillis();
         int read;
         // The state is checked before every read, so a stop (state 0, set from the list) ends the
         // transfer within one buffer.
         while (task.state == 1 && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            task.level += read;
            // The row is repainted at most about once a second, not after every buffer.
            if (System.currentTimeMillis() - lastUpdate > 1000L) {
               update(task);
               lastUpdate = System.currentTimeMillis();
            }
         }
         out.flush();
         if (task.state == 1) {
            // A stream that ends short of a known size is a failure, and the part stays on disk so
            // a resume continues it with a Range.
            if (task.count >= 0 && task.level < task.count) {
               throw new IOException(StringTable.get(184));
            }
            task.state = 2;
         }
      } catch (Throwable t) {
         // A download the user stopped stays stopped even if the transfer then throws, and gets no
         // failure note.
         if (task.state != 0) {
            task.state = -1;
            task.note = t.getMessage() == null ? t.toString() : t.getMessage();
         }
      } finally {
         TextUtil.close(in);
         TextUtil.close(out);
         try {
            if (conn != null) {
               conn.close();
            }
         } catch (IOException e) {
         }
         closeHandle(file);
      }
   }

   /** A GET of url in direct mode as the page loader sends it, from byte from on when from > 0. */
   private static HttpConnection open(String url, String referer, long from) throws IOException {
      CodeUtil info = new CodeUtil(url);
      // Anything but http or https, or an address without host, is refused.
      if (!"http".equals(info.scheme) && !"https".equals(info.scheme) || TextUtil.isEmpty(info.host)) {
         throw new IOException(url);
      }
      // The request path is taken from the raw address after the host, query included; the
      // fragment is cut below.
      int start = url.indexOf("://") + 3;
      int slash = url.indexOf('/', start);
      String path = slash == -1 ? "/" : url.substring(slash);
      if (path.indexOf('#') != -1) {
         path = path.substring(0, path.indexOf('#'));
      }
      HttpConnection conn = CachedHttpConnection.open(TextUtil.concat(info.scheme, "://"), info.host, path, null, true);
      if (conn == null) {
         throw new IOException(url);
      }
      conn.setRequestMethod("GET");
      RequestManager manager = RequestManager.getInstance();
      conn.setRequestProperty("User-Agent", TextUtil.concat(manager.getAgentName(), "/", manager.getAgentVersion()));
      conn.setRequestProperty("Accept", "*/*");
      // Internal "ext:" pages are never sent as referrer.
      if (TextUtil.notEmpty(referer) && !referer.startsWith("ext:")) {
         conn.setRequestProperty("Referer", referer);
      }
      if (from > 0) {
         // E.g. 3000 bytes held sends "bytes=3000-", the rest of the file.
         conn.setRequestProperty("Range", TextUtil.concat("bytes=", String.valueOf(from), "-"));
      }
      if (AppSettings.allowCookies) {
         CookieManager.getInstance().applyCookies(info.host, info.path, conn);
      }
      return conn;
   }

   // ============================================================= the list

   /** Shows the list of downloads in this manager's window (again, after a change). */
   public final void setResult(Page unused) {
      Page page = Page.createDefault();
      page.setMode(1);
      page.setUrl("ext:dl");
      page.enableFlag(10);
      page.enableFlag(9);
      page.enableFlag(15);
      page.pageFlags |= 8;
      page.addCapability(2);
      page.initTreeDefault();
      page.refresh();
      page.setTitle(StringTable.get(336));
      int width = AppContext.screenWidth - (page.viewLeft << 1);
      int rowHeight = TextUtil.fontHeight(AppContext.defaultFont) + 4;
      page.pageType = 0;
      synchronized (tasks) {
         for (int i = 0; i < tasks.size(); i++) {
            TaskItem task = (TaskItem)tasks.elementAt(i);
            // Row layout {text, name, flags, task}; getSelected reads the task from index 3 and
            // update writes indexes 0 and 1.
            task.payload = new Object[]{rowText(task), task.name, new byte[]{0, 0}, task};
            CardWindow.addItem(page, 57, width, rowHeight, task.payload);
         }
      }
      page.endNode();
      page.closeTreeDefault();
      page.applyTarget(true, -1);
      // The previous list card is removed so the window's cards hold only one list.
      Page old = this.listener.getPage();
      if (old != null && "ext:dl".equals(old.url)) {
         this.listener.cards.removeElement(old);
      }
      this.listener.pushCard(page);
      this.listener.updateCommands(this.handler, this.fallbackHandler);
      // Transfers repaint through shown, so the window that last built the list gets their
      // updates.
      shown = this;
      page.revision++;
      this.listener.requestRepaint();
   }

   /** "name  state done/size". */
   private static String rowText(TaskItem task) {
      int text;
      switch (task.state) {
      case 0:
         text = 183;
         break;
      case 1:
         text = 186;
         break;
      case 2:
         text = 555;
         break;
      case 3:
         text = 179;
         break;
      default:
         text = 182;
         break;
      }
      StringBuffer sb = new StringBuffer(task.name).append("  ").append(StringTable.get(text)).append(' ');
      sb.append(TextUtil.formatSize((long)task.level));
      if (task.count >= 0) {
         sb.append('/').append(TextUtil.formatSize((long)task.count));
      }
      return sb.toString();
   }

   /** The task's row shows its state now. */
   private static void update(TaskItem task) {
      // payload stays null until the task has been listed once.
      if (task.payload instanceof Object[]) {
         ((Object[])task.payload)[0] = rowText(task);
         ((Object[])task.payload)[1] = task.name;
      }
      // A local copy, so shown cleared by close between the check and the repaint does no harm.
      DownloadManager view = shown;
      if (view != null && view.listener != null) {
         view.listener.requestRepaint();
      }
   }

   public final TaskItem getSelected() {
      Page target = this.listener == null ? null : this.listener.currentTarget();
      if (target == null || target.cursorNode == null || target.cursorIndex < 0 || target.cursorIndex >= target.cursorNode.childCount) {
         return null;
      }
      Object child = target.cursorNode.children[target.cursorIndex];
      byte[] record = child instanceof byte[] ? (byte[])child : ((LayoutBox)child).data;
      // 57 is the row kind the list adds with CardWindow.addItem; other nodes under the cursor are
      // not downloads.
      if (record == null || record[0] != 57) {
         return null;
      }
      int index = LayoutBox.indexOfField(record, CardWindow.keyBytes, 0);
      Object row = index >= 0 && index < target.pendingEntries.size() ? target.pendingEntries.elementAt(index) : null;
      // Rows without the task at index 3 give no selection.
      return row instanceof Object[] && ((Object[])row).length > 3 ? (TaskItem)((Object[])row)[3] : null;
   }

   public final String getSelectedName() {
      TaskItem task = this.getSelected();
      return task == null ? null : task.name;
   }

   // ============================================================= commands

   public final void setMode(byte action) {
      TaskItem task = this.getSelected();
      switch (action) {
      case 1:
         if (task != null) {
            this.response.showMessage(TextUtil.concat(TextUtil.concat(task.name, "\n", task.text, "\n"),
                  TextUtil.concat(task.hint, "\n", rowText(task)), task.note == null ? "" : TextUtil.concat("\n", task.note)));
         }
         return;
      case 10:
         // Only a stopped, failed or finished download resumes; a finished one loses its file
         // first so it is fetched again from byte 0, while the others keep their part for a Range.
         if (task != null && task.state != 1 && task.state != 3) {
            if (task.state == 2) {
               // Done: downloaded again from the start.
               deleteFile(task);
               task.level = 0;
            }
            task.state = 3;
            update(task);
            (new BackgroundJob(3, this)).start();
         }
         return;
      case 11:
         if (task != null && (task.state == 1 || task.state == 3)) {
            task.state = 0;
            update(task);
         }
         return;
      case 13:
         if (task != null) {
            // An unfinished download stops and its part is deleted; a finished file stays.
            if (task.state != 2) {
               // The state is set to stopped before the file is deleted, so a running transfer
               // leaves its loop and is not marked failed.
               task.state = 0;
               deleteFile(task);
            }
            tasks.removeElement(task);
            this.setResult(null);
         }
         return;
      case 14:
         // Removing from the end keeps the remaining indexes valid.
         for (int i = tasks.size() - 1; i >= 0; i--) {
            if (((TaskItem)tasks.elementAt(i)).state == 2) {
               tasks.removeElementAt(i);
            }
         }
         this.setResult(null);
         return;
      case 17:
      case 18:
         for (int i = 0; i < tasks.size(); i++) {
            TaskItem t = (TaskItem)tasks.elementAt(i);
            if (t.state == 1 || t.state == 3) {
               t.state = 0;
               update(t);
            }
         }
         return;
      case 32:
         // Only a finished file can be renamed; anything else shows a failure.
         if (task != null && task.state == 2) {
            this.configureRenameDialog(task);
         } else {
            this.response.showFailure();
         }
         return;
      case 34:
         if (task != null && task.state == 2) {
            this.openPath(TextUtil.concat(task.hint, task.name), null);
         }
         return;
      case 20: {
         // The download folder is picked in the file browser (mode 1, kind 1 sets downloadFolder).
         CardWindow window = this.response.openWindow((byte)0, (byte)0);
         window.parent = this.listener;
         FileBrowser browser = new FileBrowser(this.response, window, 1, 1);
         window.loader = browser;
         window.leftMenu = browser.request;
         browser.setResult(null);
         return;
      }
      case 101:
         this.close();
         return;
      default:
         return;
      }
   }

   private static void deleteFile(TaskItem task) {
      FileHandle handle = null;
      try {
         handle = FileHandle.open(TextUtil.concat(task.hint, task.name), 3);
         if (handle.exists()) {
            handle.delete();
         }
      } catch (Exception e) {
      } finally {
         closeHandle(handle);
      }
   }

   private void close() {
      if (shown == this) {
         shown = null;
      }
      this.response.goBack();
   }

   public final void setHandler(MenuItem item) {
      if (item == null) {
         return;
      }
      if (item == this.handler) {
         this.listener.leftMenu.open(this.listener);
         this.listener.requestRepaint();
      } else if (item == this.fallbackHandler) {
         // The right command closes an open menu first, and only otherwise leaves the list.
         if (this.listener.leftMenu != null && this.listener.leftMenu.active == 1) {
            this.listener.leftMenu.close();
            this.listener.requestRepaint();
         } else {
            this.close();
         }
      } else if (item == this.cancelCommand) {
         this.listener.navigateTo((byte)-1);
         this.listener.updateCommands(this.handler, this.fallbackHandler);
      } else if (item == this.renameCommand) {
         Page target = this.listener.currentTarget();
         String[][] fields = target.nodeIndex.collectAllNames();
         // Row 0 names the fields ("n" the name box, "h" the hidden path), row 1 holds their values.
         if ("ext:dl-rename".equals(target.url) && fields != null && "n".equals(fields[0][0]) && "h".equals(fields[0][1])
               && fields[1][0] != null && fields[1][1] != null) {
            // The name and path are taken from the card now; job 4 dismisses the card before it
            // renames.
            this.pendingRename = new Object[]{fields[1][0], fields[1][1]};
            (new BackgroundJob(4, this)).start();
         }
      } else {
         this.listener.onCommand(item);
      }
   }

   public final void handleCodes(int code, int[] keys) {
      // An open menu takes every key before the list does.
      if (this.listener.leftMenu != null && this.listener.leftMenu.active == 1) {
         this.listener.leftMenu.handleKey(code);
      } else if (this.listener.rightMenu != null && this.listener.rightMenu.active == 1) {
         this.listener.rightMenu.handleKey(code);
      } else if (code == -6) {
         this.setHandler(this.listener.getLeftCommand());
      } else if (code == -7 || code == -8) {
         this.setHandler(this.listener.getRightCommand());
      } else if ((code == 8 || code == 53) && "ext:dl".equals(this.listener.currentTarget().url)) {
         // Fire opens a finished download, resumes another.
         TaskItem task = this.getSelected();
         if (task != null) {
            // Opening is for finished files; any other state asks for a resume, which setMode
            // ignores for running or waiting ones.
            this.setMode(task.state == 2 ? (byte)34 : (byte)10);
         }
      } else {
         this.listener.dispatch(code, keys);
      }
   }

   // ============================================================= rename

   private void configureRenameDialog(TaskItem task) {
      FileBrowser.renameCard(this.listener, "ext:dl-rename", TextUtil.concat(task.hint, task.name), task.name,
            this.renameCommand, this.cancelCommand);
   }

   /** Job 4: the file of the rename card gets its new name, and so does its download. */
   public final void applyRename() {
      String name = (String)this.pendingRename[0];
      String path = (String)this.pendingRename[1];
      this.listener.navigateTo((byte)-1);
      this.listener.updateCommands(this.handler, this.fallbackHandler);
      if (FileBrowser.renameFile(path, name)) {
         name = name.length() > 200 ? name.substring(0, 200) : name;
         for (int i = 0; i < tasks.size(); i++) {
            TaskItem task = (TaskItem)tasks.elementAt(i);
            // Tasks are matched by full path (folder + name), so every entry of the renamed file
            // follows it.
            if (path.equals(TextUtil.concat(task.hint, task.name))) {
               task.name = name;
               update(task);
            }
         }
         this.response.showSuccess();
      } else {
         this.response.showFailure();
      }
      this.listener.requestRepaint();
   }

   // ============================================================= opening files

   /** The browser shows the file itself: a page (WML, HTML) or text; null asks for the selected download. */
   public final boolean canOpenLocally(Object file) {
      String name = file instanceof String ? (String)file : this.getSelectedName();
      if (name == null) {
         return false;
      }
      // Extensions match regardless of case, e.g. "NOTE.TXT".
      name = name.toLowerCase();
      String[] types = {".txt", ".htm", ".html", ".xhtml", ".wml", ".uhtml", ".xml"};
      for (int i = 0; i < types.length; i++) {
         if (name.endsWith(types[i])) {
            return true;
         }
      }
      return false;
   }

   /**
    * Opens the file at path: one the browser can show goes into a new window (a page is parsed as
    * it would be from its site, other text is shown as it is); any other file is handed to the
    * device.
    */
   public final void openPath(String path, FileBrowser from) {
      // Files the browser can't show go to the platform by their file URL; a refusal shows a
      // failure.
      if (!this.canOpenLocally(path)) {
         try {
            WebClient.instance.platformRequest(this.resolvePath(path));
         } catch (Exception e) {
            this.response.showFailure();
         }
         return;
      }
      byte[] data = readFileBytes(path);
      if (data == null) {
         this.response.showFailure();
         return;
      }
      String url = this.resolvePath(path);
      String lower = path.toLowerCase();
      Page page = FormUtil.pageFor(1);
      try {
         page.setUrl(url);
         page.setViewport(0, AppContext.headerHeight, AppContext.screenWidth, AppContext.footerTop - AppContext.headerHeight);
         page.setSize(AppContext.contentWidth, AppContext.footerTop - page.offsetY);
         // Text is shown as it is, titled with the file name; pages are parsed as if loaded from
         // their site.
         if (lower.endsWith(".txt")) {
            page.setMode(1);
            page.initTreeDefault();
            page.refresh();
            page.setTitle(path.substring(path.lastIndexOf('/') + 1));
            page.appendChars(TextUtil.bytesToString(data).toCharArray());
            page.pushEnd();
            page.popNode();
         } else {
            PageSession session = new PageSession(this.response, null, page, null, null);
            InputStream stream = new ByteArrayInputStream(data);
            if (lower.endsWith(".wml")) {
               page.enableFlag(4);
               page.enableFlag(5);
               new WmlRenderer(page, new BufferConfig(null), null, session).load(stream, null);
            } else {
               new HtmlTagHandler(page, new BufferConfig(null), null, session).parse(stream, url);
            }
         }
         page.closeTreeDefault();
         this.response.openPage(page, (byte)1);
      } catch (Exception e) {
         this.response.showFailure();
      }
   }

   /** The address of a file path: paths of the file browser ("/root/dir/name") and bare names (in the upload folder) become file URLs. */
   public final String resolvePath(String path) {
      if (path.startsWith("file:") || path.indexOf("://") != -1) {
         return path;
      }
      if (!path.startsWith("/")) {
         String folder = uploadFolder == null ? "/" : uploadFolder;
         path = TextUtil.concat(folder.endsWith("/") ? folder : TextUtil.concat(folder, "/"), path);
      }
      return TextUtil.concat("file://", path);
   }

   /** The bytes of the file at path (a file browser path or file URL), null when it can't be read. */
   public static byte[] readFileBytes(String path) {
      FileHandle handle = null;
      InputStream in = null;
      try {
         handle = FileHandle.open(path, 1);
         // A missing file or a folder gives null, like a read error.
         if (!handle.exists() || handle.isDirectory()) {
            return null;
         }
         in = handle.openInputStream();
         return TextUtil.readAll(in, -1, 1024);
      } catch (Exception e) {
         return null;
      } finally {
         TextUtil.close(in);
         closeHandle(handle);
      }
   }

   /**
    * Tolerates null and already closed handles; errors on close are ignored.
    */
   private static void closeHandle(FileHandle handle) {
      try {
         if (handle != null && !handle.isClosed()) {
            handle.close();
         }
      } catch (Exception e) {
      }
   }

   /** No folder is chosen yet ("/": the first root is used) and no download is listed. */
   public static void cinitclone() {
      uploadFolder = "/";
      downloadFolder = "/";
      tasks = new Vector();
      shown = null;
      running = false;
   }

   /**
    * Leaves tasks null, so cinitclone must run again before any download or list method is used.
    */
   public static void clears() {
      uploadFolder = null;
      downloadFolder = null;
      tasks = null;
      shown = null;
   }
}
