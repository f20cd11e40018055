package com.valtenor.sdk;

/**
 * Operation that does nothing; cancelling it has no effect.
 *
 */
final class EmptyOperation extends BCOperation {

    public EmptyOperation() {
    }

    /**
     * Cancelling is a no-op, so the state does not change.
     */
    @Override final void execute() {

    }
}
