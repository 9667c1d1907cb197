/*
 * Lists device folders as rows on a card and runs actions on the selected row, in one of three
 * modes fixed at construction: browsing, returning the current folder to the parent window, or
 * returning a chosen file path to the parent's focused field. Navigation goes through
 * requestBrowse and startLoading, which pushes a page and hands it, with the path, to a
 * BackgroundJob; loadDirectory then fills that page. Each row is an Object[] of display name, path
 * segment and a two-byte flag array, which selectedRecord, findItem, selectedAttribute and
 * paintItem read back. The url field holds the folder shown, and the static savedPath carries the
 * last location over to the next browser.
 */
package files.application.app;

import b.Static;
import app.bookmark.RequestContext;
import app.html.LayoutBox;
import app.html.Page;
import app.cookie.BufferConfig;
import browser.platform.DevicePlatform;
import browser.platform.FileHandle;
import browser.platform.GraphicsContext;
import browser.platform.MenuItem;
import cn.uc.application.input.AppContext;
import cn.uc.application.input.CardWindow;
import cn.uc.application.input.Menu;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FileBrowser extends RequestContext {
   /**
    * Created only in mode 0, so in the other modes these stay null and the identity checks in
    * setHandler cannot match them for a non-null item.
    */
   private MenuItem renameCommand = null;
   private MenuItem cancelCommand = null;
   /**
    * A String[] pair of new name and file path, set when the rename card is submitted and read by
    * applyRename.
    */
   private Object pendingRename = null;
   /**
    * sourcePath and sourceName form a one-entry clipboard filled by action 23; hasClipboard and
    * copyFile depend on sourceName being non-empty.
    */
   private String sourcePath = null;
   private String sourceName = null;
   /**
    * Static, so it outlives the instance: saveLocation writes it and a mode 0, path kind 0 browser
    * starts from it.
    */
   public static String savedPath;
   /**
    * 0, 1 or 2; it picks the menu in the constructor and what action 102 and openSelected do with
    * a selected file.
    */
   private byte mode = 0;
   /**
    * In mode 0 and 1 it picks the starting folder. In mode 0 a value of 1 also limits the listing
    * to folders and ".uhtml" files and allows opening without a large-memory device.
    */
   private byte pathKind = 0;
   /**
    * Rows shown when url is "/", built once per instance by buildRoots.
    */
   private Vector rootEntries;

   /**
    * Any mode other than 0, 1 or 2 leaves url at "/" and sets up no commands or menu.
    */
   public FileBrowser(AppContext context, CardWindow window, int mode, int pathKind) {
      super(context, window);
      this.mode = (byte)mode;
      this.pathKind = (byte)pathKind;
      this.url = "/";
      if (this.mode == 0) {
         if (this.pathKind == 0) {
            this.url = savedPath;
         } else if (this.pathKind == 1) {
            this.url = DownloadManager.downloadFolder;
         }

         this.handler = new MenuItem(StringTable.get(3), (short)-1);
         this.fallbackHandler = new MenuItem(StringTable.get(8), (short)-1);
         this.renameCommand = new MenuItem(StringTable.get(145), (short)-1);
         this.cancelCommand = new MenuItem(StringTable.get(146), (short)-1);
         // Builds the left menu before setHandlers, because handler opens that menu.
         this.buildDefaultMenu(this.pathKind);
         this.setHandlers(this.handler, this.fallbackHandler);
      } else if (this.mode == 1) {
         if (this.pathKind == 0) {
            this.url = DownloadManager.uploadFolder;
         } else if (this.pathKind == 1) {
            this.url = DownloadManager.downloadFolder;
         }

         this.handler = new MenuItem(StringTable.get(3), (short)-1);
         this.fallbackHandler = new MenuItem(StringTable.get(8), (short)-1);
         this.buildMenu(1);
         this.setHandlers(this.handler, this.fallbackHandler);
      } else if (this.mode == 2) {
         this.url = DownloadManager.uploadFolder;
         this.handler = new MenuItem(StringTable.get(3), (short)-1);
         this.fallbackHandler = new MenuItem(StringTable.get(8), (short)-1);
         this.buildMenu(2);
         this.setHandlers(this.handler, this.fallbackHandler);
      }

      // The root list is built after the mode setup and is reused every time the root is
      // displayed.
      this.rootEntries = buildRoots();
   }

   private void buildDefaultMenu(byte pathKind) {
      // Each menu entry carries an action code that reaches setMode. Code 104 is offered only on
      // large-memory devices or when pathKind is 1, matching the condition openSelected checks
      // before opening a file.
      this.request = new Menu(10, -121, this.response);
      if (DevicePlatform.isLargeMemoryDevice() || pathKind == 1) {
         this.request.addItem(StringTable.get(4), (byte)104, null);
      }

      this.request.addItem(StringTable.get(479), (byte)21, null);
      this.request.addItem(StringTable.get(480), (byte)23, null);
      this.request.addItem(StringTable.get(481), (byte)24, null);
      this.request.addItem(StringTable.get(483), (byte)25, null);
      this.request.addItem(StringTable.get(381), (byte)3, null);
      this.request.addItem(StringTable.get(314), (byte)101, null);
   }

   /**
    * At the root there is no level to leave, so only the right command is shown.
    */
   public final void setHandlers(MenuItem left, MenuItem right) {
      if (this.isRoot()) {
         this.listener.updateCommands(null, right);
      } else {
         this.listener.updateCommands(left, right);
      }
   }

   public final void setResult(Page page) {
      // Reloads the current url into the given page, or into a new default page when page is null.
      this.startLoading(page, this.url);
   }

   private final boolean isRoot() {
      return "/".equals(this.url);
   }

   /**
    * The page is created here when null, so the BackgroundJob and pushCard get the same non-null
    * object.
    */
   private void startLoading(Page page, String path) {
      if (page == null) {
         page = Page.createDefault();
      }

      (new BackgroundJob(20, new Object[]{this, page, path})).start();
      // The card is pushed at once, while the job given this, the page and the path fills it.
      this.listener.pushCard(page);
   }

   /**
    * Lists path and rebuilds page as the file list. An unreadable or empty folder falls back to
    * the roots. If even the roots cannot be listed, the user gets a message and the browser is
    * closed through saveLocation. url changes only once a listing has been obtained.
    */
   public final void loadDirectory(Page page, String path) {
      String[] entries = null;
      FileHandle handle = null;

      try {
         // a folder that cannot be listed falls back to the list of roots
         if (!"/".equals(path)) {
            handle = FileHandle.open(path, 3);

            try {
               if (handle != null) {
                  entries = handle.list();
               }
            } catch (Exception e) {
               path = "/";
            }

            if (entries == null) {
               path = "/";
            }
         }

         // Reached either for "/" itself or after a failed listing above, so a failed folder shows
         // the roots instead of an error.
         if ("/".equals(path)) {
            FileHandle rootHandle = FileHandle.open(null, -1);
            entries = rootHandle != null ? rootHandle.listRoots() : null;
         }

         // Without a file API the user gets a longer message built from two string table entries;
         // otherwise a generic failure notice.
         if (entries == null) {
            if (!DevicePlatform.hasFileApi()) {
               this.response.showMessage(new StringBuffer().append(StringTable.get(84)).append(StringTable.get(501)).toString());
            } else {
               this.response.showFailure();
            }

            this.saveLocation();
            return;
         }

         // url is set before the rows are added, because isRoot below and setHandlers at the end
         // test the new value.
         this.url = path;
         if (page == null) {
            page = Page.createDefault();
         }

         page.setMode(1);
         page.setUrl("ext:fls");
         page.enableFlag(10);
         page.enableFlag(9);
         page.enableFlag(15);
         page.pageFlags |= 8;
         page.addCapability(2);
         page.initTreeDefault();
         page.refresh();
         // Rows span the screen minus the left margin on both sides. For example, a 240-pixel
         // screen with viewLeft 4 gives width 232; row height is the font height plus 4.
         int width = AppContext.screenWidth - (page.viewLeft << 1);
         int rowHeight = TextUtil.fontHeight(AppContext.defaultFont);
         rowHeight += 4;
         page.pageType = 0;
         if (!this.isRoot()) {
            // Outside the root a "..." row comes first, flagged directory with attribute 3.
            // openSelected and paintItem test flag 2 of that attribute to treat it as the parent
            // link.
            CardWindow.addItem(page, 57, width, rowHeight, new Object[]{"...", "...", new byte[]{1, 3}});
         } else {
            // At the root the configured root folders come first, ahead of whatever listRoots
            // returned.
            for (int i = 0; i < this.rootEntries.size(); ++i) {
               CardWindow.addItem(page, 57, width, rowHeight, (Object[])this.rootEntries.elementAt(i));
            }
         }

         if (this.pathKind == 1) {
            for (int i = 0; entries != null && i < entries.length; ++i) {
               String name = entries[i];
               boolean isFile = !name.endsWith("/");
               int slash;
               // Keeps directories (names ending in '/') and ".uhtml" files. It skips any name
               // whose first '/' is not its last character, so "a/b/" is dropped and "a/" is kept.
               if ((!isFile || name.endsWith(".uhtml")) && ((slash = name.indexOf(47, 0)) < 0 || slash >= name.length() - 1)) {
                  if (!isFile) {
                     name = name.substring(0, name.length() - 1);
                  }

                  // Row record: name shown, path segment appended on open, then {type, attribute},
                  // where type and attribute are 1 for folders and 0 for files.
                  CardWindow.addItem(page, 57, width, rowHeight, new Object[]{name, name, new byte[]{isFile ? (byte)0 : (byte)1, isFile ? (byte)0 : (byte)1}});
               }
            }
         } else {
            // first pass lists the directories, second pass the files
            for (int pass = 0; pass < 2; ++pass) {
               for (int i = 0; entries != null && i < entries.length; ++i) {
                  String name = entries[i];
                  boolean isFile = !name.endsWith("/");
                  int slash;
                  // Pass 0 accepts only directories and pass 1 only files, so all folders are
                  // listed before all files, each group in listing order. The same slash rule as
                  // above applies.
                  if ((!isFile || pass != 0) && (isFile || pass != 1) && ((slash = name.indexOf(47, 0)) < 0 || slash >= name.length() - 1)) {
                     if (!isFile) {
                        name = name.substring(0, name.length() - 1);
                     }

                     CardWindow.addItem(page, 57, width, rowHeight, new Object[]{name, name, new byte[]{isFile ? (byte)0 : (byte)1, isFile ? (byte)0 : (byte)1}});
                  }
               }
            }
         }

         page.endNode();
         page.closeTreeDefault();
         page.applyTarget(true, -1);
         // Re-run now that url may have changed between root and non-root.
         this.setHandlers(this.handler, this.fallbackHandler);
      } catch (Exception e) {
         this.saveLocation();
         // The exception is classified by its text, so only a message containing
         // "securityexception" gets the permission-style message.
         if (e.toString().toLowerCase().indexOf("securityexception") != -1) {
            this.response.showMessage(new StringBuffer().append(StringTable.get(84)).append(StringTable.get(501)).toString());
         } else {
            this.response.showFailure();
         }
      } finally {
         // Runs on every exit, so the page is marked changed and repainted even on failure.
         page.revision++;
         this.listener.requestRepaint();

         try {
            if (handle != null && !handle.isClosed()) {
               handle.close();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Dispatches a soft-key command by identity against the commands built in the constructor;
    * anything else goes to the listener.
    */
   public final void setHandler(MenuItem item) {
      if (item == null) {
         return;
      }

      if (item == this.handler) {
         this.listener.leftMenu.open(this.listener);
         this.listener.requestRepaint();
         return;
      }

      // The right command first closes an open left menu, then moves up one folder, and only at
      // the root closes the browser.
      if (item == this.fallbackHandler) {
         if (this.listener.leftMenu != null && this.listener.leftMenu.active == 1) {
            this.listener.leftMenu.close();
            this.listener.requestRepaint();
            return;
         }

         if (!this.isRoot()) {
            this.requestBrowse(null);
            return;
         }

         this.saveLocation();
         this.response.goBack();
         return;
      }

      // Leaves the rename or details card: the browse commands come back and the listener
      // navigates with -1.
      if (item == this.cancelCommand) {
         this.setHandlers(this.handler, this.fallbackHandler);
         this.listener.navigateTo((byte)-1);
         return;
      }

      // The submission is accepted only from the rename card whose first row names the "n" text
      // field and "h" hidden record; otherwise the command does nothing.
      if (item == this.renameCommand) {
         Page target;
         String[][] fields = (target = this.listener.currentTarget()).nodeIndex.collectAllNames();
         // The rename card is recognised by its URL and field layout. Row 0 must be the "n" text
         // field and "h" hidden anchor as built in renameCard. Row 1 holds the edited
         // name and the original path.
         if (target.url.equals("ext:fls-rename") && fields != null && fields[0][0] != null && fields[0][0].equals("n") && fields[0][1] != null && fields[0][1].equals("h") && fields[1][0] != null && fields[1][1] != null) {
            // Row 1 holds the values: the edited name, then the path stored in the hidden record.
            String newName = fields[1][0];
            String filePath = fields[1][1];
            this.pendingRename = new String[]{newName, filePath};
            (new BackgroundJob(6, this)).start();
         }

         return;
      }

      // Other commands go to the listener; the item null check repeats the one at the top.
      if (item != null && this.listener != null) {
         this.listener.onCommand(item);
      }
   }

   /**
    * Remembers the folder for the next browser, then disposes the listener, so callers that still
    * use the window must finish first or expect it closed.
    */
   public final void saveLocation() {
      savedPath = this.url;
      this.listener.dispose();
   }

   /**
    * True when the current page has a cursor node and a cursor index other than -1.
    */
   private boolean hasSelection() {
      Page target;
      if ((target = this.listener.currentTarget()).cursorNode != null && target.cursorIndex != -1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds the full path by concatenation. For example, url "E:/docs/" and name "a.txt" give
    * "E:/docs/a.txt", so url is expected to end with '/'.
    */
   private String selectedPath() {
      return new StringBuffer().append(this.url).append(this.selectedName()).toString();
   }

   /**
    * Element 0 of the row record, the display name.
    */
   private String selectedName() {
      return (String)((Object[])this.findItem(this.selectedRecord()))[0];
   }

   /** The user agreed to what setMode asked (CardWindow.requestAction): it runs again. */
   public final void applyMode(byte action, Object data) {
      this.setMode(action);
   }

   /**
    * Runs an action code from the menus or from handleCodes. Most codes that touch the selection
    * return silently when nothing is selected or isWritable is false.
    */
   public final void setMode(byte action) {
      switch(action) {
      case 1:
         // Code 1 acts like pressing key 8, which opens the selection.
         this.handleCodes(8, new int[1]);
         return;
      case 3:
         // Paste needs a non-empty clipboard; the copy itself runs on BackgroundJob 5.
         if (!this.hasClipboard()) {
            this.response.showMessage(StringTable.get(491));
            return;
         }

         (new BackgroundJob(5, this)).start();
         return;
      case 21:
         if (!this.hasSelection()) {
            return;
         }

         if (!this.isWritable()) {
            return;
         }

         // When requestAction returns false, job 7 starts now. Otherwise the listener asks first,
         // and applyMode calls back into this case.
         if (!this.listener.requestAction((byte)-121, action, (Object)null)) {
            (new BackgroundJob(7, this)).start();
            return;
         }
         break;
      case 23: {
         if (!this.hasSelection()) {
            return;
         }

         // Action 23 fills the clipboard when TextUtil.hasFlag reports flag 1 absent from the row
         // attribute; otherwise it shows a failure.
         int attribute = this.selectedAttribute();
         boolean copyable = false;
         if (attribute == -1) {
            copyable = false;
         }

         if (!TextUtil.hasFlag(attribute, 1)) {
            copyable = true;
         }

         if (copyable) {
            this.sourcePath = this.selectedPath();
            this.sourceName = this.selectedName();
            this.response.showMessage(StringTable.get(490));
            return;
         }

         this.response.showFailure();
         return;
      }
      case 24:
         if (!this.hasSelection()) {
            return;
         }

         if (!this.isWritable()) {
            return;
         }

         // Opens the rename card for the selection; the change happens when renameCommand is
         // chosen.
         this.configureRenameDialog();
         return;
      case 25:
         if (!this.hasSelection()) {
            return;
         }

         if (!this.isWritable()) {
            return;
         }

         this.configureFileInfo();
         return;
      // In mode 1, hands the current folder to the parent window's input and stores it as the
      // upload or download folder by pathKind. goBack runs in every mode.
      case 100:
         if (this.mode == 1) {
            this.listener.parent.setInput(this.url);
            this.saveLocation();
            if (this.pathKind == 0) {
               DownloadManager.uploadFolder = this.url;
            } else if (this.pathKind == 1) {
               DownloadManager.downloadFolder = this.url;
            }
         }

         this.response.goBack();
         return;
      // Closes the browser after remembering the current folder.
      case 101:
         this.saveLocation();
         this.response.goBack();
         return;
      // File selection for mode 2. Only file rows pass the attribute test. In other modes, or
      // after a rejected choice, it just goes back.
      case 102: {
         if (!this.hasSelection()) {
            return;
         }

         if (!this.isWritable()) {
            return;
         }

         int attribute;
         boolean selectable;
         if ((attribute = this.selectedAttribute()) == -1) {
            selectable = false;
         } else {
            selectable = !TextUtil.hasFlag(attribute, 1);
         }

         if (!selectable) {
            return;
         }

         if (this.mode == 2) {
            if (this.response != null) {
               Page target;
               String label = (target = this.listener.parent.currentTarget()).getFieldLabel();
               int sizeLimit = target.getFieldNumber();
               String path = this.selectedPath();
               // The field's number is a size limit, with -1 meaning none. fileSize also returns
               // -1 on error, so a file whose size cannot be read passes this check.
               if (sizeLimit != -1 && sizeLimit < fileSize(path)) {
                  this.listener.showConfirmMessages(new String[]{TextUtil.format(StringTable.get(155), TextUtil.formatSize((long)sizeLimit))});
               } else if (TextUtil.isNotEmpty(label) && TextUtil.indexOfToken(label, FileHandle.getExtension(path).substring(1), 0) == -1) {
                  this.listener.showConfirmMessages(new String[]{StringTable.get(156)});
               } else {
                  // The path is written into the parent's focused field, and its folder becomes
                  // the next upload folder.
                  target.setFocusValue(path.toCharArray());
                  DownloadManager.uploadFolder = this.url;
                  this.saveLocation();
               }
            } else {
               this.saveLocation();
            }
         }

         this.response.goBack();
         return;
      }
      // Clears the parent window's input and closes the browser.
      case 103:
         if (this.response != null) {
            this.response.getWindow().setInput("");
         }

         this.saveLocation();
         return;
      // Opens the selection the same way as key 8.
      case 104:
         this.openSelected();
         break;
      default:
         break;
      }

   }

   /**
    * Runs the clipboard copy, then reloads the current folder whatever the outcome, so a partly
    * written target shows up too.
    */
   public final void reportCopyResult() {
      if (this.copyFile()) {
         this.requestBrowse("");
         this.response.showMessage(StringTable.get(493));
      } else {
         this.requestBrowse("");
         this.response.showFailure();
      }

   }

   /**
    * True only for a non-empty sourceName; sourcePath is not checked.
    */
   public final boolean hasClipboard() {
      return this.sourceName != null && this.sourceName.length() > 0;
   }

   /**
    * Streams one source into out in 10240-byte chunks, either from a file or from an in-memory
    * image held by page. The progress text goes to progressSink no more than once a second.
    * Copying stops early once the sink reports inactive, and out is never closed here.
    */
   public static final void copyToStream(String source, OutputStream out, BufferConfig progressSink, Page page, int index, int count, boolean fromPage) throws IOException {
      FileHandle handle = null;
      ByteArrayInputStream bytesIn = null;
      InputStream in = null;
      int copied = 0;
      long lastUpdate = 0L;
      byte[] data = null;

      try {
         if (fromPage) {
            if (page != null && page.pendingLines != null) {
               int photoIndex = Integer.parseInt(source.substring("photo://UC_Photo_".length(), source.indexOf(".png")));
               data = (byte[])page.pendingLines.elementAt(photoIndex);
            }

            if (data != null) {
               bytesIn = new ByteArrayInputStream(data);
               in = new DataInputStream(bytesIn);
            }
         } else if (!(handle = FileHandle.open(source, 3)).isDirectory() && handle.exists()) {
            in = handle.openInputStream();
         }

         if (in != null) {
            byte[] buffer = new byte[10240];
            StringBuffer progress = new StringBuffer(StringTable.get(95));
            // Reached with fromPage only when data is non-null, since in stays null otherwise.
            long total = fromPage ? (long)data.length : handle.fileSize();

            int read;
            // Checks isActive before every write, so cancelling takes effect after at most one
            // more chunk.
            while((read = in.read(buffer)) != -1 && progressSink.isActive()) {
               out.write(buffer, 0, read);
               copied += read;
               // progress text is refreshed at most once a second
               if (System.currentTimeMillis() - lastUpdate > 1000L) {
                  // Cuts the buffer back to the fixed prefix before appending fresh figures.
                  // Because lastUpdate starts at 0, the first chunk always reports.
                  progress.setLength(StringTable.get(95).length());
                  if (count > 1) {
                     // The counter shows only for multi-file jobs, e.g. index 0 of 3 adds " [1/3]
                     // ".
                     progress.append(" [").append(index + 1).append('/').append(count).append("] ");
                  }

                  progress.append(TextUtil.formatSize((long)copied)).append('/').append(TextUtil.formatSize(total));
                  String status = progress.toString();
                  if (progressSink.isActive()) {
                     progressSink.setStatus(status);
                  }

                  lastUpdate = System.currentTimeMillis();
               }
            }

            // Asks the platform to reclaim memory after a full or stopped copy.
            DevicePlatform.collectGarbage();
         }
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (Exception e) {
            }
         }

         if (bytesIn != null) {
            try {
               bytesIn.close();
            } catch (IOException e) {
            }
         }

         if (handle != null && !handle.isClosed()) {
            try {
               handle.close();
            } catch (Exception e) {
            }
         }

      }

   }

   /**
    * Copies the clipboard file into the current folder under the same name. It refuses when the
    * clipboard is empty or the root is shown, and returns false on any exception.
    */
   private final boolean copyFile() {
      if (this.sourceName != null && this.sourceName.length() != 0 && !this.isRoot()) {
         FileHandle source = null;
         FileHandle target = null;
         OutputStream out = null;
         InputStream in = null;
         boolean copied;

         try {
            // The target is url plus sourceName, so pasting into the source's own folder opens the
            // source file as the target too.
            target = FileHandle.open((new StringBuffer()).append(this.url).append(this.sourceName).toString(), 3);
            source = FileHandle.open(this.sourcePath, 3);
            // Creates the target only when absent; an existing file is opened for output as is.
            if (!target.exists()) {
               target.create();
            }

            in = source.openInputStream();
            out = target.openOutputStream();
            byte[] buffer = new byte[1024];

            int read;
            // Stops on a read of 0 or -1, moving at most 1024 bytes per step.
            while((read = in.read(buffer, 0, buffer.length)) > 0) {
               out.write(buffer, 0, read);
            }

            in.close();
            out.close();
            copied = true;
         } catch (Exception e) {
            copied = false;
         } finally {
            try {
               if (in != null) {
                  in.close();
               }
            } catch (Exception e) {
            }

            try {
               if (out != null) {
                  out.close();
               }
            } catch (Exception e) {
            }

            try {
               if (source != null && !source.isClosed()) {
                  source.close();
               }
            } catch (Exception e) {
            }

            try {
               if (target != null && !target.isClosed()) {
                  target.close();
               }
            } catch (Exception e) {
            }
         }

         return copied;
      } else {
         return false;
      }
   }

   /**
    * Builds a read-only card with the selected row's name, folder, size, modification time and
    * read, write and hidden states, then switches the commands to cancel only.
    */
   private void configureFileInfo() {
      Page page;
      (page = Page.createDefault()).setMode(1);
      FileHandle handle = null;

      try {
         page.setUrl(new StringBuffer().append("ext:fls").append("-attribute").toString());
         page.initTreeDefault();
         page.refresh();
         page.setTitle(StringTable.get(483));
         page.pushText("background-color:#1874CD;");
         page.refresh();
         page.appendChars(TextUtil.format(StringTable.get(24), ":").toCharArray());
         page.popNode();
         page.appendChars(this.selectedName().toCharArray());
         page.pushEnd();
         page.pushText("background-color:#1874CD;");
         page.refresh();
         page.appendChars(TextUtil.format(StringTable.get(484), ":").toCharArray());
         page.popNode();
         page.appendChars(this.url.toCharArray());
         page.pushEnd();
         // Opened after the name and folder rows are added, so an open failure is swallowed by the
         // empty catch and no card is pushed.
         handle = FileHandle.open(this.selectedPath(), 3);
         page.pushText("background-color:#63B8FF;");
         page.refresh();
         page.appendChars(TextUtil.format(StringTable.get(485), ":").toCharArray());
         page.popNode();
         // A directory's size comes from directorySize and a file's from fileSize.
         page.appendChars(TextUtil.formatSize((long)(int)(handle.isDirectory() ? handle.directorySize() : handle.fileSize())).toCharArray());
         page.pushText("width:100%");
         page.addRule();
         page.appendChars(TextUtil.format(StringTable.get(486), ":").toCharArray());
         page.appendChars(TextUtil.formatTime(-1, handle.lastModified()).toCharArray());
         page.pushText("width:100%");
         page.addRule();
         page.appendChars(TextUtil.format(StringTable.get(487), ":").toCharArray());
         // The yes and no words reuse the string table entries of the rename and cancel command
         // labels.
         page.appendChars((handle.canRead() ? StringTable.get(145) : StringTable.get(146)).toCharArray());
         page.pushEnd();
         page.appendChars(TextUtil.format(StringTable.get(488), ":").toCharArray());
         page.appendChars((handle.canWrite() ? StringTable.get(145) : StringTable.get(146)).toCharArray());
         page.pushEnd();
         page.appendChars(TextUtil.format(StringTable.get(489), ":").toCharArray());
         page.appendChars((handle.isHidden() ? StringTable.get(145) : StringTable.get(146)).toCharArray());
         page.pushEnd();
         page.popNode();
         page.closeTreeDefault();
         // Reached only if every step above succeeded.
         this.listener.pushCard(page);
         this.listener.updateCommands(null, this.cancelCommand);
      } catch (Exception e) {
      } finally {
         try {
            if (handle != null && !handle.isClosed()) {
               handle.close();
            }
         } catch (Exception e) {
         }

         this.listener.requestRepaint();
      }

   }

   /**
    * Uses the pair stored by setHandler, path in slot 1 and new name in slot 0. It reloads the
    * folder and reports the outcome.
    */
   public final void applyRename() {
      String[] rename;
      if (renameFile((rename = (String[])this.pendingRename)[1], rename[0])) {
         this.requestBrowse("");
         this.response.showSuccess();
      } else {
         this.requestBrowse("");
         this.response.showFailure();
      }

   }

   /**
    * Renames the entry at path. It returns false when either argument is empty or the platform
    * throws.
    */
   public static boolean renameFile(String path, String newName) {
      boolean renamed = false;
      FileHandle handle = null;

      try {
         if (TextUtil.isNotEmpty(path) && TextUtil.isNotEmpty(newName)) {
            // names are limited to 200 characters
            if (newName.length() > 200) {
               // A 250-character name keeps only its first 200 characters.
               newName = newName.substring(0, 200);
            }

            (handle = FileHandle.open(path, 3)).rename(newName);
            renamed = true;
         }
      } catch (Exception e) {
         renamed = false;
      } finally {
         try {
            if (handle != null && !handle.isClosed()) {
               handle.close();
            }
         } catch (Exception e) {
         }

      }

      return renamed;
   }

   /**
    * Applies createDirectory to the selected row's path, then reloads the folder and reports the
    * outcome.
    */
   public final void createEntry() {
      if (createDirectory(this.selectedPath())) {
         this.requestBrowse("");
         this.response.showSuccess();
      } else {
         this.requestBrowse("");
         this.response.showFailure();
      }

   }

   /**
    * Opens path and calls delete on it. Any exception makes the result false; otherwise it is
    * true.
    */
   public static boolean createDirectory(String path) {
      boolean done = true;
      FileHandle handle = null;

      try {
         (handle = FileHandle.open(path, 3)).delete();
      } catch (Exception e) {
         done = false;
      } finally {
         try {
            if (handle != null && !handle.isClosed()) {
               handle.close();
            }
         } catch (Exception e) {
         }

      }

      return done;
   }

   /**
    * Menus for mode 1 (codes 100, 101) and mode 2 (codes 102, 103, 101); any other type leaves the
    * menu empty.
    */
   private final void buildMenu(int type) {
      this.request = new Menu(10, -121, this.response);
      if (type == 1) {
         this.request.addItem(StringTable.get(375), (byte)100, null);
         this.request.addItem(StringTable.get(314), (byte)101, null);
      } else if (type == 2) {
         this.request.addItem(StringTable.get(423), (byte)102, null);
         this.request.addItem(StringTable.get(513), (byte)103, null);
         this.request.addItem(StringTable.get(314), (byte)101, null);
      }
   }

   /**
    * null moves to the parent, "" reloads url, and any other name enters that subfolder, adding a
    * trailing '/' when missing.
    */
   private void requestBrowse(String name) {
      StringBuffer path = new StringBuffer(30);
      if (name == null) {
         if (this.isRoot()) {
            return;
         }

         // At the root there is no parent, so the null case returns early without loading.
         path.append(parentPath(this.url));
      } else {
         // For example, url "E:/docs/" and name "img" load "E:/docs/img/".
         path.append(this.url).append(name);
         if (!"".equals(name) && !name.endsWith("/")) {
            path.append('/');
         }
      }

      this.startLoading(null, path.toString());
   }

   // cuts the path after its second '/' counted from the end
   private static String parentPath(String path) {
      // Scans from the end for the second '/' and keeps everything up to and including it.
      // "E:/docs/img/" finds the slash before "img" and gives "E:/docs/". With fewer than two
      // slashes the counter value itself is used as the cut, so "E:/" gives "E:".
      String result = path;
      int index = 0;

      for(int i = path.length() - 1; i >= 0; --i) {
         if (path.charAt(i) == '/') {
            if (index == 1) {
               index = i;
               break;
            }

            ++index;
         }
      }

      if (index >= 0) {
         result = result.substring(0, index + 1);
      }

      return result;
   }

   /**
    * Returns false only when the cursor row is not a list row (type 57), so handleCodes can pass
    * the key on. Folders are entered or left. Files go to action 100 or 102 by mode, or are opened
    * in mode 0.
    */
   private boolean openSelected() {
      byte[] record;
      if ((record = this.selectedRecord()) == null) {
         return true;
      } else if (record[0] != 57) {
         return false;
      } else {
         Object[] item;
         byte[] flags = (byte[])(item = (Object[])this.findItem(record))[2];
         // Type 1 is a folder row; the "..." row additionally has flag 2 in its attribute and goes
         // to the parent instead.
         if (flags[0] == 1) {
            if (TextUtil.hasFlag(flags[1], 2)) {
               this.requestBrowse(null);
            } else {
               this.requestBrowse((String)item[1]);
            }
         } else if (flags[0] == 0) {
            if (this.mode == 1) {
               this.setMode((byte)100);
            } else if (this.mode == 2) {
               this.setMode((byte)102);
            } else if (this.mode == 0 && (DevicePlatform.isLargeMemoryDevice() || this.pathKind == 1)) {
               (new DownloadManager(this.response)).openPath(this.selectedPath(), this);
            }
         }

         return true;
      }
   }

   /**
    * Returns the packed record under the cursor, or null when the index is out of range or the row
    * is hidden.
    */
   private byte[] selectedRecord() {
      Page target;
      LayoutBox node = (target = this.listener.currentTarget()).cursorNode;
      int index = target.cursorIndex;
      if (node != null && index >= 0 && index < node.childCount && target.isVisible(node, index)) {
         byte[] record = null;
         if (node != null && index != -1) {
            // A child is either a bare byte[] record or a LayoutBox whose data holds the record.
            record = node.children[index] instanceof byte[] ? (byte[])node.children[index] : ((LayoutBox)node.children[index]).data;
         }

         return record;
      } else {
         return null;
      }
   }

   /**
    * Maps the record to its row via the key stored in it, using that index into the current page's
    * pendingEntries. Callers pass selectedRecord() directly, so a null record reaches
    * indexOfField.
    */
   private Object findItem(byte[] record) {
      Page target = this.listener.currentTarget();
      int index = LayoutBox.indexOfField(record, CardWindow.keyBytes, 0);
      return (Object[])target.pendingEntries.elementAt(index);
   }

   /**
    * False with no selection or an attribute of -1, and false when flag 2 is set. That makes the
    * "..." row refuse copy-free actions such as rename and details.
    */
   public final boolean isWritable() {
      int attribute;
      if (!this.hasSelection() || (attribute = this.selectedAttribute()) == -1) {
         return false;
      }

      return TextUtil.hasFlag(attribute, 2) ? false : true;
   }

   /**
    * The second flag byte of the selected row's record.
    */
   private final int selectedAttribute() {
      return ((byte[])((Object[])this.findItem(this.selectedRecord()))[2])[1];
   }

   /**
    * The card's URL "ext:fls-rename" is what setHandler checks before accepting a submission.
    */
   private void configureRenameDialog() {
      renameCard(this.listener, new StringBuffer().append("ext:fls").append("-rename").toString(), this.selectedPath(),
            this.selectedName(), this.renameCommand, this.cancelCommand);
   }

   /** The rename card of the file at path, named name, at url; DownloadManager's too. */
   static void renameCard(CardWindow listener, String url, String path, String name, MenuItem rename, MenuItem cancel) {
      // Builds the rename card with the path as text, an editable "n" field holding name, and a
      // hidden "h" record holding path. Installs rename and cancel as the soft keys. Failures are
      // swallowed, but a repaint is always requested.
      Page page = Page.createDefault();

      try {
         page.setUrl(url);
         page.setMode(1);
         page.initTreeDefault();
         page.refresh();
         page.setTitle(StringTable.get(481));
         page.appendChars(path.toCharArray());
         page.pushEnd();
         // The "n" field starts with the current name; the numbers passed are layout and length
         // settings of addTextRegion.
         page.addTextRegion(0, "n", null, name, null, AppContext.defaultFont, 4, 512, -1, 2, 1, false);
         // Carries the original path, which setHandler reads back as the second value of row 1.
         page.addGroupRecord(TextUtil.toChars("h"), null, TextUtil.toChars(path), 0);
         page.applyTarget(true, -1);
         page.popNode();
         page.closeTreeDefault();
         listener.pushCard(page);
         listener.updateCommands(rename, cancel);
      } catch (Exception e) {
      } finally {
         listener.requestRepaint();
      }

   }

   /**
    * An open left or right menu gets the key first. Otherwise -6 and -7 act as the left and right
    * soft keys, -8 runs action 21 then goes back, and 8 or 53 open the selection. Keys not
    * consumed go to the listener.
    */
   public final void handleCodes(int code, int[] keys) {
      if (this.listener.leftMenu != null && this.listener.leftMenu.active == 1) {
         this.listener.leftMenu.handleKey(code);
      } else if (this.listener.rightMenu != null && this.listener.rightMenu.active == 1) {
         this.listener.rightMenu.handleKey(code);
      } else {
         switch(code) {
         // Runs action 21 and then goBack in the same call, so the list is left even when action
         // 21 is only waiting for confirmation.
         case -8:
            this.setMode((byte)21);
            this.response.goBack();
            return;
         case -7:
            this.setHandler(this.listener.getRightCommand());
            return;
         case -6:
            this.setHandler(this.listener.getLeftCommand());
            return;
         // Falls through to the listener's dispatch when the cursor is not on a list row.
         case 8:
         case 53:
            if (!this.openSelected()) {
               break;
            }

            return;
         default:
            break;
         }

         this.listener.dispatch(code, keys);
      }
   }

   /**
    * Draws one row: an icon for folder, parent link or file, then the name truncated with "..." to
    * fit. Always returns true.
    */
   public static boolean paintItem(GraphicsContext graphics, Page page, byte[] box, Object data) {
      int x = LayoutBox.getPackedHigh(box, 1);
      int y = LayoutBox.getPackedLow(box, 1) + 2;
      int width = LayoutBox.getPackedHigh(box, 5);
      int height = LayoutBox.getPackedLow(box, 5);
      // Centres a 15-pixel icon in the row; a height of 24 puts it 4 pixels below y.
      int iconY = y + (height - 15 >> 1);
      Object[] item;
      String name = (String)(item = (Object[])data)[0];
      byte[] flags = (byte[])item[2];
      Image icon = null;
      // Icon 27 marks the "..." parent row, 26 other folders, 28 files.
      if (flags[0] == 1) {
         if (TextUtil.hasFlag(flags[1], 2)) {
            icon = AppSettings.loadIcon(27);
         } else {
            icon = AppSettings.loadIcon(26);
         }
      } else if (flags[0] == 0) {
         icon = AppSettings.loadIcon(28);
      }

      if (icon != null) {
         graphics.drawImage2(icon, x, iconY, 20);
      }

      graphics.setColor(AppSettings.settingsValues[250]);
      graphics.setFontIndex(page.encoding);
      // The name starts 15 pixels right of x and has the remaining width, so a 232-pixel row
      // leaves 217 pixels for text.
      graphics.drawTruncatedString(name, x + 13 + 2, y, width - 13 - 2, height, 1, 2, "...", true, 0);
      return true;
   }

   /**
    * Lists up to five root folders as {name, path, {1, 1}} rows. Platforms 0 and 3 use the
    * fileconn.dir system properties. Variant 1 elsewhere uses three fixed "Nand/" folders, and
    * other platforms get an empty list.
    */
   private static Vector buildRoots() {
      Vector roots = new Vector(5);
      String[] names = new String[5];
      String[] paths = new String[5];
      if (!DevicePlatform.isPlatform0() && !DevicePlatform.isPlatform3()) {
         if (DevicePlatform.isVariant1()) {
            names[0] = StringTable.get(509);
            paths[0] = "Nand/picture/";
            names[1] = StringTable.get(510);
            paths[1] = "Nand/music/";
            names[2] = StringTable.get(512);
            paths[2] = "Nand/video/";
         }
      } else {
         // Each path and its display name come from system properties, and either may be null.
         names[0] = TextUtil.getProperty("fileconn.dir.graphics.name");
         paths[0] = TextUtil.getProperty("fileconn.dir.graphics");
         names[1] = TextUtil.getProperty("fileconn.dir.music.name");
         paths[1] = TextUtil.getProperty("fileconn.dir.music");
         names[2] = TextUtil.getProperty("fileconn.dir.tones.name");
         paths[2] = TextUtil.getProperty("fileconn.dir.tones");
         names[3] = TextUtil.getProperty("fileconn.dir.photos.name");
         paths[3] = TextUtil.getProperty("fileconn.dir.photos");
         names[4] = TextUtil.getProperty("fileconn.dir.videos.name");
         paths[4] = TextUtil.getProperty("fileconn.dir.videos");
         String prefix = "file://";

         try {
            int[] defaultNames = new int[]{509, 510, 511, 509, 512};

            // missing names and names starting with a character up to U+0100 use the built-in labels
            for(int i = 0; i < names.length; ++i) {
               names[i] = lastSegment(names[i]);
               // Names whose first character is at most U+0100 use the built-in string instead. An
               // empty name throws here, and the shared catch then skips the rest of both loops.
               if (names[i] == null || names[i] != null && names[i].charAt(0) <= '\u0100') {
                  names[i] = StringTable.get(defaultNames[i]);
               }
            }

            int length = prefix.length();

            for(int i = 0; i < paths.length; ++i) {
               if (paths[i] != null && paths[i].startsWith(prefix)) {
                  paths[i] = paths[i].substring(length + 1);
               }
            }
         } catch (Exception e) {
         }
      }

      // Only entries with a path become rows; a name without a path is dropped.
      for(int i = 0; i < names.length; ++i) {
         if (paths[i] != null) {
            roots.addElement(new Object[]{names[i], paths[i], new byte[]{1, 1}});
         }
      }

      return roots;
   }

   private static String lastSegment(String path) {
      if (path != null && path.length() > 1) {
         String result = path;

         try {
            if (result.endsWith("/")) {
               result = result.substring(0, result.length() - 1);
            }

            int slash;
            if ((slash = result.lastIndexOf(47)) >= 0 && slash < result.length()) {
               result = result.substring(slash + 1);
            }
         } catch (Exception e) {
         }

         return result;
      } else {
         return path;
      }
   }

   /**
    * Returns -1 when the file cannot be opened or sized; the handle is not closed here.
    */
   private static long fileSize(String path) {
      try {
         return FileHandle.open(path, 3).fileSize();
      } catch (Exception e) {
      }

      return -1L;
   }

   /**
    * Resets the remembered location to the root.
    */
   public static void cinitclone() {
      savedPath = "/";
   }

   /**
    * Leaves savedPath null, so a later mode 0, path kind 0 browser starts with a null url.
    */
   public static void clears() {
      savedPath = null;
   }

   static {
      // Registers this class with code 11 and sets the starting location to "/" when the class
      // loads.
      Static.regClass(11);
      cinitclone();
   }
}
