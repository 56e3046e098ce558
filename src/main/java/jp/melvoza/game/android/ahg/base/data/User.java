/*
 * Plain holder of user profile fields, all strings, with no validation or defaults.
 */
package jp.melvoza.game.android.ahg.base.data;

/**
 * ユーザー情報 ({@link UserData#setUser(User)}で保存する).
 */
public class User {
	public String id;
	public String name;
	public String birthday;
	public String gender;
	public String locale;
}
