// Stand-in for Google Play services' Task (play-services-tasks is not served here): an already finished task holding a result or an ApiException.
package com.google.android.gms.tasks;

import com.google.android.gms.common.api.ApiException;

public class Task<TResult> {
    private final TResult result;
    private final ApiException exception;

    private Task(TResult result, ApiException exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(ApiException exception) {
        return new Task<>(null, exception);
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return result;
    }
}
