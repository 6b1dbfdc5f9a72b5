/*
 * Wraps the incremental flag so a bare Boolean can't be passed.
 */
package com.quatato.android.orchestration.classprocessing

@JvmInline public value class Incremental(public val incremental: Boolean)
