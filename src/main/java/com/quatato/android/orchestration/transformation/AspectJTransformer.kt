/*
 * Weaves an aspects jar, taken from a dependency configuration, into the project's class inputs
 * with a class file processor, or passes the inputs through unchanged when weaving is off for the
 * variant. Project and sub-project classes are consumed, while referenced project, library and
 * tested-code inputs only form the weaving classpath. Each run first applies the configured system
 * properties and clears the output. Then it either builds ClassFileProcessorArguments and writes
 * woven classes to a directory location and the aspects jar to a jar location, or copies the
 * inputs across. A missing output provider, references, boot classpath, log file or aspects jar
 * stops the build with a GradleException carrying the matching log code.
 */
package com.quatato.android.orchestration.transformation

import com.android.build.api.transform.Context
import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.quatato.android.orchestration.OrchestrationConstants
import com.quatato.android.orchestration.api.OrchestrationModel
import com.quatato.android.orchestration.api.classprocessing.ClassProcessingModel
import com.quatato.android.orchestration.classprocessing.AspectJClassFileProcessor
import com.quatato.android.orchestration.classprocessing.BinaryAspects
import com.quatato.android.orchestration.classprocessing.BootClassPath
import com.quatato.android.orchestration.classprocessing.ClassFileProcessor
import com.quatato.android.orchestration.classprocessing.ClassFileProcessorArguments
import com.quatato.android.orchestration.classprocessing.ClassPath
import com.quatato.android.orchestration.classprocessing.ClassSource
import com.quatato.android.orchestration.classprocessing.Incremental
import com.quatato.android.orchestration.classprocessing.JavaTarget
import com.quatato.android.orchestration.classprocessing.LogFile
import com.quatato.android.orchestration.classprocessing.OutputLocation
import com.quatato.android.orchestration.logging.AspectJTransformerEntry
import com.quatato.android.orchestration.logging.ClassFileProcessingEntry
import com.quatato.android.orchestration.util.collectClassPath
import com.quatato.android.orchestration.util.collectSource
import com.quatato.android.orchestration.util.copyDirectoryInputsTo
import com.quatato.android.orchestration.util.copyJarInputsTo
import com.quatato.android.orchestration.util.copyQuatatoJarInputsTo
import org.gradle.api.GradleException
import org.gradle.api.JavaVersion
import org.gradle.api.file.FileCollection
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging
import org.gradle.api.provider.Property

/**
 * Android transform that weaves the Quatato aspects into the project classes with AspectJ.
 */
