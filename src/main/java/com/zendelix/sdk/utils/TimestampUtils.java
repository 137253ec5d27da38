package com.zendelix.sdk.utils;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

public class TimestampUtils {

    /** The milliseconds of an ISO 8601 timestamp such as "2024-05-01T10:00:00Z"; 0 for none or a bad one. */
    public static long millisFromIso8601Timestamp(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return 0;
        }
        try {
            return OffsetDateTime.parse(timestamp).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }
}
