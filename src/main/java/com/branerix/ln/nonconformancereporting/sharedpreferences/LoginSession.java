package com.branerix.ln.nonconformancereporting.sharedpreferences;

import android.os.Message;

/**
 * Class to save the tokens of the current login session.
 */
public class LoginSession {

    /**
     * Action codes SYNC_AND_PROCEED to FLOW_ONLINE are distinct ints, most likely used as
     * Message.what for the stored message.
     */
    public static final int SYNC_AND_PROCEED = 0;
    public static final int DISCARD_AND_PROCEED = 1;
    public static final int GET_FRESH_DATA = 2;
    public static final int LOGOUT_AND_LOGIN = 3;
    public static final int FLOW_OFFLINE = 4;
    public static final int FLOW_ONLINE = 5;
    /**
     * Single process-wide instance; the tokens live only in memory and are lost when the process
     * dies.
     */
    private static LoginSession loginSession = null;
    private String accessToken = "";
    private String refreshToken = "";
    private String expiresIn = "";
    private Message message;

    private LoginSession() {
    }

    /**
     * Synchronized so that threads calling it at the same time cannot create two instances.
     */
    public static synchronized LoginSession getInstance() {
        if (loginSession == null) {
            loginSession = new LoginSession();
        }
        return loginSession;
    }

    /**
     * Function to set the tokens for the current login session
     *
     * @param accessToken the access token
     * @param refreshToken the refresh token
     * @param expiresIn the expire time
     */
    public void setSessionTokens(String accessToken, String refreshToken, String expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }
    /**
     * Function to get the tokens for the current login session
     *
     * @return the access token
     */
    public String getAccessToken() {
        return accessToken;
    }
    /**
     * Function to get the tokens for the current login session
     *
     * @return the refresh token
     */
    public String getRefreshToken() {
        return refreshToken;
    }
    /**
     * Function to get the message used for event handling
     *
     * @return the message
     */
    public Message getMessageForEventHandling() {
        return message;
    }
    /**
     * Function to set the message used for event handling
     *
     * @param message the message
     */
    public void setMessageForEventHandling(Message message) {
        this.message = message;
    }

}
