/*
 * Read-only login reply with a user id, a token, the social provider and the id there; its fields
 * have getters but no setters or constructor.
 */
package io.pelradex.sdk.models.social;

/**
 * The server's reply to a login.
 */
public class SocialLogin {

    private String uid;
    private String spilToken;
    private String socialProvider;
    private String socialId;

    public String getUid() {
        return uid;
    }

    public String getSpilToken() {
        return spilToken;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public String getSocialId() {
        return socialId;
    }
}
