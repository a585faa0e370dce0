/*
 * Tests each block type, feature keying and the pipeline manager. The shared features a to d and
 * poison act as identity markers, so assertions can check exactly which objects a block forwards,
 * drops or passes on after the poison. RecordingWorker serves as both a Worker and a BatchWorker:
 * it records what it is handed, counts startup and shutdown calls, and throws on one chosen
 * feature. Together these show which failures a block skips and which escape it. The last two
 * tests run whole pipelines through PipelineManager instead of calling each callable directly.
 */
package com.ixnebex.pipeline.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.jupiter.api.Test;

/**
 * Each block's callable is called on the test thread with its queues filled beforehand, so every
 * block runs to its end without a second thread.
 */
class BlocksTest
{

  /**
   * JUnit creates a new test instance for each test method, so these features start empty in every
   * test.
   */
  final Feature a = new SimpleFeature();
  final Feature b = new SimpleFeature();
  final Feature c = new SimpleFeature();
  final Feature d = new SimpleFeature();
  /**
   * Tests that forward this poison check it with assertSame, while JoinBlock emits its own poison,
   * so the join test checks its output only by type.
   */
  final Feature poison = new PoisonFeature();

  /**
   * Records what a block hands it, and throws mFailure when it is handed mBad.
   */
  static class RecordingWorker implements Worker, BatchWorker
  {

    final List<Feature> mProcessed = new ArrayList<>();
    final List<Integer> mBatchSizes = new ArrayList<>();
    int mStartups;
    int mShutdowns;
    /**
     * Compared by reference; while null, no feature fails.
     */
    Feature mBad;
    /**
     * Must be an IOException or a RuntimeException, because processFeature casts it to one of
     * those two types before throwing.
     */
    Exception mFailure = new IOException("bad feature");

    @Override
    public void startup()
    {
      mStartups++;
    }

    @Override
    public void processFeature(Feature f) throws IOException
    {
      mProcessed.add(f);
      if (f == mBad)
      {
        // processFeature declares only IOException, so a runtime failure is rethrown as the same
        // object, which lets the last test match it to the manager's exception.
        if (mFailure instanceof RuntimeException)
        {
          throw (RuntimeException) mFailure;
        }
        throw (IOException) mFailure;
      }
    }

    @Override
    public void processFeatures(Collection<Feature> batch) throws IOException
    {
      // The size is recorded before any feature is processed, so a batch that fails is still
      // counted.
      mBatchSizes.add(batch.size());
      for (Feature f : batch)
      {
        // A failure ends the loop, so the features after the bad one in that batch are never
        // handed on.
        processFeature(f);
      }
    }

    @Override
    public void shutdown()
    {
      mShutdowns++;
    }
  }

  @Test
  void simpleFeatureKeysValuesByIdInstance()
  {
    Id<String> id = new Id<>("name");
    a.putValue(id, "value");
    assertEquals("value", a.getValue(id));
    // An Id with the same name is a different key, so the lookup returns null.
    assertNull(a.getValue(new Id<String>("name")));
  }

  @Test
  void generatorBlockPassesOnWhatTheGeneratorPutsAndNoPoison() throws Exception
  {
    GeneratorBlock block = new GeneratorBlock(outputQueue ->
    {
      // The lambda adds no poison, and the test expects the block to append none either.
      outputQueue.add(a);
      outputQueue.add(b);
    });
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setOutput(output);
    block.getCallable().call();
    assertEquals(List.of(a, b), new ArrayList<>(output));
  }

  @Test
  void workerBlockForwardsInOrderAndDropsOnlyAFailedFeature() throws Exception
  {
    RecordingWorker worker = new RecordingWorker();
    worker.mBad = b;
    WorkerBlock block = new WorkerBlock(worker);
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setInput(new LinkedBlockingQueue<>(List.of(a, b, c, poison)));
    block.setOutput(output);
    block.getCallable().call();
    assertEquals(List.of(a, b, c), worker.mProcessed);
    // b reached the worker but failed, so only b is missing from the output, while a, c and then
    // the poison still go through.
    assertEquals(List.of(a, c, poison), new ArrayList<>(output));
    assertEquals(1, worker.mStartups);
    assertEquals(1, worker.mShutdowns);
  }

  @Test
  void workerBlockStillForwardsQueuedFeaturesAndShutsDownWhenInterrupted() throws Exception
  {
    RecordingWorker worker = new RecordingWorker();
    WorkerBlock block = new WorkerBlock(worker);
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setInput(new LinkedBlockingQueue<>(List.of(a, b)));
    block.setOutput(output);
    // The interrupt flag is already set before the loop starts, yet the test expects both queued
    // features forwarded and shutdown still called.
    Thread.currentThread().interrupt();
    block.getCallable().call();
    assertEquals(List.of(a, b), new ArrayList<>(output));
    assertEquals(1, worker.mShutdowns);
  }

  @Test
  void batchWorkerBlockSendsFullBatchesThenTheRestThenThePoison() throws Exception
  {
    RecordingWorker worker = new RecordingWorker();
    BatchWorkerBlock block = new BatchWorkerBlock(worker, 1000);
    BlockingQueue<Feature> input = new LinkedBlockingQueue<>();
    // With 2500 features and a batch size of 1000, the test expects batches of 1000, 1000 and 500,
    // and 2501 outputs with the poison last.
    for (int i = 0; i < 2500; i++)
    {
      input.add(new SimpleFeature());
    }
    input.add(poison);
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setInput(input);
    block.setOutput(output);
    block.getCallable().call();
    assertEquals(List.of(1000, 1000, 500), worker.mBatchSizes);
    assertEquals(2501, output.size());
    assertSame(poison, new ArrayList<>(output).get(2500));
  }

