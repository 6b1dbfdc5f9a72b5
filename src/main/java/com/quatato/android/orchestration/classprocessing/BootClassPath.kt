/*
 * Typed wrapper for the entries that ajc receives as -bootclasspath.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline
value class BootClassPath(val path: List<File>)
