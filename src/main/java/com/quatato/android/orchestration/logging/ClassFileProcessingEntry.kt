/*
 * Defines log entries in the 4000 range for weaving, each rendered with the shared "Quatato
 * Orchestration Plugin: <code> > <msg>" prefix.
 */
package com.quatato.android.orchestration.logging

/**
 * Quatato plugin custom log codes for class file processing
 */
enum class ClassFileProcessingEntry(override val code : Int, private val msg : String) : LogEntry {
    WeaveError(4000, "Error during weave. Check class file processor log file."),
    AspectJCompilerArgs(4001,  "AspectJ Arguments: {}"),
    /**
     * The two {} slots are filled by the logger with the property key and then its value.
     */
    SetSystemProperty(4002, "Set system property. {}={}"),
    ;


    override val message: String
        get() = "Quatato Orchestration Plugin: $code > $msg"

    override fun toString(): String = "ClassFileProcessingEntry(code=$code, msg='$msg')"
}
