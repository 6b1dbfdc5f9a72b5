package com.quatato.android.orchestration

/**
 *  Task related constants applicable to the plugin.
 */
object TaskConstants {

    /** Custom Quatato task group name. */
    const val QUATATO_TASK_GROUP = "Quatato"
}
