package com.quatato.android.orchestration.util

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformOutputProvider
import java.io.File

/**
 * Copies every directory input into the same location, overwriting existing files, so a later
 * input replaces a same-named file from an earlier one.
 */
fun Iterable<TransformInput>.copyDirectoryInputsTo(location: File) {
    asSequence()
        .map { it.directoryInputs }
        .flatMap { it.asSequence() }
        .map { it.file }
        .forEach { it.copyRecursively(location, true) }
}

fun Iterable<TransformInput>.collectClassPath(): List<File> = asSequence()
    .flatMap {
        val directories = it.directoryInputs.asSequence().map { it.file }
        val jars = it.jarInputs.asSequence().map { it.file }
        jars + directories
    }
    .toList()

// Same as collectClassPath, minus anything built by the Quatato module itself
fun Iterable<TransformInput>.collectSource(): List<File> = asSequence()
    .flatMap {
        val directories = it.directoryInputs.asSequence().map { it.file }
        val jars = it.jarInputs.asSequence().map { it.file }
        jars + directories
    }
    .filter { !quatatoBuildPath.containsMatchIn(it.path) }
    .toList()

/**
 * Matched anywhere in the path, so any file under a Quatato build directory counts, whether
 * jar or class directory.
 */
private val quatatoBuildPath = Regex(".*/Quatato/build.*")

/**
 * Only jar inputs from the Quatato build are copied here; directory inputs and all other jars
 * are left to the caller.
 */
fun Iterable<TransformInput>.copyQuatatoJarInputsTo(
    provider: TransformOutputProvider,
    inputTypes: MutableSet<QualifiedContent.ContentType>,
    scopes: MutableSet<in QualifiedContent.Scope>
) {
    asSequence()
        .flatMap { it.jarInputs.asSequence() }
        .map { it.file }
        .filter { quatatoBuildPath.containsMatchIn(it.path) }
        .forEach {
            // The jar's file name is the content name, so two matching jars with the same name get
            // the same location and the later copy overwrites.
            val location = provider.getContentLocation(it.name, inputTypes, scopes, Format.JAR)
            it.copyTo(location, true)
        }
}

/**
 * Copies every jar input unchanged, each to the location of its own content name.
 */
fun Iterable<TransformInput>.copyJarInputsTo(
    provider: TransformOutputProvider,
    inputTypes: MutableSet<QualifiedContent.ContentType>,
    scopes: MutableSet<in QualifiedContent.Scope>
) {
    asSequence()
        .flatMap { it.jarInputs.asSequence() }
        .forEach { it.file.copyTo(provider.getContentLocation(it.name, inputTypes, scopes, Format.JAR), true) }
}
