/*
 * Opens the result screen's option menu at entry 0 when run.
 */
package b;
public final class ResultListCommand implements Action {
  private final Menu menu;

  ResultListCommand(ResultScreen result, Menu menu) {
    this.menu = menu;
  }

  public final void execute() {
    ScreenManager.getInstance().openMenu(menu, 0);
  }
}
