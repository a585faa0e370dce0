/*
 * Final stage: takes features from the input queue and hands each one to a Worker, forwarding
 * nothing. The worker is started before the first take. It is shut down after the poison or an
 * interrupt ends the loop and any queued features are drained.
 */
package com.ixnebex.pipeline.model;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SinkBlock is the final Pipeline block; it hands each <code>Feature</code> to
 * its worker and passes nothing on.
 *
 *
 */
public class SinkBlock extends Block implements InputBlock
{

  String mName = "Sink Block";

  BlockingQueue<Feature> mInputQueue;

  Worker mWorker;

  public SinkBlock(Worker w)
  {
    mWorker = w;
  }

  @Override
  public String getName()
  {
    return mName;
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
      // startup, processFeature and shutdown all run on this callable's single thread.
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
            break;
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      }
      // Features still queued after the poison or an interrupt are processed too, without waiting
      // for more.
      LinkedList<Feature> remainingObjects = new LinkedList();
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
        // A failing feature is only logged, and the loop goes on with the next one.
        Logger.getLogger(WorkerBlock.class.getName()).log(Level.SEVERE, "Exception processing feature", ex);
        return;
      }
    }

  }

  @Override
  public void setInput(BlockingQueue<Feature> inputQueue)
  {
    mInputQueue = inputQueue;
  }

}
