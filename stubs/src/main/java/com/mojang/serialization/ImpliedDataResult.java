package com.mojang.serialization;

import java.util.Optional;

/** Stand-in for DataFixerUpper's data result (result of class_9336.method_57943): a value, or an error message. */
public final class ImpliedDataResult<R> {
    private final R value;
    private final String error;

    private ImpliedDataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> ImpliedDataResult<R> success(R value) {
        return new ImpliedDataResult<>(value, null);
    }

    public static <R> ImpliedDataResult<R> error(String message) {
        return new ImpliedDataResult<>(null, message);
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    /** Stand-in only: the error message, empty on success. */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }
}
