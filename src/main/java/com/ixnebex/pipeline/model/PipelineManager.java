package com.ixnebex.pipeline.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class PipelineManager
{

  List<Block> mBlocks = new ArrayList();

  public void setBlocks(List<Block> blocks)
  {
    mBlocks.clear();
    mBlocks.addAll(blocks);
  }

  public void addBlocks(List<Block> blocks)
  {
    mBlocks.addAll(blocks);
  }

  public void connect(OutputBlock b1, InputBlock b2)
  {
    // Unbounded queue, so put never blocks; each connection gets its own queue.
    BlockingQueue<Feature> queue = new LinkedBlockingQueue();
    b1.setOutput(queue);
    b2.setInput(queue);
  }

  /**
   * Runs every block's callable on its own thread, all at once, and returns when all have
   * returned; an exception thrown by a block comes out of get() as an ExecutionException.
   */
  public void run() throws InterruptedException, ExecutionException
  {
    // A pool smaller than the number of blocks would hang, since each block waits on its queue.
    ExecutorService executor = Executors.newCachedThreadPool();
    try
    {
      List<Callable<Object>> callables = new ArrayList();
      for (Block block : mBlocks)
      {
        callables.add(block.getCallable());
      }
      List<Future<Object>> futures = executor.invokeAll(callables);
      for (Future future : futures)
      {
        future.get();
      }
    }
    finally
    {
      executor.shutdown();
    }
  }

}
