/*
 * Gson fills these fields by reflection; with no setters or constructor, a key absent from the
 * JSON leaves its field at 0.
 */
package com.miderix.accountmanager;

/**
 * The answer of subscribe.php, read by Gson: the subscriber's user id and status (1 is active).
 */
public class Subscribe {
    private int userId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
