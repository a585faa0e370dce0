package com.ixnebex.pipeline.model;

import java.util.concurrent.Callable;

/**
 * A block represents a single stage in the pipeline.
 *
 *
 */
public abstract class Block
{

  /**
   *
   * @return The name of this Block
   */
  public abstract String getName();

  /**
   *
   * @return The <code>Callable</code> that this block will run; the thread does not
   * need to be started by the block.
   */
  public abstract Callable getCallable();
}
