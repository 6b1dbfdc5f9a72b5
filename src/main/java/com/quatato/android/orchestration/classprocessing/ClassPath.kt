/*
 * Gives the class-path file list its own type, inlined at runtime.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline public value class ClassPath(public val paths: List<File>)
