package me.galmevan.app.ui.activity;

import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Bridges a Kotlin Function1 into RxJava. A null function is accepted and fails only when apply
 * runs.
 */
final class Function1WrapperN
        implements Function {

    private final Function1 function;

    Function1WrapperN(Function1 function) {
        this.function = function;
    }

    /**
     * Apply this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     */
    @Override
    public final Object apply(Object t) {
        return function.invoke(t);
    }
}
