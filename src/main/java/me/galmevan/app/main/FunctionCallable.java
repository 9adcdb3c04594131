/*
 * Lets a Kotlin Function0 run where a java.util.concurrent Callable is expected. call invokes the
 * wrapped function and returns its result unchanged.
 */
package me.galmevan.app.main;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

/* Adapts a Kotlin function to a Callable. */
final class FunctionCallable implements Callable {
    private final Function0 function;

    FunctionCallable(Function0 function0) {
        this.function = function0;
    }

    @Override
    public final Object call() {
        return function.invoke();
    }
}
