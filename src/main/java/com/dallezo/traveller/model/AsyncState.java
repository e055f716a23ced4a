package com.dallezo.traveller.model;

/**
 * The load state of a section's data, so the section can show a loader, the data or a retry.
 * data is null until a load has succeeded.
 */
public class AsyncState<T> {

    public static final int PROGRESS = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    public int state = PROGRESS;
    public T data;
}
