/*
 * Defines log entries in the 3000 range for fetching orchestration resources, each message
 * carrying the shared plugin prefix and its numeric code.
 */
package com.quatato.android.orchestration.logging

/**
 * Quatato plugin custom log codes for FetchResources
 */
enum class FetchResourcesLogEntry(override val code : Int, private val msg : String) : LogEntry {
    FetchingResourcesError(3000, "Error occurred fetching orchestration resources."),
    /**
     * The {} placeholder stays inside the prefixed text, so a logger call must supply one argument
     * for each slot.
     */
    ResourceURL(3001, "Resource url: {} ."),
    CleanOutputDirectory(3002, "Non Incremental Task. Deleting resources."),
    AspectsDownloaded(3003, "Aspects downloaded to: {} ."),
    StreamError(3004, "Could not download and copy resources due to IO error."),
    MalformedURL(3005, "Resource URL invalid. {} ."),
    NullAspectsJarFile(3006, "Orchestration Aspects Jar location null. Check build.gradle configuration."),
    OrchestrationDisabled(3007, "Orchestration disabled. No resources fetched."),
    NullAspectsJarDownloadUrl(3008, "Orchestration aspects download URL is null."),
    ;


    override val message: String
        get() = "Quatato Orchestration Plugin: $code > $msg"

    override fun toString(): String = "FetchResourcesLogEntry(code=$code, msg='$msg')"
}
