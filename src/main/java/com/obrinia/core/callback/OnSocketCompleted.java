package com.obrinia.core.callback;

/**
 * Receives the raw reply of an ObriniaClient request, or null when the request failed.
 */
public interface OnSocketCompleted {
    void OnSocketCompleted(String response);
}
