/*
 * Takes features from one input queue and deals them round-robin across several output queues, so
 * each feature goes to exactly one output. The poison is copied to every output so that each
 * downstream stage can end. Features drained after the loop are dealt out the same way.
 */
package com.ixnebex.pipeline.model;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

/**
 * SplitBlock takes one input stream (queue) and writes it to several output
 * streams (queues).
 *
 *
 */
public class SplitBlock extends Block
{
  String mName = "Split Block";
  
  BlockingQueue<Feature> mInputQueue;
  List<BlockingQueue<Feature>> mOutputQueues;

  public SplitBlock(BlockingQueue<Feature> inputQueue, List<BlockingQueue<Feature>> outputQueues)
  {
    mInputQueue = inputQueue;
    mOutputQueues = outputQueues;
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
            for (BlockingQueue<Feature> outputQueue : mOutputQueues)
            {
              // Every output gets the same poison instance, because each downstream stage needs
              // its own end signal.
              outputQueue.put(complexObject);
            }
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
      mInputQueue.drainTo(remainingObjects);

      for (Feature complexObject : remainingObjects)
      {
        process(complexObject);
      }

      System.out.println(getName() + " Finished");
      return "";
    }

    /**
     * The counter is shared by the loop and the drain, so the rotation continues across both.
     * Example: with three outputs, features go to queues 0, 1, 2, 0; at counter 4, 4 % 3 selects
     * queue 1. An empty output list makes the modulo throw ArithmeticException.
     */
    int counter = 0;

    // Distributes features round-robin over the output queues.
    private void process(Feature f) throws InterruptedException
    {
      int listIdx = counter % mOutputQueues.size();
      mOutputQueues.get(listIdx).put(f);
      counter++;
    }

  }

}
