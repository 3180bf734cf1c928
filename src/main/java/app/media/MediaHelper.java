/*
 * Holds a provider and forwards two calls to its filter chain; with no provider set, every call
 * does nothing or answers false.
 */
package app.media;

import app.camera.callback.FilterChainProvider;

/**
 * Where a recorded clip lives for the remake screen: clips recorded to shared storage (the SD card
 * setting with a card present) are played through a file descriptor, and a clip that is recorded
 * again is deleted from where it was saved.
 */
public class MediaHelper {
    public FilterChainProvider provider;

    public void setProvider(FilterChainProvider provider) {
        this.provider = provider;
    }

    public boolean isFileDescriptorSource() {
        // The answer is the chain's isRecordSupported result, or false when no provider is set.
        return provider != null && provider.getFilterChain().isRecordSupported();
    }

    public void handleSource(String mediaSource) {
        // Null or empty sources are dropped before the chain is touched.
        if (provider == null || mediaSource == null || mediaSource.isEmpty()) {
            return;
        }
        provider.getFilterChain().shareFile(mediaSource);
    }
}
