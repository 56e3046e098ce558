/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package jp.melvoza.paris;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.melvoza.paris.permission.C2D_MESSAGE";
  }
}
