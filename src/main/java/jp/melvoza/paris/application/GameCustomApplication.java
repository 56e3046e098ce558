/*
 * Application subclass whose onCreate only runs AHGCustomApplication's own startup.
 */
package jp.melvoza.paris.application;

import jp.melvoza.game.android.ahg.application.AHGCustomApplication;

public class GameCustomApplication extends AHGCustomApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
