/*
 * Collects features from the input queue into batches. Each batch goes to a BatchWorker in one
 * call, and then every feature of that batch is put on the output queue. setInput and setOutput
 * must be called before the callable runs. A PoisonFeature flushes the partial batch, is
 * forwarded, and ends the loop.
 */
package com.ixnebex.pipeline.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BatchWorkerBlock extends Block implements InputBlock, OutputBlock
{
  String name = "Batch Worker Block";
  
  /**
   * The size check follows each add, so a value of one or less makes every feature a batch of its
   * own.
   */
  int batchSize=1000;
  
  BlockingQueue<Feature> mOutputQueue;
  BlockingQueue<Feature> mInputQueue;

  BatchWorker mWorker;

  public BatchWorkerBlock(BatchWorker w, int batchSize)
  {
    mWorker = w;
    this.batchSize = batchSize;
  }

  @Override
  public String getName()
  {
    return name;
  }
  
  @Override
  public Callable getCallable()
  {
    return new WorkerRunnable();
  }

  private class WorkerRunnable implements Callable
  {

    /**
     * Each getCallable result has its own buffer, which is reused and cleared after every batch.
     */
    List<Feature> batchFeatureList = new ArrayList();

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
            batchFeatureList.add(complexObject);

            // Example: with batchSize 1000 and 2500 features before the poison, two batches of
            // 1000 go out here and the last 500 go out on the poison.
            if (batchFeatureList.size() >= batchSize)
            {
              process(batchFeatureList);

              batchFeatureList.clear();
            }

          }
          else
          {
            // This may pass an empty list when the last batch was full. The poison is put after
            // the flushed features, so downstream sees them first.
            process(batchFeatureList);
            batchFeatureList.clear();
            mOutputQueue.put(complexObject);
            break;
          }
        }
        catch (InterruptedException e)
        {
          Logger.getLogger(WorkerBlock.class.getName()).log(Level.SEVERE, "BatchWorkerBlock Interupted Exception", e);
          Thread.currentThread().interrupt();
        }
      }
      // The interrupt that ended the loop is cleared, so the puts below do not throw at once.
      Thread.interrupted();
      LinkedList<Feature> remainingObjects = new LinkedList();
      mInputQueue.drainTo(remainingObjects);
      for (Feature complexObject : remainingObjects)
      {

        batchFeatureList.add(complexObject);
        if (batchFeatureList.size() >= batchSize)
        {
          process(batchFeatureList);

          batchFeatureList.clear();
        }

      }
      // A partial batch left by the drain is processed as well.
      if (!batchFeatureList.isEmpty())
      {
        process(batchFeatureList);
      }
      System.out.println(getName() + " finished.");
      return "";
    }

    /**
     * Features are forwarded only after processFeatures returns. On IOException the batch is
     * logged and none of it is put on the output. The caller clears the list afterwards, so a
     * worker that keeps the reference sees it emptied.
     */
    private void process(List<Feature> featureList) throws InterruptedException
    {

      try
      {
        mWorker.processFeatures(featureList);
      }
      catch (IOException ex)
      {
        Logger.getLogger(WorkerBlock.class.getName()).log(Level.SEVERE, "Exception processing feature", ex);
        return;
      }
      for (Feature feature : featureList)
      {
        mOutputQueue.put(feature);
      }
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
