package com.zennotec.socialstatus.downloader;

/**
 * Hands on the fragment instance that started an action mode.
 */
public class InstanceHandler<T> extends GenericAdapter<T> {
    public InstanceHandler(T value) {
        super(value);
    }
}
