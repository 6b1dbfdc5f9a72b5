/*
 * Checks that applying the orchestration plugin by its id sets it up inside an Android project,
 * and that applying it to a project with no Android plugin fails. The parameterized test runs once
 * with the application plugin and once with the library plugin, applying it first in each run. It
 * then inspects the nested extensions, the `quatato` configuration, the AspectJ runtime dependency
 * on `runtimeOnly`, the repositories and the registered transforms.
 */
package com.quatato.android.orchestration

import com.quatato.android.orchestration.api.OrchestrationModel
import com.quatato.android.orchestration.api.classprocessing.ClassProcessingModel
import com.quatato.android.orchestration.api.resources.ResourceModel
import com.quatato.android.orchestration.transformation.AspectJTransformer
import com.quatato.android.orchestration.util.androidExtension
import java.io.File
import org.gradle.api.GradleException
import org.gradle.api.plugins.ExtensionAware
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class OrchestrationPluginTest {

    @TempDir
    lateinit var projectDir: File

    @ParameterizedTest
    @ValueSource(strings = ["com.android.application", "com.android.library"])
    fun `applies by its id to an Android project`(androidPlugin: String) {
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        // The Android plugin is applied before the orchestration plugin; the second test shows
        // that applying the orchestration plugin without one throws.
        project.pluginManager.apply(androidPlugin)
        project.pluginManager.apply("com.quatato.android.orchestration")

        // The top-level extension is cast to ExtensionAware because the class-processing and
        // resource models are registered on it, not on the project.
        val quatato = project.extensions.getByName(OrchestrationModel.NAME) as ExtensionAware
        assertTrue(quatato.extensions.getByName(ClassProcessingModel.NAME) is ClassProcessingModel)
        assertTrue(quatato.extensions.getByName(ResourceModel.NAME) is ResourceModel)
        assertTrue(project.configurations.findByName("quatato") != null)
        // Each dependency is rebuilt as a group:name:version string and compared with the constant
        // notation, so all three parts must match exactly.
        assertTrue(project.configurations.getByName("runtimeOnly").dependencies
            .any { "${it.group}:${it.name}:${it.version}" == OrchestrationConstants.ASPECTJ_RUNTIME_DEPENDENCY_NOTATION })
        // Only repositories whose names start with "quatato" are kept, so any the Android plugin
        // adds don't affect the check, while the list order checks the order they were added.
        assertEquals(listOf("quatatoMavenRepository", "quatatoAspectJMilestone"),
            project.repositories.map { it.name }.filter { it.startsWith("quatato") })
        // Exactly one AspectJTransformer must be registered, so both zero and two fail.
        assertEquals(1, project.androidExtension!!.transforms.count { it is AspectJTransformer })
    }

    @Test
    fun `refuses a project without an Android plugin`() {
        val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
        val error = assertThrows(GradleException::class.java) {
            project.pluginManager.apply("com.quatato.android.orchestration")
        }
        // Gradle may wrap the plugin's own exception in its apply failure, so the whole cause
        // chain is searched for the message, not only the top error.
        assertTrue(generateSequence<Throwable>(error) { it.cause }.any { it.message == "Android Gradle Plugin required for Quatato Orchestration." })
    }
}
