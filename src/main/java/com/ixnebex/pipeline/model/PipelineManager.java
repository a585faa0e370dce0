package com.ixnebex.pipeline.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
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

}
