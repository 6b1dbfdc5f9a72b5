package com.quatato.android.orchestration.logging

/**
 * Quatato plugin custom log codes for AspectJTransformer
 */
enum class AspectJTransformerEntry(override val code: Int, private val msg: String) : LogEntry {
    /**
     * Codes in this enum use the 2000 range; 2003 is not assigned here, so lookups by code must
     * not assume a contiguous sequence.
     */
    EnableOrchestrationFalse(2000, "enabled = false. AspectJ not run."),
    OutputProviderNull(2001, "Android Gradle Plugin did not provide an output provider."),
    NoInputs(2002, "Android Gradle Plugin provided no inputs. AspectJ not run."),
    NullLogFile(2004, "Class file processor log file was null. Check build.gradle configuration."),
    NullReferences(2005, "Referenced inputs were null. Check build.gradle configuration."),
    NullAndroidBootClassPath(2006, "Android boot classpath not set. Ensure Android Gradle Plugin Applied."),
    NullAspectsFile(2007, "Orchestration aspects jar file null. Check build.gradle configuration."),;

    /**
     * Every entry renders as "Quatato Orchestration Plugin: <code> > <msg>", e.g. "Quatato
     * Orchestration Plugin: 2002 > Android Gradle Plugin provided no inputs. AspectJ not run."
     */
    override val message: String
        get() = "Quatato Orchestration Plugin: $code > $msg"

    override fun toString(): String = "AspectJTransformerEntry(code=$code, msg='$msg')"

}
