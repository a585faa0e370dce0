package com.ixnebex.pipeline.model;

import java.util.concurrent.BlockingQueue;

/**
 * Interface to be implemented by all blocks that can have output.
 *
 *
 */
public interface OutputBlock
{

  /**
   * Called by PipelineManager.connect; it must be set before the block's callable runs.
   */
  public void setOutput(BlockingQueue<Feature> output);
}
