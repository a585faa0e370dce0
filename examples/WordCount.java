/*
 * Reads the text file named by the first argument and counts the words on each line through a
 * pipeline of blocks joined by blocking queues. A generator turns each line into a feature under
 * LINE and ends the stream with a poison feature. A split block deals features in turn to two
 * CountWorker blocks, which add WORDS, and a join block merges them back. A batch block prints a
 * total for each pair of lines, and the sink prints every line's count.
 */
import com.ixnebex.pipeline.model.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Counts the words of each line of a text file:
 * generator -> split -> two workers -> join -> batch worker -> sink.
 */
public class WordCount
{

  /**
   * Features key values by the Id instance, not its name, so every block must share these two
   * constants; a fresh new Id<>("line") would find nothing.
   */
  static final Id<String> LINE = new Id<>("line");
  static final Id<Integer> WORDS = new Id<>("words");

  /**
   * Puts the word count of the feature's line under WORDS.
   */
  static class CountWorker implements Worker
  {

    public void startup()
    {
    }

    public void processFeature(Feature f)
    {
      String line = f.getValue(LINE).trim();
      // Trimming first drops a leading empty token, and the empty check is needed because
      // splitting an empty string gives one element; for example "  a b " trims to "a b" and
      // counts 2, while a blank line counts 0 and not 1.
      f.putValue(WORDS, line.isEmpty() ? 0 : line.split("\\s+").length);
    }

    public void shutdown()
    {
    }
  }

  public static void main(String[] args) throws Exception
  {
    List<String> lines = Files.readAllLines(Path.of(args[0]));

    GeneratorBlock generator = new GeneratorBlock(outputQueue ->
    {
      try
      {
        for (String line : lines)
        {
          Feature feature = new SimpleFeature();
          feature.putValue(LINE, line);
          // The block adds no poison of its own, so the one put after the loop is what lets every
          // later block end.
          outputQueue.put(feature);
        }
        outputQueue.put(new PoisonFeature());
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag; in that case no poison is sent.
        Thread.currentThread().interrupt();
      }
    });

    // SplitBlock and JoinBlock take their queues directly; the rest are wired by connect.
    BlockingQueue<Feature> generated = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> left = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> right = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> leftCounted = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> rightCounted = new LinkedBlockingQueue<>();
    BlockingQueue<Feature> joined = new LinkedBlockingQueue<>();
    generator.setOutput(generated);
    SplitBlock split = new SplitBlock(generated, List.of(left, right));

    WorkerBlock leftWorker = new WorkerBlock(new CountWorker());
    leftWorker.setInput(left);
    leftWorker.setOutput(leftCounted);
    WorkerBlock rightWorker = new WorkerBlock(new CountWorker());
    rightWorker.setInput(right);
    rightWorker.setOutput(rightCounted);

    // JoinBlock removes inputs from its list as they end, so the list must be mutable.
    JoinBlock join = new JoinBlock(new ArrayList<>(List.of(leftCounted, rightCounted)), joined);

    // With a batch size of 2, lines pair up in the order the join emits them, and the final batch
    // holds a single line when the count is odd, e.g. 5 lines give batches of 2, 2 and 1.
    BatchWorkerBlock batch = new BatchWorkerBlock((Collection<Feature> features) ->
    {
      int total = 0;
      for (Feature feature : features)
      {
        total += feature.getValue(WORDS);
      }
      System.out.println("batch of " + features.size() + " lines: " + total + " words");
    }, 2);
    batch.setInput(joined);

    SinkBlock sink = new SinkBlock(new Worker()
    {
      public void startup()
      {
      }

      public void processFeature(Feature f)
      {
        System.out.println(f.getValue(WORDS) + "\t" + f.getValue(LINE));
      }

      public void shutdown()
      {
      }
    });

    PipelineManager manager = new PipelineManager();
    manager.connect(batch, sink);
    // Every block must be listed here to run; if a block fails, run throws and main passes the
    // exception on.
    manager.setBlocks(List.of(generator, split, leftWorker, rightWorker, join, batch, sink));
    manager.run();
  }
}
