package com.quatato.android.orchestration.logging

/**
 * A log entry with a numeric code and a formatted message.
 */
interface LogEntry {
    /**
     * Numeric identifier grouped by range per enum, 1000s through 4000s.
     */
    val code : Int
    /**
     * Already formatted with the plugin prefix and code.
     */
    val message : String
}
