/*
 * Turns task outcomes into calls on the operation's listener, passing the operation's bundle on
 * success.
 */
package com.valtenor.sdk;

import android.os.Bundle;

class ResourceOperationCallback {
  final ResourceOperation operation;

  ResourceOperationCallback(ResourceOperation operation) {
    this.operation = operation;
  }

  public void onOperationFinished() {


    ResourceOperation op = operation;
    // The bundle is created on first success, so the listener never receives null.
    if (op.bundle == null) {
      op.bundle = new Bundle();
    }
    Bundle bundle = op.bundle;
    operation.callback.onOperationSuccess(operation, bundle);
  }

  public void onOperationFailed(BCError error) {
    // Errors go to the listener as they are.
    operation.callback.onOperationError(operation, error);
  }
}
