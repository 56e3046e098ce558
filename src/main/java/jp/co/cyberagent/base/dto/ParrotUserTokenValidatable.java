/*
 * Base for responses that return a user token: isValid checks that the token is present, and
 * toTokenString extracts it.
 */
package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

import jp.co.cyberagent.base.async.Filter;

/**
 * A Parrot response that hands a user token.
 */
public abstract class ParrotUserTokenValidatable {
    public ParrotUserToken user;

    public boolean isValid() {
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public static Filter<ParrotUserTokenValidatable, String> toTokenString() {
        return new Filter<ParrotUserTokenValidatable, String>() {
            @Override
            public String filter(ParrotUserTokenValidatable value) {
                // Reads user without a null check, so apply this only to responses for which
                // isValid holds.
                return value.user.token;
            }
        };
    }
}
