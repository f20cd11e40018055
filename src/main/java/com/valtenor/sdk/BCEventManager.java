package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/***
 * The BCEventManager allows the user to register triggers (which define conditions on when an event should be fired)
 * and to log events for upload.
 *
 * A trigger is no longer monitored once it has expired.
 *
 */

public class BCEventManager
{
    public enum BCEventPriority
    {
        BC_EVENT_PRIORITY_NORMAL,               ///< Event is queued until the logged events are next posted
        BC_EVENT_PRIORITY_HIGH                  ///< Event is put at the front of the queue and all logged events are posted at once
    }


    final static class SingletonHolder
    {
        final static BCEventManager instance = new BCEventManager();
    }

    public static BCEventManager getInstance()
    {
        return SingletonHolder.instance;
    }



    private static final String BC_DEFAULT_CUSTOM_DEVICE_IDENTIFIER = "";

    private final static String TAG = BCEventManager.class.getSimpleName();

    private BCBeaconManager     mBeaconManager;
    private BeaconUpdateListener mEventManagerCallback = new BeaconUpdateListener(this);

    private IValteNorSDKServiceCallback mValteNorSDKServiceCallback = new IValteNorSDKServiceCallback()
    {
        @Override
        public final void onDidStartService()
        {

        }

        @Override
        public final void onDidStopService()
        {

        }

        @Override
        public final void onScanStart(String scanID, long timestamp)
        {

        }

        @Override
        public final void onScanStop(String scanID, long timestamp)
        {

        }

        @Override
        public final void onDidEnterBackground()
        {
            // Going to the background flushes every queued event to the upload manager.
            postAllEvents();
        }

        @Override
        public final void onDidEnterForeground()
        {

        }


        @Override
        public final void onDidEnterASite()
        {

        }

        @Override
        public final void onDidExitAllSites()
        {

        }

        @Override
        public final void onDidFailWithError(BCError error)
        {
        }

        @Override
        public final void onScanResult(String scanResult)
        {

        }
    };

    /**
     * Callbacks are keyed by event identifier. Registering twice for one identifier replaces the
     * earlier callback. This map is shared with BeaconUpdateListener and guarded by locking on
     * itself.
     */
    WeakHashMap<String, BCEventManagerCallback> mEventManagerCallbacks = new WeakHashMap<>();

    /**
     * Keyed by event identifier, so monitoring a trigger again with the same identifier replaces
     * its filter and resets its firing count.
     */
    Map<String, MicroLocationFilter> mEventMonitors = new ConcurrentHashMap<>();

    private List<BCEvent> mLoggedEvents = Collections.synchronizedList(new ArrayList<BCEvent>());
    BCSiteManager mSiteManager;

    private UploadOperationManager mUploadOperationManager;
    private IdentityProvider       mIdentityProvider;

    /**
     * Private, so the only instance is the lazily created holder instance. Construction registers
     * with the beacon manager and the SDK service.
     */
    private BCEventManager()
    {
        mIdentityProvider = ServiceLocator.SingletonHolder.INSTANCE.getIdentityProvider();
        mUploadOperationManager = ServiceLocator.SingletonHolder.INSTANCE.getPreferences();
        mSiteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
        mBeaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

        mBeaconManager.setEventListener(mEventManagerCallback);
        ValteNorSDKService.registerValteNorSDKServiceCallback(getClass().getName(), mValteNorSDKServiceCallback);
    }


    /**
     * Gets all of the event identifiers that are currently being monitored
     */
    public List<String> getAllMonitoredEventIdentifiers()
    {
        return new ArrayList<>(mEventMonitors.keySet());
    }


    /**
     * Monitor for an event trigger and register callback for when the trigger is satisfied
     */
    public void monitorEventWithTrigger(BCTrigger trigger, BCEventManagerCallback callback)
    {
        // Removing a monitored event leaves this callback registered.
        registerEventManagerCallback(trigger.getEventIdentifier(), callback);
        MicroLocationFilter microLocationFilter = new MicroLocationFilter();
        microLocationFilter.trigger = trigger;
        mEventMonitors.put(trigger.getEventIdentifier(), microLocationFilter);

    }


    /**
     * Remove the previously registered event trigger from monitoring.
     */
    public void removeMonitoredEvent(String eventIdentifier)
    {
        mEventMonitors.remove(eventIdentifier);
    }


    /**
     * Removes all previous registered event triggers from monitoring
     */
    public void removeAllMonitoredEvents()
    {
        mEventMonitors.clear();
    }


    /**
     * Manually log an event for transmission
     * @param priority use high to post all logged events at once or normal to queue the item until the logged events are next posted
     */
    public void logEvent(BCEvent event, BCEventPriority priority)
    {
        event.setDeviceUUID(mIdentityProvider.getDeviceIdentifier());
        event.setSessionUUID(mIdentityProvider.getUuid());

        // A null custom identifier is replaced with the default. A non-null value is kept as
        // given.
        if (event.getCustomDeviceIdentifier() == null)
        {
            event.setCustomDeviceIdentifier(BC_DEFAULT_CUSTOM_DEVICE_IDENTIFIER);
        }
        if (priority == BCEventPriority.BC_EVENT_PRIORITY_HIGH)
        {
            // A high-priority event goes to the front of the queue and then flushes the whole
            // queue at once.
            mLoggedEvents.add(0, event);
            postAllEvents();
        }
        else
        {
            mLoggedEvents.add(event);
        }
    }



    /**
     * A null callback is ignored. The trigger is still monitored, but no one is notified.
     */
    private void registerEventManagerCallback(String eventName, BCEventManagerCallback callback)
    {
        if (callback != null)
        {
            synchronized (mEventManagerCallbacks)
            {
                mEventManagerCallbacks.put(eventName, callback);
            }
        }
    }


    // Hand all logged events to the upload manager and remove them from the queue
    private void postAllEvents()
    {

        synchronized (mLoggedEvents)
        {
        if (mLoggedEvents.size() > 0)
        {
            // Iteration on a synchronizedList is not itself locked, so the flush holds the list's
            // lock to keep other threads from changing it during the iteration.
            Iterator<BCEvent> eventIterator = mLoggedEvents.iterator();
            while (eventIterator.hasNext())
            {
                final BCEvent current = eventIterator.next();
                mUploadOperationManager.addEvent(current);
                // Each event is removed only after it has been handed to the upload manager.
                eventIterator.remove();
            }

        }
        }
    }





}
