/*
 * Gradle extension for resource output whose buildDirectory defaults lazily to a resources
 * subdirectory of the orchestration directory, so it tracks later changes to that directory unless
 * set directly.
 */
package com.quatato.android.orchestration.api.resources

import javax.inject.Inject
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.model.ObjectFactory

open class ResourceModel @Inject constructor(objectFactory: ObjectFactory, orchestrationDirectory: DirectoryProperty) {

    companion object {
        const val NAME = "resources"
    }

    val buildDirectory: DirectoryProperty = objectFactory.directoryProperty()
            .apply {
                set(orchestrationDirectory.map { dir -> dir.dir("resources") })
            }
}
