/*
 * Links a BasicRequestTask to its operation. onComplete adds the operation type to the operation's
 * bundle, creating the bundle if it is null, then passes it to onSuccess. onError forwards the
 * operation and the error to the listener.
 */
package com.valtenor.sdk;

import android.os.Bundle;

class BasicOperationCallback {
    final BCBasicRequestOperation operation;


    BasicOperationCallback(BCBasicRequestOperation operation) {
        this.operation = operation;
    }

    public void onComplete() {
        if(operation.bundle == null){
            operation.bundle = new Bundle();
        }

        operation.bundle.putSerializable("ValteNorSDK_OPERATION_TYPE", operation.getOperationType());
        operation.listener.onSuccess(operation.bundle);
    }

    public void onError(BCError error){
        operation.listener.onOperationError(operation, error);
    }
}
