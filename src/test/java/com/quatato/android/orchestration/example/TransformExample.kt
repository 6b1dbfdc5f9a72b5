@file:JvmName("TransformExample")

package com.quatato.android.orchestration.example

import com.android.build.api.transform.Context
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import com.quatato.android.orchestration.transformation.AspectJTransformer
import com.quatato.android.orchestration.util.androidExtension
import java.io.File
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

/** The stand-in Android SDK and aspects jar, relative to the project root (see README). */
val STAND_IN_SDK = File("stubs/android-sdk")
/**
 * These paths resolve against the working directory, so the tests must run from the project root.
 */
val STAND_IN_ASPECTS_JAR = File("target/android-aspects/android-aspects-1.0.0.jar")

/** The jar that holds the AspectJ runtime (`org.aspectj.lang`) on this class path. */
val ASPECTJ_RUNTIME: File = File(org.aspectj.lang.JoinPoint::class.java.protectionDomain.codeSource.location.toURI())

/**
 * An Android app project in [dir], as a build script sets it up: the stand-in SDK, this plugin
 * applied by its id, and the aspects jar as a file dependency of `quatato`.
 */
fun androidProject(dir: File, aspectsJar: File = STAND_IN_ASPECTS_JAR): Project {
    dir.mkdirs()
    // The Android plugin reads sdk.dir from local.properties, so the file must exist before that
    // plugin is applied.
    File(dir, "local.properties").writeText("sdk.dir=${STAND_IN_SDK.absolutePath}\n")
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.pluginManager.apply("com.android.application")
    project.androidExtension!!.apply {
        compileSdkVersion(33)
        buildToolsVersion("33.0.1")
    }
    // This plugin is applied after the Android plugin, since it fails without one.
    project.pluginManager.apply("com.quatato.android.orchestration")
    // The path is made absolute because project.files resolves a relative path against the project
    // directory, not the working directory.
    project.dependencies.add("quatato", project.files(aspectsJar.absoluteFile))
    return project
}

val Project.aspectJTransformer: AspectJTransformer
    get() = androidExtension!!.transforms.filterIsInstance<AspectJTransformer>().single()

/** One transform input holding [files]: directories become directory inputs, other files jar inputs. */
fun transformInput(files: List<File>): TransformInput = object : TransformInput {
    // A path that is neither a file nor a directory, such as one that doesn't exist, appears in
    // neither list and is dropped.
    override fun getJarInputs(): Collection<JarInput> = files.filter { it.isFile }.map { file ->
        object : JarInput, QualifiedContent by content(file) {
            override fun getStatus() = Status.NOTCHANGED
        }
    }

    override fun getDirectoryInputs(): Collection<DirectoryInput> = files.filter { it.isDirectory }.map { file ->
        object : DirectoryInput, QualifiedContent by content(file) {
            override fun getChangedFiles() = emptyMap<File, Status>()
        }
    }
}

private fun content(file: File) = object : QualifiedContent {
    override fun getName() = file.name
    override fun getFile() = file
    override fun getContentTypes() = setOf(QualifiedContent.DefaultContentType.CLASSES)
    override fun getScopes() = mutableSetOf(QualifiedContent.Scope.PROJECT)
}

/** Places each content under [dir]: a jar as `<name>.jar`, a directory as `<name>`. */
fun outputProvider(dir: File) = object : TransformOutputProvider {
    override fun deleteAll() {
        dir.deleteRecursively()
    }

    override fun getContentLocation(
        name: String,
        types: MutableSet<QualifiedContent.ContentType>,
        scopes: MutableSet<in QualifiedContent.Scope>,
        format: Format
    ) = File(dir, if (format == Format.JAR) "$name.jar" else name)
}

fun context(variantName: String) = object : Context {
    override fun getVariantName() = variantName
    override fun getProjectName() = "example"
    override fun getPath() = ":example"
    // These three are null, so a transform that touches them fails with this context.
    override fun getTemporaryDir() = null
    override fun getLogging() = null
    override fun getWorkerExecutor() = null
}

/** Runs the registered transform over [inputs] as the Android Gradle Plugin does. */
fun Project.transform(inputs: List<File>, output: File, variantName: String = "debug") =
    aspectJTransformer.transform(
        context(variantName),
        mutableListOf(transformInput(inputs)),
        mutableListOf(transformInput(listOf(ASPECTJ_RUNTIME))),
        outputProvider(output),
        false
    )

/**
 * Usage: TransformExample <project dir> <output dir> <class directory or jar>...
 * Weaves the given classes with the stand-in aspects and prints the files written.
 */
fun main(args: Array<String>) {
    // With fewer than three arguments there is nothing to weave, and the program exits with status
    // 2.
    if (args.size < 3) {
        System.err.println("usage: TransformExample <project dir> <output dir> <class directory or jar>...")
        exitProcess(2)
    }
    val output = File(args[1]).absoluteFile
    androidProject(File(args[0]).absoluteFile)
        .transform(args.drop(2).map { File(it).absoluteFile }, output)
    output.walk().filter { it.isFile }.forEach { println(it) }
    // Gradle leaves a non-daemon thread running.
    exitProcess(0)
}
