package me.galmevan.app.ui.fragment;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin function to the mapping function interface
 */
final class Function1Wrapper implements Function {
    /**
     * The function to pipe {@code apply} to
     */
    private final Function1 function;

    /**
     * Create a wrapper
     * @param function  The function to delegate to
     */
    Function1Wrapper(final Function1 function) {
        this.function = function;
    }

    /**
     * Pipe to the internal function
     * @param t     The argument to pipe
     * @return      Whatever the internal function returns
     */
    @Override
    public final Object apply(final Object t) {
        // The result is passed back uncast, so callers must expect whatever type the Kotlin
        // function yields.
        return this.function.invoke(t);
    }
}
