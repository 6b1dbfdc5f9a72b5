/*
 * Wraps the log File in its own type, with no checks.
 */
package com.quatato.android.orchestration.classprocessing

import java.io.File

@JvmInline public value class LogFile(public val file: File)
