/*
 * Gradle extension model, registered under NAME, holding one enabled flag that defaults to true
 * until a build script sets it.
 */
package com.quatato.android.orchestration.api

import javax.inject.Inject
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property

open class OrchestrationModel @Inject constructor(objects: ObjectFactory) {

    companion object {
        const val NAME = "quatato"
    }

    val enabled: Property<Boolean> = objects.property(Boolean::class.java).apply {
        set(true)
    }
}
