/*
 * Makes the package-private BaseSetting readers reachable from subclasses in other packages.
 */
package jp.melvoza.game.android.ahg.base.setting;

public class AbstractSetting extends BaseSetting {
}
