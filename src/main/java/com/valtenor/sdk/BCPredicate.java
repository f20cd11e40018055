package com.valtenor.sdk;

/**
 * A test on one object, used to filter lists ({@link AdDataParser#filterList}) and beacons of
 * an event ({@link BCEventFilter#filterByPredicate}).
 *
 * @param <T> the type of the objects tested
 */
public interface BCPredicate<T> {
    /**
     * @return true to keep the object, false to drop it.
     */
    boolean apply(T t);
}
