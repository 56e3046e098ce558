/*
 * Request data pairing the user token with a migration value and an overwrite flag; overwrite is
 * false unless it is set.
 */
package jp.co.cyberagent.base.dto;

/**
 * The data of method migration.google.create.
 */
public class ParrotGoogleMigrationCreate extends Loggable {
    public ParrotUserToken user = new ParrotUserToken();
    public Migration migration = new Migration();

    public static class Migration {
        public String google;
        public boolean overwrite;
    }
}
