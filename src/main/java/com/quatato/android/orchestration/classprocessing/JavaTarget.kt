/*
 * Holds a Java target as an unvalidated String in its own type.
 */
package com.quatato.android.orchestration.classprocessing

@JvmInline public value class JavaTarget(public val target: String)
