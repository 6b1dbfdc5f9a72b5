/*
 * Typed wrapper over source files, kept apart from ClassPath's identical List.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline public value class ClassSource(public val source: List<File>)
