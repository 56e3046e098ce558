// Stand-in for F.O.X's AIR extension holder of the AdManager that its functions share.
package jp.peldeVan.android.ane.a;

import jp.peldeVan.android.AdManager;

public final class a {
    public static AdManager a_4;
}
