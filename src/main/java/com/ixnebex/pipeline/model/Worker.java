package com.ixnebex.pipeline.model;

import java.io.IOException;

/**
 * Worker represents an interface that takes in a <code>Feature</code> a
 * then outputs the same <code>Feature</code> but may also add new data to the
 * <code>Feature</code>.
 */
public interface Worker{
    /**
     * The blocks call startup once before any processFeature and shutdown once after the last.
     */
    public void startup();
    public void processFeature(Feature f) throws IOException;
    public void shutdown();
}
