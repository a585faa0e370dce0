package com.ixnebex.pipeline.model;

import java.util.concurrent.BlockingQueue;

/**
 * A generator generates the Features that go through the pipeline.
 *
 *
 */
public interface Generator{
    /**
     * GeneratorBlock adds no PoisonFeature itself; downstream blocks stop only on one or on
     * interrupt.
     */
    public void generate(BlockingQueue<Feature> outputQueue);
}
