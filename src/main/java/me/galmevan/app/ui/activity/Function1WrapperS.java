package me.galmevan.app.ui.activity;

import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin Function1 to RxJava's Function. With raw types, argument and result go
 * unchecked.
 */
final class Function1WrapperS
        implements Function {

    private final Function1 function;

    Function1WrapperS(Function1 function) {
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