class AspectJTransformer(
    private val orchestrationModel: OrchestrationModel,
    private val aspectDependencyConfiguration: Property<FileCollection>,
    private val classProcessingModel: ClassProcessingModel,
    private val classFileProcessor : ClassFileProcessor = AspectJClassFileProcessor(),
    private val log: Logger = Logging.getLogger("AspectJTransformer")
) : Transform() {


    /**
     * Spaces are removed so the name is a single token, giving
     * "QuatatoOrchestrationAspectJTransformer".
     */
    override fun getName(): String = OrchestrationConstants.PLUGIN_NAME.replace(" ", "") + "AspectJTransformer"

    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> = mutableSetOf(QualifiedContent.DefaultContentType.CLASSES)

    /**
     * Each run deletes all prior output and rebuilds it, and the processor is also given
     * Incremental(false).
     */
    override fun isIncremental(): Boolean = false

    /**
     * These scopes are consumed, so their classes must be written to the output by this transform
     * or they drop out of the build.
     */
    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = mutableSetOf(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS)

    /**
     * Referenced inputs are read-only and only feed the weaving classpath; they are never copied
     * to the output.
     */
    override fun getReferencedScopes(): MutableSet<in QualifiedContent.Scope> = mutableSetOf(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.EXTERNAL_LIBRARIES, QualifiedContent.Scope.TESTED_CODE)

    override fun transform(
        context: Context?,
        inputs: MutableCollection<TransformInput>?,
        referencedInputs: MutableCollection<TransformInput>?,
        outputProvider: TransformOutputProvider?,
        isIncremental: Boolean
    ) {
        // A null inputs collection is treated like an empty one, which only logs a warning.
        inputs.orEmpty().also { transformInputs ->
            if (transformInputs.isNotEmpty()) {

                // Properties are set JVM-wide before weaving, so they persist in the build process
                // after this transform. Entries with an empty key are skipped.
                classProcessingModel.classProcessingProperties.orNull?.forEach { (key, value) ->
                    key.takeIf { it.isNotEmpty() }?.apply {
                        System.setProperty(this, value)
                        if (log.isDebugEnabled) log.debug(ClassFileProcessingEntry.SetSystemProperty.message, this, value)
                    }
                }

                outputProvider?.apply {

                    // The output is cleared because the transform is not incremental; stale
                    // classes or jars from an earlier run would otherwise remain.
                    deleteAll()
                    // "jars" and "classes" key two separate locations: a JAR location for the
                    // aspects jar and a directory for woven or copied classes.
                    val outputJars = getContentLocation("jars", outputTypes, scopes, Format.JAR)
                    val outputClasses = getContentLocation("classes", outputTypes, scopes, Format.DIRECTORY)

                    // Both branches write into these two locations, so they are resolved before
                    // the decision.
                    if (shouldProcessInputs(context)) {

                        // References are required only when weaving; the copy-only branch never
                        // reads them.
                        referencedInputs?.let { references ->

                            val projectClassPath = references.collectClassPath()
                            val androidBootClassPath = classProcessingModel.androidBootClassPath.orNull
                                ?: throw GradleException(AspectJTransformerEntry.NullAndroidBootClassPath.message)
                            // Both Java levels fall back to 1.7 when unset and are passed as their
                            // toString form, for example "1.7".
                            val javaTarget = classProcessingModel.javaOutputTarget.getOrElse(JavaVersion.VERSION_1_7)
                            val javaSource = classProcessingModel.javaSourceTarget.getOrElse(JavaVersion.VERSION_1_7)
                            val logfile = classProcessingModel.logfile.asFile.orNull ?: throw GradleException(AspectJTransformerEntry.NullLogFile.message)
                            // For a notation of the form group:name:version this is the name part;
                            // the aspects jar is the first file whose name contains it.
                            val aspectsArtifactName = OrchestrationConstants.ANDROID_ASPECTS_DEPENDENCY_NOTATION.split(":")[1]

                            // An unset configuration or no matching file both end in
                            // NullAspectsFile.
                            val aspectJFile = aspectDependencyConfiguration.orNull?.asFileTree?.firstOrNull { it.name.contains(aspectsArtifactName) } ?: throw GradleException(AspectJTransformerEntry.NullAspectsFile.message)

                            val args = ClassFileProcessorArguments(
                                classSource = ClassSource(transformInputs.collectSource()),
                                classPath = ClassPath(projectClassPath),
                                bootClassPath = BootClassPath(androidBootClassPath),
                                binaryAspects = BinaryAspects(listOf(aspectJFile)),
                                outputLocation = OutputLocation(outputClasses),
                                logFile = LogFile(logfile),
                                javaOutputTarget = JavaTarget(javaTarget.toString()),
                                javaSourceTarget = JavaTarget(javaSource.toString()),
                                incremental = Incremental(false)
                            )

                            // copy the aspectj jar to the transform output
                            aspectJFile.copyTo(outputJars, overwrite = false)
                            // This runs only after the aspects jar copy succeeds.
                            classFileProcessor.process(args)
                            transformInputs.copyQuatatoJarInputsTo(this, inputTypes, scopes)
                        } ?: throw GradleException(AspectJTransformerEntry.NullReferences.message)

                    } else {
                        // This branch runs whenever shouldProcessInputs returns false, not only
                        // when orchestration is disabled.
                        if (log.isDebugEnabled) log.debug(AspectJTransformerEntry.EnableOrchestrationFalse.message)
                        // Inputs pass through unchanged so the consumed scopes still reach the
                        // build output.
                        transformInputs.copyDirectoryInputsTo(outputClasses)
                        transformInputs.copyJarInputsTo(this, inputTypes, scopes)
                    }

                } ?: throw GradleException(AspectJTransformerEntry.OutputProviderNull.message)

            } else {
                // On this path nothing is deleted or written, and the output provider is not
                // checked.
                log.warn(AspectJTransformerEntry.NoInputs.message)
            }
        }
    }

    /**
     * Decides from the build variant and the configuration whether the inputs get woven.
     * @param context the context of the transformation pulled from the Android Transform api
     * @return whether or not to process the input to the Android Gradle Plugin with the AspectJ compiler.
     */
    private fun shouldProcessInputs(context: Context?) : Boolean {
        // All four settings default to true, so an unconfigured build weaves every variant.
        val orchestrationEnabled = orchestrationModel.enabled.getOrElse(true)
        // For example, "debugAndroidTest" lower-cases to "debugandroidtest" and counts as a test
        // variant, while "release" does not; a null context counts as main.
        val isTest = context?.variantName?.toLowerCase()?.contains("test") ?: false
        val processMain = classProcessingModel.processMainConfiguration.getOrElse(true)
        val processTest = classProcessingModel.processTestConfiguration.getOrElse(true)

        // Disabled orchestration overrides both flags; otherwise the flag for the variant kind
        // decides, so a test variant with processTest false is copied, not woven.
        return if (!orchestrationEnabled) false
        else when {
            isTest && processTest -> true
            !isTest && processMain -> true
            else -> false
        }
    }

}
