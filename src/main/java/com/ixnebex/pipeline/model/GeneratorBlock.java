/*
 * Runs a Generator on its own pool thread and lets it fill the output queue; the callable returns
 * once generate returns. Nothing here adds a PoisonFeature, so ending the stream is left to the
 * Generator.
 */
package com.ixnebex.pipeline.model;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

/**
 * Generator block wraps a generator. The <code>Generator</code> generates
 * <Code>Features</Code> to the pipeline.
 *
 *
 */
public class GeneratorBlock extends Block implements OutputBlock{

  String mName = "Generator Block";

  private final Generator mGenerator;
  private BlockingQueue<Feature> mOutputQueue;

  public GeneratorBlock(Generator generator){
    mGenerator = generator;
  }

  @Override
  public String getName() {
      return mName;
  }

  @Override
  public void setOutput(BlockingQueue<Feature> outputQueue) {
      mOutputQueue  = outputQueue;
  }

  @Override
  public Callable getCallable() {
      // The queue is read now, not when the callable runs, so setOutput must be called before
      // getCallable.
      return new GeneratorCallable(mOutputQueue);
  }

  private class GeneratorCallable implements Callable<Object>{

    private BlockingQueue<Feature> outputQueue;

    public GeneratorCallable(BlockingQueue<Feature> outputQueue){
      this.outputQueue = outputQueue;
    }

    @Override
    public Object call() throws Exception {
      mGenerator.generate(this.outputQueue);
      System.out.println(getName() + " finished.");
      return "";
    }

  }

}
