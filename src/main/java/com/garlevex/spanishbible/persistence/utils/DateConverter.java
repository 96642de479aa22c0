/*
 * Lets Room store Date values as Long millisecond timestamps and read them back, mapping null to
 * null in both directions.
 */
package com.garlevex.spanishbible.persistence.utils;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
        @TypeConverter
        public static Date toDate(Long timestamp) {
            return timestamp == null ? null : new Date(timestamp);
        }

        @TypeConverter
        public static Long toTimestamp(Date date) {
            return date == null ? null : date.getTime();
        }
}
