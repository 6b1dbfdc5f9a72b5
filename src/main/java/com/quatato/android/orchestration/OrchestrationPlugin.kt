package com.quatato.android.orchestration

import com.quatato.android.orchestration.api.OrchestrationModel
import com.quatato.android.orchestration.api.classprocessing.ClassProcessingModel
import com.quatato.android.orchestration.api.resources.ResourceModel
import com.quatato.android.orchestration.logging.PluginLogEntry
import com.quatato.android.orchestration.transformation.AspectJTransformer
import com.quatato.android.orchestration.util.androidExtension
import com.quatato.android.orchestration.util.androidPluginApplied
import com.quatato.android.orchestration.util.getNestedExtension

import java.net.URI

import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.file.FileCollection
import org.gradle.api.logging.Logging
import org.gradle.api.plugins.ExtensionAware
import org.gradle.util.GradleVersion

/**
 *  The orchestration plugin, a Gradle transform plugin that orchestrates a transformation of the
 *  target project.
 *  Overrides [Plugin.apply] to register and configure the Quatato orchestration transformation.
 *
 *  [Project] Build tree extensions registered by the plugin:
 *  - `quatato`:  root plugin parent extension container.
 *  - Child extensions:
 *    - `classProcessing`:  container for class processing related configuration.
 *    - `resources`:  root container for configuration used to
 *      orchestrate transformation behavior of one or more resource files.
 */
class OrchestrationPlugin : Plugin<Project> {

    private val log = Logging.getLogger(this.javaClass)

    /**
     *  Configures the build tree extensions related to the plugin.
     *
     *  @param [project] The requesting [Project].
     *  @param [quatatoDependencyConfiguration] The configuration containing Quatato-related
     *  dependencies.
     *  @return Returns the registered plugin [OrchestrationModel] instance.
     */
    private fun configureExtension(
        project: Project,
        quatatoDependencyConfiguration: Configuration
    ): OrchestrationModel {

        // One directory property, `build/orchestration`, is shared by both child extensions so
        // their outputs land under the same root.
        val pluginBuildDir = project.objects.directoryProperty().apply {
            set(project.layout.buildDirectory.dir(ProjectConstants.PLUGIN_BUILD_DIR))
        }

        val orchestrationModel: OrchestrationModel =
            project.extensions.create(
                OrchestrationModel.NAME,
                OrchestrationModel::class.java,
                project.objects
            )

        // The safe cast yields null if Gradle did not decorate the model as ExtensionAware; that
        // case is turned into a GradleException below rather than a cast error.
        val classProcessingExtension = (orchestrationModel as? ExtensionAware)?.extensions?.let {

            it.create(
                ClassProcessingModel.NAME,
                ClassProcessingModel::class.java,
                project.objects,
                pluginBuildDir
            ).also { extension ->

                extension.androidBootClassPath.set(project.providers.provider {
                    project.androidExtension?.bootClasspath
                })
            }
        }

        val resourceExtension = (orchestrationModel as? ExtensionAware)?.extensions?.create(
            ResourceModel.NAME,
            ResourceModel::class.java,
            project.objects,
            pluginBuildDir
        )

        // Either child extension missing means the model could not take extensions, and later
        // lookups of `classProcessing` would fail.
        if (classProcessingExtension == null || resourceExtension == null) {
            throw GradleException(PluginLogEntry.GradleExtensionAwareNull.message)
        }

        log.lifecycle(PluginLogEntry.AppliedExtension.message)

        return orchestrationModel
    }

    /**
     * Plugin entry point, invoked when plugin is included via the `plugins` or `buildscript`
     * Gradle configuration block.  Overrides [Plugin.apply] and examines/modifies Gradle
     * start-up behavior with respect to bytecode transformation.
     * @param [target]: The requesting [Project].
     */
    override fun apply(target: Project) {

        log.info(PluginLogEntry.VersionMessage.message, OrchestrationConstants.PLUGIN_VERSION)

        // Both checks run before any repository, configuration or extension is created, so an
        // unsupported setup fails without leaving partial state on the project.
        checkGradleVersion()
        checkForAndroidPlugin(target)

        // The repositories are added before any dependency is declared so that the android-aspects
        // artifact and the AspectJ milestone runtime can be resolved from them.
        createQuatatoMavenRepository(target)
        // The AspectJ runtime notation names a milestone build, which is resolved from this
        // milestone repository.
        createAspectJMilestoneMavenRepository(target)

        // The configuration must exist before configureExtension and configureTransformers,
        // because the transformer reads its files through a property bound to it.
        val quatatoConfiguration = createQuatatoConfiguration(target)

        val quatatoOrchestrationModel =
            configureExtension(target, quatatoConfiguration)

        // Adding to `runtimeOnly` assumes the Android plugin created that configuration, which
        // checkForAndroidPlugin has already required.
        configureRequiredDependencies(target)

        configureTransformers(target, quatatoOrchestrationModel, quatatoConfiguration)

        log.lifecycle(PluginLogEntry.Applied.message, target.name)
    }

