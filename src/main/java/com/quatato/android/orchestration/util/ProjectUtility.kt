/*
 * Checks for the Android Gradle plugin, returns the app or library Android extension, and looks up
 * an extension nested inside another one.
 */
package com.quatato.android.orchestration.util

import com.android.build.gradle.AppPlugin
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import com.android.build.gradle.api.AndroidBasePlugin
import com.android.build.gradle.internal.dsl.BaseAppModuleExtension
import com.quatato.android.orchestration.api.OrchestrationModel
import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware

@Suppress("DEPRECATION")
val Project.androidPluginApplied get() = plugins.hasPlugin(AndroidBasePlugin::class.java)

/**
 * The app plugin is checked before the library plugin, and a project with neither yields null.
 */
val Project.androidExtension: BaseExtension? get() = when {
    plugins.hasPlugin(AppPlugin::class.java) -> extensions.getByType(BaseAppModuleExtension::class.java)

    plugins.hasPlugin(LibraryPlugin::class.java) -> extensions.getByType(LibraryExtension::class.java)

    else -> null
}

/**
 * The cast to T is unchecked, so a wrong T fails where the result is used, not here.
 */
fun <T> Project.getNestedExtension(name: String, root: String = OrchestrationModel.NAME) =
    try {
        (extensions.getByName(root) as? ExtensionAware)?.run { extensions.getByName(name) }
            ?: throw GradleException("Could not retrieve nested extension: $name for root: $root")
    } catch (e: RuntimeException) {
        // A missing root, a root that is not ExtensionAware, or a missing name all end here,
        // because GradleException is itself a RuntimeException.
        throw GradleException("Could not retrieve nested extension: $name for root: $root", e)
    } as T
