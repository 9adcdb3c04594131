/*
 * Maps each ApiException kind, by its ordinal, to a case number: HTTP 1, NETWORK 2, UNEXPECTED 3;
 * any other kind stays 0.
 */
package me.galmevan.app.base.mvp;

import app.network.di.ApiException;

/**
 * Switch indexes for each error kind.
 */
public final class ErrorCodeMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[ApiException.Kind.values().length];

    static {
        $EnumSwitchMapping$0[ApiException.Kind.HTTP.ordinal()] = 1;
        $EnumSwitchMapping$0[ApiException.Kind.NETWORK.ordinal()] = 2;
        $EnumSwitchMapping$0[ApiException.Kind.UNEXPECTED.ordinal()] = 3;
    }
}
