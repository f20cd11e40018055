package com.valtenor.sdk;

import android.os.Bundle;

/**
 * Proxies access to submit an operation to the manager
 */
interface OperationBridge {
    // Submit an operation
    void submitOperation(BCOperation operation);

    // Return the int code mapping for an operation type
    int getOperationCode(BCOperation.BCOperationType operationType);

    // Return the result of an operation
    Bundle getOperationResult(int operationResultCode, BCOperation.BCOperationType operationType);
}
