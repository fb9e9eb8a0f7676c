package com.alvevo.Service;

/**
 * Sender and receivers of the notification broadcast must use these exact strings.
 */
public class Constant{
    //INTENT AND BUNDLE SENT VALUES
    public static final String KEY_RAW_JSON_DATA_NOTIFICATION = "data";
    //BROADCAST EVENTS
    public static final String NEW_NOTIFICATION_EVENT = "NEW_NOTIFICATION_EVENT";
}
