/*
 * Abstracts building a Compiler; out makes the factory covariant in it.
 */
package com.quatato.android.orchestration.classprocessing

public interface CompilerFactory<out Compiler> {
    public fun create(): Compiler
}
