package com.mojang.serialization;

import java.util.Optional;

/** Stand-in for DataFixerUpper's data result (result of class_9336.method_57943): the value, empty on error. */
public record ImpliedDataResult<R>(Optional<R> result) {
}
