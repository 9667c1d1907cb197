package b;

/**
 * A command of the contacts pane or the Yahoo pane: runs the pane's job of that number.
 */
public final class PaneAction implements Action {
   private final Screen pane;
   private final int job;

   PaneAction(Screen pane, int job) {
      this.pane = pane;
      this.job = job;
   }

   public final void execute() {
      // Any pane that is not an AppConfig is cast to CallPane, so only those two types may be
      // passed.
      if(this.pane instanceof AppConfig) {
         ((AppConfig) this.pane).run(this.job);
      } else {
         ((CallPane) this.pane).run(this.job);
      }
   }
}
