/*
 * Queues beacon visits and events for upload and posts them in batches from one background thread.
 * Adding an item queues at most one waiting, unfinished post operation per type, and only while
 * the network is available. The thread polls operationQueue every 200 ms and hands each ready
 * operation either to the bridge or to execute(); the bridge polls up to 5 visits or 10 events and
 * remembers the batch. The listener marks the operation finished, stamps and saves posted visits
 * on success or puts the batch back on error, then queues another operation if items remain.
 * Nothing is posted until start() runs.
 */
package com.valtenor.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class UploadOperationManager implements Runnable {

/**
 * Static, so one worker thread is shared by every instance; start() only creates one when none
 * exists.
 */
private static Thread thread;
private volatile BCOperation currentOperation;
private Queue<BCOperation> operationQueue;

private Queue<BCBeaconVisit> beaconVisitQueue;

private Queue<BCEvent> eventQueue;

/**
 * Batch handed to the current visit post, kept so onOperationError can put it back; either outcome
 * clears it.
 */
private volatile List<BCBeaconVisit> postingBeaconVisits;

/**
 * Same role as postingBeaconVisits, for events.
 */
private volatile List<BCEvent> postingEvents;

private OperationBridge operationDataSource;
private OperationListener operationCallback;

private void setRunning(final boolean running) {
    synchronized (UploadOperationManager.this.running) {
        UploadOperationManager.this.running = running;
    }
}

private boolean isRunning() {
    synchronized (running) {
        return running;
    }
}

private volatile Boolean running;

public UploadOperationManager() {
    operationCallback = new OperationListener() {
        @Override
        public void onOperationSuccess(final BCOperation op, final Bundle result) {
            op.setState(BCOperation.BCOperationState.BC_OPERATION_FINISHED_STATE);
            if (op.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                postingBeaconVisits = null;
                if (result != null) {
                    // Posted visits get lastPostedAt set to now and are saved, so a visit that
                    // ended before the post no longer has endedAt later than lastPostedAt.
                    final List<BCBeaconVisit> visits = result.getParcelableArrayList("ValteNorSDK_BEACON_VISITS");
                    for (final BCBeaconVisit visit : visits) {
                        visit.setLastPostedAt(new Date());
                    }
                    ServiceLocator.SingletonHolder.INSTANCE.getScheduler().saveBeaconVisits(visits);
                    if (beaconVisitQueue != null) {
                        // The batch was already polled; removeAll also drops any equal entries
                        // added again while it was in flight.
                        beaconVisitQueue.removeAll(visits);
                    }
                }
                // Queues the next batch if visits remain, so a backlog drains one batch per
                // operation.
                enqueueBeaconVisitOperation();
            } else if (op.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                postingEvents = null;
                if (result != null) {
                    final List<BCEvent> events = result.getParcelableArrayList("ValteNorSDK_EVENTS");
                    if (eventQueue != null) {
                        eventQueue.removeAll(events);
                    }
                }
                enqueueEventOperation();
            }
        }

        @Override
        public void onOperationError(final BCOperation op, final BCError error) {
            // The polled batch is put back on its queue on error, so it is posted again later.
            op.setState(BCOperation.BCOperationState.BC_OPERATION_FINISHED_STATE);
            if (op.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                // Reads and clears the remembered batch, then appends it to the tail of the queue,
                // so the retry comes after items added in the meantime.
                final List<BCBeaconVisit> visits = postingBeaconVisits;
                postingBeaconVisits = null;
                if (visits != null) {
                    beaconVisitQueue.addAll(visits);
                }
                enqueueBeaconVisitOperation();
            } else if (op.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                final List<BCEvent> events = postingEvents;
                postingEvents = null;
                if (events != null) {
                    eventQueue.addAll(events);
                }
                enqueueEventOperation();
            }
        }

        @Override
        public void onSuccess(final Bundle result) {

        }
    };

    operationDataSource = new OperationBridge() {
        @Override
        public int getOperationCode(final BCOperation.BCOperationType operationType) {
            // Batch size for the next post: visits are capped at 5 and events at 10, so 12 queued
            // visits give 5 and 3 give 3. The result is 0 when nothing is pending or the type is
            // neither.
            int numOfDataObjects = 0;
            if (operationType == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                if (hasPendingBeaconVisits()) {
                    numOfDataObjects = Math.min(beaconVisitQueue.size(), 5);
                }
            } else if (operationType == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                if (hasPendingEvents()) {
                    numOfDataObjects = Math.min(eventQueue.size(), 10);
                }
            }
            return numOfDataObjects;
        }

        @Override
        public Bundle getOperationResult(final int operationCode, final BCOperation.BCOperationType operationType) {
            final Bundle map = new Bundle();
            if (operationType == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                // Polls exactly operationCode items from the head, but only if that many are still
                // queued; otherwise an empty Bundle is returned and nothing is taken.
                if (beaconVisitQueue != null && beaconVisitQueue.size() >= operationCode) {
                    final List<BCBeaconVisit> beaconVisits = new ArrayList<>();
                    for (int j = 0; j < operationCode; j++) {
                        beaconVisits.add(beaconVisitQueue.poll());
                    }
                    map.putParcelableArrayList("ValteNorSDK_BEACON_VISITS", (ArrayList<? extends BCBeaconVisit>) beaconVisits);
                    postingBeaconVisits = beaconVisits;

                    return map;
                }
            } else if (operationType == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                if (eventQueue != null && eventQueue.size() >= operationCode) {
                    final List<BCEvent> events = new ArrayList<>();
                    for (int j = 0; j < operationCode; j++) {
                        events.add(eventQueue.poll());
                    }
                    map.putParcelableArrayList("ValteNorSDK_EVENTS", (ArrayList<? extends BCEvent>) events);
                    postingEvents = events;

                    return map;
                }
            }
            return map;
        }

        @Override
        public void submitOperation(final BCOperation operation) {

        }
    };

    operationQueue = new ConcurrentLinkedQueue<BCOperation>();
    currentOperation = new EmptyOperation();
    beaconVisitQueue = new ConcurrentLinkedQueue<BCBeaconVisit>();
    eventQueue = new ConcurrentLinkedQueue<BCEvent>();
    running = false;
}

@Override
public void run() {
    // Loops until stop() clears running or the thread is interrupted, sleeping 200 ms after every
    // poll whether or not an operation was found.
    while (isRunning() && !Thread.currentThread().isInterrupted()) {

        final BCOperation operation = operationQueue.poll();

        if (operation != null) {
            setCurrentOperation(operation);

            // Only ready operations are run; any other operation polled here leaves the queue
            // without being acted on.
            if ((getCurrentOperation().getState() == BCOperation.BCOperationState.BC_OPERATION_READY_STATE)) {
                boolean queueHasData = false;
                boolean hasInternet = false;
                final BCOperation operation1 = getCurrentOperation();

                if (AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext()) && operation1 != null) {
                    hasInternet = true;

                    if (operation1.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS) {
                        queueHasData = hasPendingBeaconVisits();
                    } else if (operation1.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS) {
                        queueHasData = hasPendingEvents();
                    }
                }

                // Data is fetched through the bridge only with network, pending items of the
                // operation's type and needsFetch(); otherwise execute() runs instead.
                if (hasInternet && queueHasData && getCurrentOperation().needsFetch()) {

                    getCurrentOperation().setState(BCOperation.BCOperationState.BC_OPERATION_EXECUTING_STATE);

                    getCurrentOperation().dispatchResult(operationDataSource, operationCallback);
                } else {
                    getCurrentOperation().execute();
                }

            }
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before leaving, so the loop ends even when interrupted
            // mid-sleep.
            Thread.currentThread().interrupt();
            break;
        }
    }
}