    /**
     * Adds and creates a Maven repository to the target project to allow artifact
     * resolution using the Quatato android-aspects artifact.
     *
     * @param target: Target project to which the repository should be added.
     */
    private fun createQuatatoMavenRepository(target: Project) {
        target.repositories.maven {
            it.setUrl(OrchestrationConstants.ANDROID_ASPECTS_REPOSITORY)
            it.name = "quatatoMavenRepository"
        }
    }

    /**
     * Adds the milestone Maven repository from which the AspectJ runtime milestone is resolved.
     *
     * @param target: Target project to which the repository should be added.
     */
    private fun createAspectJMilestoneMavenRepository(target: Project) {
        target.repositories.maven {
            it.setUrl(URI("https://repo.spring.io/milestone"))
            it.name = "quatatoAspectJMilestone"
        }
    }

    /**
     * Creates the Quatato-specific Gradle configuration. The specific configuration requires
     * a dependency on the `android-aspects` artifact.
     *
     * @param target: The requesting [Project].
     * @return The Quatato configuration.
     */
    private fun createQuatatoConfiguration(target: Project): Configuration {

        return target.configurations.create("quatato").apply {

            // Hidden so the configuration does not show in other projects' view of this one; it
            // exists only to feed the transformer.
            isVisible = false
            description = "Quatato Orchestration Plugin aspects configuration."

            // defaultDependencies runs only if the configuration is still empty when first
            // resolved, so any dependency a build script declares on `quatato` replaces the
            // default android-aspects artifact instead of adding to it.
            defaultDependencies {
                it.add(target.dependencies.create(OrchestrationConstants.ANDROID_ASPECTS_DEPENDENCY_NOTATION))
            }
        }
    }

    /**
     * Ensures the active Gradle distribution supports the required version of Gradle.
     */
    private fun checkGradleVersion() {

        val gradleVersion = GradleVersion.current()

        // GradleVersion is Comparable, so this fails only when the running Gradle is strictly
        // older than 5.6.4; exactly 5.6.4 passes.
        if (OrchestrationConstants.PLUGIN_GRADLE_VERSION > gradleVersion) {
            log.error(
                PluginLogEntry.InvalidGradleVersion.message,
                gradleVersion,
                OrchestrationConstants.PLUGIN_GRADLE_VERSION
            )

            throw GradleException("Gradle version ${OrchestrationConstants.PLUGIN_GRADLE_VERSION.version} required for ${OrchestrationConstants.PLUGIN_NAME}")
        }
    }

    /**
     * Ensures that the com.android.application or com.android.library plugin has been applied
     * to the target project. This is a critically prerequisite for the Quatato plugin to function.
     *
     * @param target: Target project to which the plugin has been applied.
     */
    private fun checkForAndroidPlugin(target: Project) {

        if (!target.androidPluginApplied) {
            log.error(PluginLogEntry.AndroidNotApplied.message)
            throw GradleException("Android Gradle Plugin required for Quatato Orchestration.")
        }
    }

    /**
     * Configures and registers the AspectJ transformation.
     *
     * @param target: Target project to which the plugin has been applied.
     */
    private fun configureTransformers(target: Project, orchestrationModel: OrchestrationModel, configuration: Configuration) {

        val androidExt = target.androidExtension

        if (androidExt != null) {

            // Wrapping the configuration in a property defers resolution; the transformer reads
            // the files only when it runs, not while the project is being configured.
            val aspectDependencyConfiguration = target.objects.property(FileCollection::class.java).apply { set(configuration) }

            androidExt.registerTransform(AspectJTransformer(
                orchestrationModel,
                aspectDependencyConfiguration,
                target.getNestedExtension<ClassProcessingModel>(ClassProcessingModel.NAME)
            ))

            // The guard skips building the debug call when debug logging is off.
            if (log.isDebugEnabled)
                log.debug(PluginLogEntry.AspectJTransformAdded.message)

        } else {
            // Reached only if the Android plugin is applied but exposes no extension; the build is
            // stopped because no transform can be registered.
            log.error(PluginLogEntry.AndroidExtensionNotFound.message)
            throw GradleException("Android Gradle Plugin orchestrationModel required for ${OrchestrationConstants.PLUGIN_NAME}")
        }
    }

    /**
     * Adds the AspectJ runtime to the `runtimeOnly` configuration of the target project.
     *
     * @param target: Target project to which the plugin has been applied.
     */
    private fun configureRequiredDependencies(target: Project) {

        target.dependencies.add(
            "runtimeOnly",
            OrchestrationConstants.ASPECTJ_RUNTIME_DEPENDENCY_NOTATION
        )
    }
}
