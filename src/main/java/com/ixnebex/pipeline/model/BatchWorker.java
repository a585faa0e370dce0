/*
 * Contract for handling features a whole collection at a time.
 */
package com.ixnebex.pipeline.model;

import java.io.IOException;
import java.util.Collection;

public interface BatchWorker{

    public void processFeatures(Collection<Feature> f) throws IOException;
    
}
