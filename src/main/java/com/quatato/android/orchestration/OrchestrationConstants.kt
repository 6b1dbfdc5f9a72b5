package com.quatato.android.orchestration

import java.net.URI

import org.gradle.util.GradleVersion

/**
 *  Constants used by the orchestration plugin.
 */
object OrchestrationConstants {

    /** String constant of the registered Quatato plugin name. */
    const val PLUGIN_NAME = "Quatato Orchestration"

    /** String constant of the release version of the plugin. */
    const val PLUGIN_VERSION = "2.0.0"

    /** The minimum required Gradle version for the plugin. */
    internal val PLUGIN_GRADLE_VERSION = GradleVersion.version("5.6.4")

    /**
     * The default QuatatoAndroid orchestration dependency notation for the Quatato Android
     * SDK.
     */
    const val ANDROID_ASPECTS_DEPENDENCY_NOTATION = "com.quatato.android:android-aspects:1.0.0"

    /** The default URI repository to request the `android-aspects` artifact. */
    internal val ANDROID_ASPECTS_REPOSITORY =
        URI("https://artifacts.example/public/repositories/test-repo")


    /**
     * Dependency notation for the default required AspectJ runtime dependency.
     */
    const val ASPECTJ_RUNTIME_DEPENDENCY_NOTATION = "org.aspectj:aspectjrt:1.9.7.M1"


}
