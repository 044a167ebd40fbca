// Stand-in for the Android support library's ActionBar (com.android.support), which no registry here serves.
package android.support.v7.app;

/** The support action bar, acting on the framework's action bar. */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void hide() {
        actionBar.hide();
    }
}
