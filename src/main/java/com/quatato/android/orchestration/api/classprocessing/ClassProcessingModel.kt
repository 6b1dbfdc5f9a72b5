/*
 * Holds class-processing settings as lazy Gradle properties, with defaults for the log location,
 * the Java source and output levels, and which configurations are processed. Build scripts add
 * free-form string pairs to properties. classProcessingProperties derives a map from them,
 * renaming known public keys to internal keys and passing all other keys through unchanged.
 * ignoreMissingMetadata is a shortcut that puts one such public key with the value true.
 */
package com.quatato.android.orchestration.api.classprocessing

import java.io.File
import javax.inject.Inject
import org.gradle.api.JavaVersion
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.MapProperty
import org.gradle.api.provider.Property
import org.gradle.api.provider.Provider

open class ClassProcessingModel @Inject constructor(objectFactory: ObjectFactory, orchestrationDirectory: DirectoryProperty) {

    companion object {
        const val NAME = "classProcessing"

        private const val propertiesRootNamespace = "quatato"
        private const val propertiesClassProcessingNamespace = "$propertiesRootNamespace.classprocessing"
        private const val propertyIgnoreMissingMetadata = "$propertiesClassProcessingNamespace.ignoreMissingMetaData"

        // maps the keys of the public configuration to the internal keys used for processing
        internal val publicToInternalPropertyKeys = mapOf(
                propertyIgnoreMissingMetadata to "aspectj.debug565713"
        )
    }

    /**
     * The default is mapped from orchestrationDirectory, so it follows later changes to that
     * directory: for example, dir resolves to dir/classFileProcessorLog.log.
     */
    val logfile: RegularFileProperty = objectFactory.fileProperty().apply {
        set(orchestrationDirectory.map { it.file("classFileProcessorLog.log") })
    }

    val javaSourceTarget: Property<JavaVersion> = objectFactory.property(JavaVersion::class.java).apply {
        set(JavaVersion.VERSION_1_7)
    }

    val javaOutputTarget: Property<JavaVersion> = objectFactory.property(JavaVersion::class.java).apply {
        set(JavaVersion.VERSION_1_7)
    }

    val processMainConfiguration: Property<Boolean> = objectFactory.property(Boolean::class.java).apply {
        set(true)
    }

    val processTestConfiguration: Property<Boolean> = objectFactory.property(Boolean::class.java).apply {
        set(false)
    }

    val properties: MapProperty<String, String> = objectFactory.mapProperty(String::class.java, String::class.java)

    internal val androidBootClassPath: ListProperty<File> = objectFactory.listProperty(File::class.java)

    /**
     * Recomputed lazily whenever it is read. A key found in publicToInternalPropertyKeys is
     * swapped for its internal key and the value is kept. If a public key and its internal key are
     * both set, toMap keeps whichever entry comes later.
     */
    internal val classProcessingProperties: Provider<Map<String, String>> = properties.map { props ->
        props.entries.map { propEntry ->
            if (publicToInternalPropertyKeys.containsKey(propEntry.key)) {
                Pair(publicToInternalPropertyKeys[propEntry.key]!!, propEntry.value)
            } else {
                Pair(propEntry.key, propEntry.value)
            }
        }.toMap()
    }

    /**
     * Writes the public key rather than the internal one, so the renaming in
     * classProcessingProperties applies when that map is read.
     */
    fun ignoreMissingMetadata() {
        properties.put(propertyIgnoreMissingMetadata, "true")
    }
}
