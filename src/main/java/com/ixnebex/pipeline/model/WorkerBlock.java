/*
 * Runs a Worker as a middle stage: each feature taken from the input queue goes to processFeature
 * and is then put on the output queue in arrival order. The worker is started before the first
 * take. It is shut down after the loop ends and any leftover queued features are processed. A
 * PoisonFeature is forwarded unprocessed and ends the loop.
 */
package com.ixnebex.pipeline.model;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The worker block runs a Worker object in a separate thread. The input and
 * output streams must be set.
 *
 *
 */
public class WorkerBlock extends Block implements InputBlock, OutputBlock
{

  String mName = "Worker Block";

  BlockingQueue<Feature> mOutputQueue;
  BlockingQueue<Feature> mInputQueue;

  Worker mWorker;

  public WorkerBlock(Worker w)
  {
    mWorker = w;
  }

  @Override
  public String getName()
  {
    return mName;
  }

  /**
   * Changes the name printed in the finish message when the callable returns.
   */
  public void setName(String name)
  {
    this.mName  = name;
  }
  
  @Override
  public Callable getCallable()
  {
    return new WorkerRunnable();
  }

  private class WorkerRunnable implements Callable
  {

    @Override
    public Object call() throws Exception
    {

      mWorker.startup();
      while (!Thread.currentThread().isInterrupted())
      {
        try
        {
          Feature complexObject
                  = mInputQueue.take();

          if (!(complexObject instanceof PoisonFeature))
          {
            process(complexObject);
          }
          else
          {
            // Forwarding the poison before breaking lets the next stage end its own loop.
            mOutputQueue.put(complexObject);
            break;
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      }
      // The interrupt that ended the loop is cleared, so the puts below do not throw at once.
      Thread.interrupted();
      LinkedList<Feature> remainingObjects = new LinkedList();
      // Picks up features queued after the poison or left by an interrupt, without blocking.
      mInputQueue.drainTo(remainingObjects);

      for (Feature complexObject : remainingObjects)
      {
        process(complexObject);
      }
      mWorker.shutdown();
      System.out.println(getName() + " Finished");
      return "";
    }

    private void process(Feature f) throws InterruptedException
    {
      try
      {
        mWorker.processFeature(f);
      }
      catch (IOException ex)
      {
        // On IOException the feature is logged and dropped, not put on the output.
        Logger.getLogger(WorkerBlock.class.getName()).log(Level.SEVERE, "Exception processing feature", ex);
        return;
      }
      mOutputQueue.put(f);
    }

  }

  @Override
  public void setInput(BlockingQueue<Feature> inputQueue)
  {
    mInputQueue = inputQueue;
  }

  @Override
  public void setOutput(BlockingQueue<Feature> outputQueue)
  {
    mOutputQueue = outputQueue;
  }

}
