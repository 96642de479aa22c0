/*
 * Issues notification ids from a thread-safe counter seeded with the current time in seconds, and
 * each call returns the next value.
 */
package com.dorrerex.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for posted notifications, also used as the request codes of their pending intents.
 */
public class NotificationUtil {

    private static final AtomicInteger sLastId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int getNotificatiopnId() {
        return sLastId.incrementAndGet();
    }
}