  @Test
  void batchWorkerBlockDropsAFailedBatchAndGoesOn() throws Exception
  {
    RecordingWorker worker = new RecordingWorker();
    worker.mBad = b;
    BatchWorkerBlock block = new BatchWorkerBlock(worker, 2);
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setInput(new LinkedBlockingQueue<>(List.of(a, b, c, d, poison)));
    block.setOutput(output);
    block.getCallable().call();
    // The batches are [a, b] and [c, d]; b fails, so a is dropped along with it, while [c, d] and
    // then the poison are forwarded.
    assertEquals(List.of(c, d, poison), new ArrayList<>(output));
  }

  @Test
  void batchWorkerBlockSendsFeaturesAfterThePoisonOnce() throws Exception
  {
    BatchWorkerBlock block = new BatchWorkerBlock(new RecordingWorker(), 2);
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    block.setInput(new LinkedBlockingQueue<>(List.of(a, poison, c, d)));
    block.setOutput(output);
    block.getCallable().call();
    // The poison flushes a alone and is forwarded, then c and d fill a batch of two, and each
    // feature comes out exactly once, in order.
    assertEquals(List.of(a, poison, c, d), new ArrayList<>(output));
  }

  @Test
  void sinkBlockSkipsOnlyAFailedFeatureAndKeepsWhatFollowsThePoison() throws Exception
  {
    RecordingWorker worker = new RecordingWorker();
    worker.mBad = a;
    SinkBlock block = new SinkBlock(worker);
    block.setInput(new LinkedBlockingQueue<>(List.of(a, b, poison, c)));
    block.getCallable().call();
    // a throws an IOException and is skipped, yet it is still recorded; b is processed, and so is
    // c even though it comes after the poison.
    assertEquals(List.of(a, b, c), worker.mProcessed);
    assertEquals(1, worker.mStartups);
    assertEquals(1, worker.mShutdowns);
  }

  @Test
  void splitBlockDealsRoundRobinAndPoisonsEveryOutput() throws Exception
  {
    BlockingQueue<Feature> first = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> second = new LinkedBlockingQueue<>();
    // Round robin sends a to first, b to second and c to first, and then the poison goes to both.
    new SplitBlock(new LinkedBlockingQueue<>(List.of(a, b, c, poison)), List.of(first, second)).getCallable().call();
    assertEquals(List.of(a, c, poison), new ArrayList<>(first));
    assertEquals(List.of(b, poison), new ArrayList<>(second));
  }

  @Test
  void joinBlockPoisonsOnceAfterEveryInputHasEnded() throws Exception
  {
    BlockingQueue<Feature> output = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> first = new LinkedBlockingQueue<>(List.of(a, poison));
    BlockingQueue<Feature> second = new LinkedBlockingQueue<>(List.of(b, c, poison));
    List<BlockingQueue<Feature>> inputs = new ArrayList<>(List.of(first, second));
    new JoinBlock(inputs, output).getCallable().call();
    List<Feature> joined = new ArrayList<>(output);
    // The three features plus one poison make four; the order in which the inputs interleave isn't
    // fixed, so only membership and the final poison are checked.
    assertEquals(4, joined.size());
    assertTrue(joined.containsAll(List.of(a, b, c)));
    assertTrue(joined.get(3) instanceof PoisonFeature);

    output.clear();
    new JoinBlock(new ArrayList<>(), output).getCallable().call();
    // With no inputs, the block still emits exactly one poison; without it, take would block
    // forever.
    assertTrue(output.take() instanceof PoisonFeature);
    assertTrue(output.isEmpty());
  }

  @Test
  void pipelineManagerRunsAWiredPipelineToItsEnd() throws Exception
  {
    GeneratorBlock generator = new GeneratorBlock(outputQueue -> outputQueue.addAll(List.of(a, b, poison)));
    RecordingWorker worker = new RecordingWorker();
    RecordingWorker sinkWorker = new RecordingWorker();
    WorkerBlock workerBlock = new WorkerBlock(worker);
    SinkBlock sink = new SinkBlock(sinkWorker);
    PipelineManager manager = new PipelineManager();
    manager.connect(generator, workerBlock);
    manager.connect(workerBlock, sink);
    manager.setBlocks(List.of(generator, workerBlock));
    // The sink is added after setBlocks, and the test expects it to run as well, since sinkWorker
    // sees both features.
    manager.addBlocks(List.of(sink));
    manager.run();
    assertEquals(List.of(a, b), worker.mProcessed);
    assertEquals(List.of(a, b), sinkWorker.mProcessed);
  }

  @Test
  void pipelineManagerRunPassesOnABlocksException()
  {
    GeneratorBlock generator = new GeneratorBlock(outputQueue -> outputQueue.addAll(List.of(a, poison)));
    RecordingWorker sinkWorker = new RecordingWorker();
    sinkWorker.mBad = a;
    // A runtime failure escapes the sink, unlike the IOException skipped in the sink test, and run
    // must wrap this same object as the cause of an ExecutionException.
    sinkWorker.mFailure = new IllegalStateException("sink failed");
    SinkBlock sink = new SinkBlock(sinkWorker);
    PipelineManager manager = new PipelineManager();
    manager.connect(generator, sink);
    manager.setBlocks(List.of(generator, sink));
    ExecutionException thrown = assertThrows(ExecutionException.class, manager::run);
    assertSame(sinkWorker.mFailure, thrown.getCause());
  }
}
