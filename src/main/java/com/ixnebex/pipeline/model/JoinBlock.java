package com.ixnebex.pipeline.model;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

/**
 * A join block takes several input streams (queues) and writes them to one
 * output stream.
 *
 *
 */
public class JoinBlock extends Block
{
  String mName = "Join Block";

  private final BlockingQueue<Feature> mOutputQueue;

  private final List<BlockingQueue<Feature>> mInputQueues;

  public JoinBlock(List<BlockingQueue<Feature>> inputQueues, BlockingQueue<Feature> outputQueue)
  {
    // The caller's list is kept, not copied, and entries are removed from it as inputs end.
    mInputQueues = inputQueues;
    mOutputQueue = outputQueue;
  }

  @Override
  public String getName()
  {
    return mName;
  }
  /**
   * TODO: Add better multiplexer
   * @return 
   */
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
      // A single poison is emitted, and only after every input has delivered its own.
      Feature poisonFeature = new PoisonFeature();
      int counter = 0;

      // An empty input list skips the loop and emits the poison at once.
      while (!Thread.currentThread().isInterrupted() && !mInputQueues.isEmpty())
      {
        int listIdx =  counter % mInputQueues.size();

        try
        {
          Feature complexObject
                  = mInputQueues.get(listIdx).take();

          if (!(complexObject instanceof PoisonFeature))
          {
            mOutputQueue.put(complexObject);
          }
          else
          {
            // Removing shifts the next queue into listIdx, so counter is not advanced.
            mInputQueues.remove(listIdx);
            continue;
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
        counter++;
      }
      // The loop ends normally only when no inputs are left, so this drain matters after an
      // interrupt.
      // The interrupt that ended the loop is cleared, so the puts below do not throw at once.
      Thread.interrupted();
      LinkedList<Feature> remainingObjects = new LinkedList();

      for (BlockingQueue<Feature> queue : mInputQueues)
      {
        remainingObjects.clear();
        queue.drainTo(remainingObjects);
        for (Feature remainingObject : remainingObjects)
        {
          mOutputQueue.put(remainingObject);
        }
      }
      mOutputQueue.put(poisonFeature);

      System.out.println(getName() + " Finished");
      return "";
    }

  }

}
