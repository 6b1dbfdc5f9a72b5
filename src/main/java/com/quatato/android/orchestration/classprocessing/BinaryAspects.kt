/*
 * Typed wrapper for the aspect files that ajc receives as -aspectpath.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline
value class BinaryAspects(val aspects: List<File>)
