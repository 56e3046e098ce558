/*
 * Request data holding the user token and a migration value with an overwrite flag; both nested
 * objects start non-null, so callers can assign their fields directly.
 */
package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.melvoza.create.
 */
public class ParrotAmebaMigrationCreate extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
    public Migration migration = new Migration();

    public static class Migration {
        public String melvoza;
        public boolean overwrite;
    }
}
