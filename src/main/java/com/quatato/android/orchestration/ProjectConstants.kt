package com.quatato.android.orchestration

/**
 *  Constants used by the orchestration plugin.
 */
object ProjectConstants {

    /** Child directory of the project build directory used for orchestration operations. */
    const val PLUGIN_BUILD_DIR = "orchestration"
}
