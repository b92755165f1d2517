/*
 * Batch driver for per-burst heart-rate detection on ECG files found as
 * baseDir/dir/tag<id>_ecg.txt for every given dir and tag. For each file that exists, calc_hr runs
 * pattern discovery on every burst in an eight-thread pool and writes two CSVs next to the input.
 * print_info logs sample count, frequency and date span per file. create_images renders each burst
 * to a PNG through an external gnuplot process. Bursts come from an EventTimeSpace, and get turns
 * one into a TimeSeries.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.galretix.skunkworks.accelerationviewer.DateTools;
import org.galretix.skunkworks.accelerationviewer.EventTimeSpaceUtil;
import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.CsvWriterGermanConfig;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.CsvWriterUsConfig;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HeartRateCsvWriter;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HeartRatePeaksCsvWriter;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.HistogramStrategyFactory;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.Period;
import org.galretix.skunkworks.accelerationviewer.heartrate.patterndiscovery.QuasiPeriodicAutoPatternDiscovery;
import org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching.TimeSeries;
import org.galretix.skunkworks.accelerationviewer.model.AccelerationBurst;
import org.galretix.skunkworks.accelerationviewer.model.EventTimeSpace;

public abstract class HrBase {

  /**
   * runs heart rate detect bao on all bursts to produce patterns with heart rates
   * 
   * @param file
   *          ecg file representing a tag
   * @throws IOException
   */
  protected void runOnTag(File file, int subpatternSize, int numIterations, double subpatternMinPrsd,
      double periodMaxPrsd, int minBpm, int maxBpm) throws IOException, Exception {
    // Output names come from the input path minus its extension: /d/tag7_ecg.txt yields
    // /d/tag7_ecg-heartrate.csv and /d/tag7_ecg-heartrate-peaks.csv, and any existing files are
    // overwritten.
    String base = FilenameUtils.removeExtension(file.getAbsolutePath());
    String heartRateName = base + "-heartrate.csv";
    String heartRatePeaksName = base + "-heartrate-peaks.csv";
    System.out.println(heartRateName);
    System.out.println(heartRatePeaksName);

    // The two outputs use different CSV configurations, German for the rates and US for the peaks.
    HeartRateCsvWriter writerHeartRate = new HeartRateCsvWriter(new CsvWriterGermanConfig(), new FileWriter(
        heartRateName));
    HeartRatePeaksCsvWriter writerHeartRatePeaks = new HeartRatePeaksCsvWriter(new CsvWriterUsConfig(),
        new FileWriter(heartRatePeaksName));

    EventTimeSpace eventTimeSpace = EventTimeSpaceUtil.openEventTimeSpaceForEcgFile(file);
    // Processing starts at burst 0, and this overload takes subpatternMinPrsd before
    // subpatternSize, the reverse of the public one.
    runOnTag(eventTimeSpace, subpatternMinPrsd, subpatternSize, numIterations, periodMaxPrsd, 0, writerHeartRate, writerHeartRatePeaks, minBpm, maxBpm);
  }

  private void runOnTag(EventTimeSpace eventTimeSpace, double subpatternMinPrsd, int subpatternSize,
      int numIterations, double periodMaxPrsd, int startBurst, HeartRateCsvWriter writerHeartRate,
      HeartRatePeaksCsvWriter writerHeartRatePeaks, int minBpm, int maxBpm) throws IOException {
    AccelerationBurst[] bursts = eventTimeSpace.getAccelerationBursts();
    for (int i = startBurst; i < bursts.length; ++i) {
      System.out.println("burst: " + i + " of " + bursts.length);
      BurstData burstData = eventTimeSpace.getBurstData(bursts[i]);
      // Each burst gets a fresh discovery object, so no state carries over between bursts; rows
      // are keyed by the burst position i.
      QuasiPeriodicAutoPatternDiscovery pd = new QuasiPeriodicAutoPatternDiscovery(get(burstData),
          subpatternMinPrsd, subpatternSize, numIterations, periodMaxPrsd, new HistogramStrategyFactory(
              periodMaxPrsd, numIterations), minBpm, maxBpm);

      Period period = pd.bestPeriod();
      writerHeartRatePeaks.add(i, period);
      writerHeartRate.add(i, DateTools.toText(bursts[i].m_startTime), period);
    }
    writerHeartRate.close();
    writerHeartRatePeaks.close();
  }

  /**
   * Only the x-axis samples are used, each copied into a double array with the per-axis sampling
   * frequency.
   */
  private static TimeSeries get(BurstData burstData) {
    double[] samples = new double[burstData.xvalues.length];
    for (int i = 0; i < burstData.xvalues.length; ++i)
      samples[i] = burstData.xvalues[i];

    return new TimeSeries(burstData.samplingFreqPerAxis, samples);
  }

  /**
   * runs heart rate detect bao on all bursts to produce patterns with heart rates,
   * using default parameters
   * 
   * @param file
   *          ecg file representing a tag
   * @throws IOException
   */
  protected void runOnTagWithDefaultParameters(File file) throws IOException, Exception {
    // Defaults: subpatterns of 20, 100 iterations, prsd limits 5 and 30, and a heart rate range of
    // 60 to 600 bpm.
    int subpatternSize = 20;
    int numIterations = 100;
    double subpatternMinPrsd = 5;
    double periodMaxPrsd = 30;
    int minBpm = 60;
    int maxBpm = 600;
    runOnTag(file, subpatternSize, numIterations, subpatternMinPrsd, periodMaxPrsd, minBpm, maxBpm);
  }

  public void print_info(String baseDir,String[] dirs,String[] tagIds) throws Exception
  {
    // Overwrites baseDir/log.txt and writes one semicolon-separated row per existing file.
    PrintStream ps=new PrintStream(new File(baseDir+"/log.txt"));
    ps.append("dir");ps.append(";");
    ps.append("tag-id");ps.append(";");
    ps.append("num-samples");ps.append(";");
    ps.append("sampling-frequncy");ps.append(";");
    ps.append("num-bursts");ps.append(";");
    ps.append("start-date");ps.append(";");
    ps.append("end-date");
    ps.append("\n");
    for(String dir:dirs)
    {
      for(String tag:tagIds)
      {
        // For example, dir "run1" and tag "7" give baseDir/run1/tag7_ecg.txt; combinations without
        // a file are skipped silently.
        File f=new File(baseDir+"/"+dir+"/tag"+tag+"_ecg.txt");
        if(f.exists())
        {
          System.out.println(f+": "+f.exists());
          runOnTagInfo(ps, f, dir, tag);
        }
      }
    }
    ps.close();
  }
  
  public void calc_hr(String baseDir,String[] dirs,String[] tagIds) throws Exception
  {
    
    // Eight fixed threads with an unbounded queue, so each submit is accepted at once and the
    // keep-alive has no effect because core and max sizes are equal.
    ThreadPoolExecutor tpe=new ThreadPoolExecutor(8, 8, 50000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    List<Future<?>> futures=new ArrayList<Future<?>>();
    // This is the same log.txt that print_info writes, so running one after the other replaces the
    // earlier content.
    PrintStream fos=new PrintStream(new File(baseDir+"/log.txt"));
    for(String dir:dirs)
    {
      for(String tag:tagIds)
      {
        final File f=new File(baseDir+"/"+dir+"/tag"+tag+"_ecg.txt");
        if(f.exists())
        {
          System.out.println(f+": "+f.exists());
          Future<?> submit = tpe.submit(new Runnable() {
            
            @Override
            public void run() {
              try {
                // Any Throwable is only printed, so the future still completes normally and counts
                // as done below.
                runOnTagWithDefaultParameters(f);            
              } catch (Throwable t) {
                System.out.println(t);
              }
            }
          });
          futures.add(submit);
        }
      }
    }
    // let the pool threads end once all submitted tasks are done
    tpe.shutdown();
    // total counts every dir and tag combination, including missing files; with 2 dirs, 3 tags and
    // 4 existing files the log reads 0 / 6 up to 3 / 6.
    int total=dirs.length*tagIds.length;
    int count=0;
    long t1=System.currentTimeMillis();
    for(Future<?> f:futures)
    {
      try {
        // Waits in submission order; count is printed before it is incremented, so the first line
        // shows 0.
        f.get();
        fos.print(" "+count+" / "+total+"\n");
        count++;
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      } catch (ExecutionException e1) {
        e1.printStackTrace();
      }
    }
    long t2=System.currentTimeMillis();
    // Elapsed whole seconds, measured from after all tasks were submitted.
    fos.print("total time: "+((t2-t1)/1000)+"\n");
    fos.close();
  }
  
  void runOnTagInfo(PrintStream ps, File file,String dir,String tag) throws IOException, Exception {
    EventTimeSpace eventTimeSpace = EventTimeSpaceUtil.openEventTimeSpaceForEcgFile(file);
    AccelerationBurst[] bursts = eventTimeSpace.getAccelerationBursts();
    // Sample count and frequency are taken from the first burst only; a file with no bursts throws
    // ArrayIndexOutOfBoundsException here.
    BurstData burstData = eventTimeSpace.getBurstData(bursts[0]);
    
    ps.append(dir);ps.append(";");
    ps.append(tag);ps.append(";");
    ps.append(""+burstData.numSamples);ps.append(";");
    ps.append(""+burstData.samplingFreqPerAxis);ps.append(";");
    ps.append(""+bursts.length);ps.append(";");
    ps.append(DateTools.toText(bursts[0].m_startTime));ps.append(";");
    // The end date is the start time of the last burst.
    ps.append(DateTools.toText(bursts[bursts.length-1].m_startTime));
    ps.append("\n");
    ps.flush();
  }
  
  
  public void create_images(String baseDir,String[] dirs,String[] tagIds) throws Exception
  {
    // All outputs go to baseDir/ecg, which is created if needed, and output.csv there is
    // overwritten.
    File outputDir=new File(baseDir,"ecg");
    outputDir.mkdirs();
    PrintStream ps=new PrintStream(new File(outputDir,"output.csv"));
    ps.print("ecg_file,burst_no,num_samples,plot_png\n");
    for(String dir:dirs)
    {
      for(String tag:tagIds)
      {
        File f=new File(baseDir+"/"+dir+"/tag"+tag+"_ecg.txt");
        if(f.exists())
        {
          System.out.println(f+": "+f.exists());
          runOnTagCreateImages(ps, outputDir, f, dir, tag);
        }
      }
    }
    ps.close();
  }
  
  void runOnTagCreateImages(PrintStream ps,File outputDir,File file,String dir,String tag) throws IOException, Exception {
    EventTimeSpace eventTimeSpace = EventTimeSpaceUtil.openEventTimeSpaceForEcgFile(file);
    AccelerationBurst[] bursts = eventTimeSpace.getAccelerationBursts();
    for(int i=0;i<bursts.length;++i)
    {
      // Dir "set a", tag "7" and burst 3 give "set_a-7-3". Spaces are replaced because exec splits
      // the gnuplot command at whitespace.
      String basename=dir+"-"+tag+"-"+i;
      basename=basename.replace(' ', '_');
      BurstData burstData = eventTimeSpace.getBurstData(bursts[i]);
      TimeSeries ts = get(burstData);
      File plotFile=new File(outputDir,basename+".csv");
      // The script is written into outputDir and gnuplot runs with that directory as its working
      // directory, so the relative PNG name lands there; the script is deleted afterwards.
      writePlot(plotFile, ts, basename+".png");
      executeCommand("gnuplot "+plotFile.getName(),outputDir);
      plotFile.delete();
      
      ps.print(dir+"/tag"+tag+"_ecg.txt");ps.print(",");
      ps.print(i);ps.print(",");
      ps.print(ts.getNumSamples());ps.print(",");
      ps.print(basename+".png");
      ps.print("\n");
    }
    ps.flush();
  }
  
  public static void writePlot(File file,TimeSeries timeSeries,String output){
    // One pixel of width per sample, with the y range fixed at 0 to 4096 so larger values are
    // clipped.
    int width=timeSeries.getNumSamples();
    PrintWriter pw=null;
    try {
      pw = new PrintWriter(file);
      pw.print("set terminal png size "+width+", 400\n");
      pw.print("set output '"+output+"'\n");
      pw.print("unset border\n");
      pw.print("unset xtics\n");
      pw.print("unset ytics\n");
      pw.print("unset key\n");
      pw.print("set lmargin 0\n");
      pw.print("set rmargin 0\n");
      pw.print("set tmargin 0\n");
      pw.print("set bmargin 0\n");
      pw.print("set yrange [0:4096]\n");
      // The '-' source makes gnuplot read the inline points that follow, up to the "e" line.
      pw.print("plot '-' using 1:2 w lines\n");
      for(int i=0;i<timeSeries.getNumSamples();++i)
      {
        pw.print(i);pw.print("\t");
        pw.print(timeSeries.getSampleAt(i));pw.print("\n");
      }
      pw.print("e\n");
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      // closeQuietly accepts null, so this also covers a PrintWriter that failed to open.
      IOUtils.closeQuietly(pw);
    }
  }
  
  private static String executeCommand(String command,File dir) {

    StringBuffer output = new StringBuffer();

    Process p;
    try {
      p = Runtime.getRuntime().exec(command, null, dir);
      // Standard output is read only after the process exits, and any exception is printed and
      // yields the output collected so far.
      p.waitFor();

      BufferedReader reader =
          new BufferedReader(new InputStreamReader(p.getInputStream()));

      String line = "";
      while ((line = reader.readLine())!= null) {
        output.append(line + "\n");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return output.toString();

  }
}
