package com.zennotec.socialstatus.downloader;

/**
 * Hands one value, such as a grid's adapter, to code that takes it without knowing its type.
 */
public class GenericAdapter<T> {
    private final T value;

    public GenericAdapter(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
