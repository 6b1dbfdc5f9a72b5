/*
 * Wraps the output File; nothing checks it exists or is a directory.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline public value class OutputLocation(public val directory: File)
