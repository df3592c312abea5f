package com.obrinia.core.callback;

/**
 * Receives the outcome of an UploadFile task: {reply or null, object type, file path}.
 */
public interface OnServiceCompleted {
    void OnServiceCompleted(String[] result);
}
