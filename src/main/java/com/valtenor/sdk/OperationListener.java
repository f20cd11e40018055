/*
 * Receives operation outcomes: success or error tied to an operation, or a success carrying only
 * the result.
 */
package com.valtenor.sdk;

import android.os.Bundle;

/**
 * Listens for operations success/error callbacks
 */
interface OperationListener {
    void onOperationSuccess(BCOperation operation, Bundle result);
    void onOperationError(BCOperation operation, BCError error);
    void onSuccess(Bundle result);
}
