/*
 * Defines internal log entries in the 1000 range for applying the plugin, using the same prefixed
 * message format as the other log enums.
 */
package com.quatato.android.orchestration.logging

internal enum class PluginLogEntry(override val code: Int, private val msg: String) : LogEntry{
    Applied(1000,  "Plugin applied to project: {}."),
    AppliedExtension(1001, "Extension applied. Configure using 'quatato' block."),
    AppliedTasks(1002, "Tasks added."),
    AndroidNotApplied(1003, "Android plugin not applied. Aborting."),
    AndroidExtensionNotFound(1004, "Android extension not found. Aborting."),
    AspectJTransformAdded(1005, "AspectJ Transformer added to Android Gradle Plugin."),
    VersionMessage(1006, "Plugin version is: {}."),
    /**
     * Expects two arguments in order: the detected Gradle version, then the required one.
     */
    InvalidGradleVersion(1007, "Detected gradle version: {}. Version {} required."),
    GradleExtensionAwareNull(1008, "Gradle created extension is not ExtensionAware. Please contact support."),
    ;

    override val message: String
        get() = "Quatato Orchestration Plugin: $code > $msg"

    override fun toString(): String = "PluginLogEntry(code=$code, msg='$msg')"

}
