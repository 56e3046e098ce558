package jp.co.cyberagent.base.dto;

/**
 * A migration token.
 */
public class ParrotMigration {
    public String token;
}