/**
 * Sets running first so the new thread's loop condition holds; an existing thread is reused rather
 * than replaced.
 */
public final void start() {
    if (!isRunning()) {
        setRunning(true);
        if (thread == null) {
            thread = new Thread(this, "UploadOperationManagerThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
}

/**
 * Interrupts and forgets the shared thread, then calls execute() on every queued operation and on
 * the current one, clearing the queue in between.
 */
public final void stop() {
    if (isRunning()) {
        setRunning(false);

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

        for (final BCOperation op : operationQueue) {
            op.execute();
        }

        operationQueue.clear();

        if (getCurrentOperation() != null) {
            getCurrentOperation().execute();
        }
    }
}

private BCOperation getCurrentOperation() {
    synchronized (currentOperation) {
        return currentOperation;
    }
}

private void setCurrentOperation(final BCOperation currentOperation) {
    synchronized (this.currentOperation) {
        this.currentOperation = currentOperation;
    }
}

/**
 * Appends to the visit queue and tries to queue a post; without network the visit waits for a
 * later trigger.
 */
public final void addBeaconVisit(final BCBeaconVisit visit) {
    beaconVisitQueue.add(visit);
    enqueueBeaconVisitOperation();
}

public final void addEvent(final BCEvent event) {
    eventQueue.add(event);
    enqueueEventOperation();
}

/**
 * Looks only at operations still waiting in operationQueue. One already polled by run() does not
 * count, so another of its type can be queued while it runs.
 */
private boolean hasNoPendingOperation(final BCOperation.BCOperationType type) {
    for (final BCOperation op : operationQueue) {
        if (op != null && op.getOperationType() == type) {
            if (!op.isFinished() && !op.isCancelled()) {
                return false;
            }
        }
    }
    return true;
}

public final boolean hasPendingBeaconVisits() {
    return (beaconVisitQueue != null) && (beaconVisitQueue.size() > 0);
}

public final boolean hasPendingEvents() {
    return (eventQueue != null) && (eventQueue.size() > 0);
}

/**
 * Needs network, no waiting unfinished visit post, and at least one queued visit; if any of these
 * is missing, nothing is queued.
 */
private void enqueueBeaconVisitOperation() {
    boolean hasInternet = false;
    if (AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext())) {
        hasInternet = true;
    }

    if (hasInternet) {
        if (hasNoPendingOperation(BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_BEACON_VISITS)) {
            if (hasPendingBeaconVisits()) {
                final PostObjectsOperation operation = PostObjectsOperation.newBeaconVisitsOperation();
                operationQueue.add(operation);
            }
        }
    }
}

/**
 * Same checks as enqueueBeaconVisitOperation, applied to events.
 */
private void enqueueEventOperation() {
    boolean hasInternet = false;
    if (AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext())) {
        hasInternet = true;
    }

    if (hasInternet) {
        if (hasNoPendingOperation(BCOperation.BCOperationType.BC_OPERATION_TYPE_POST_EVENTS)) {
            if (hasPendingEvents()) {
                final PostObjectsOperation operation = PostObjectsOperation.newEventsOperation();
                operationQueue.add(operation);
            }
        }
    }
}

/**
 * Lets callers try again to queue a visit post, since visits added while offline start no
 * operation by themselves.
 */
public final void requestBeaconVisitUpload() {
    enqueueBeaconVisitOperation();
}

}
