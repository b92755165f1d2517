/*
 * Turns burst samples into a spectrogram image and shows it in a window. showFFT normalises the X
 * samples and slides a 16-sample sine-squared window forward one sample at a time. It removes each
 * window's mean, transforms the window, and paints the power of eight frequency bins as one pixel
 * column per window position. The image goes to a lazily created shared Viewer, which swaps it
 * into its frame on the Swing event thread; per-window powers and neighbour ratios are also
 * printed.
 */
package org.galretix.skunkworks.accelerationviewer.heartrate;

import de.dev3dyne.skunkworks.shared.math.FFT;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.galretix.skunkworks.accelerationviewer.burstcache.BurstData;
import org.galretix.skunkworks.accelerationviewer.heartrate.patternmatching.TimeSeries;

/**
 * Fourier transforms
 */
public class FFTUtils
{


  /**
   * Convert burst data to time series
   *
   * @param burstData
   */
  static TimeSeries convert(BurstData burstData)
  {
    // Only the X values are copied, so any other axes of the burst are ignored.
    double[] samples = new double[burstData.xvalues.length];
    for (int i = 0; i < burstData.xvalues.length; i++)
    {
      samples[i] = burstData.xvalues[i];
    }
    return new TimeSeries(burstData.samplingFreqPerAxis, samples);
  }


  /**
   * Show FFT spectrogram of the given burst data
   * 
   * @param burstData
   */
  public static void showFFT(BurstData burstData)
  {
    // One pixel column per sample; the last 16 columns stay black because the windows stop size
    // samples before the end.
    int width = burstData.numSamples;
    BufferedImage image = new BufferedImage(width, 128, BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D graphics = (Graphics2D) image.getGraphics();

    TimeSeries timeSeries = convert(burstData);
    timeSeries = TimeSeries.normalize(timeSeries);
    System.out.println(timeSeries.getNumSamples());

    int offset = 0;
    int size = 16;
    double[] input = new double[size];

    double[] output = new double[size];
    double[] window = new double[size];

    // prepare window
    for (int i = 0; i < size; i++) {
      // compute window
      // for 0<=n<=N
      // w = sin(pi*n/N)^2

      window[i] = Math.sin(Math.PI * i / (size-1.0));
      // Squaring gives sin², zero at both ends; for size 16 the middle values at i=7 and i=8 are
      // about 0.99.
      window[i] *=window[i];
      System.out.println(window[i]);
    }
    // Forced to exactly zero because sin(pi) in floating point is only close to zero.
    window[size-1]=0;

    for (int j = 0; j < width-size; j++)
    {
      offset = j;

      double mean = 0;
      for (int i = 0; i < size; i++) mean += timeSeries.getSampleAt(offset + i);
      // Subtracting the mean removes the constant part, which is why the drawn bins start at 1
      // rather than 0.
      mean *= 1.0/size;

      // convert to FFT input
      for (int i = 0; i < size; i++)
      {
        input[i] = (timeSeries.getSampleAt(offset + i) - mean) * window[i];
      }

      double[] output2 = FFT.fft(input);
      System.out.format("%03d: ",j);
      // Bins 1 to size/2 (1 to 8) each get an 8-pixel band, bin i covering rows 8*i to 8*i+7, so
      // rows 8 to 71 of the 128 are used.
      for (int i = 1; i <= size / 2; i++)
      {
        double f1 = output2[i] * output2[i];

        System.out.format("%.3f ",f1);
if (i>1)
{
  double f2 = output2[i-1] * output2[i-1];
  System.out.format("(%.3f) ",f2/f1);
}

        // Red is the power scaled to 0..255 and clamped, green switches on at 0.1, and blue
        // switches on above 0.9; for example, a power of 0.5 gives red 127, green 255, blue 0.
        int v = (int) (f1 * 255 / 1.0);
        if (v < 0) v=0;
        if (v > 255) v=255;
        graphics.setColor(new Color(v, f1 < 0.1 ? 0 : 255, f1 > 0.9 ? 255 : 0));
        graphics.drawLine(j, 8 * i, j, 8 * i + 7);
      }
      System.out.println("");
    }
  getViewer().update(image);
}
  // some viewer code to show the image
  static Viewer instance;
  static class Viewer
  {
    JFrame frame = null;

    /**
     * The frame is built later on the event thread; updates are queued behind it there. Closing
     * this window exits the whole application.
     */
    public Viewer()
    {
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run()
        {
          frame = new JFrame();
          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));

          frame.getContentPane().add(new JLabel("XXX"));
          frame.pack();
          frame.setVisible(true);

        }
      });

    }

    public void update(final BufferedImage newImage)
    {
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run()
        {
          if (frame != null)
          {
            // Replaces the previous image instead of stacking a new one, and pack resizes the
            // window to fit it.
            frame.getContentPane().removeAll();

            frame.getContentPane().add(new JLabel(new ImageIcon(newImage)));
            frame.revalidate();
            frame.pack();
          }
        }
      });
    }
  }

  // lazy init
  public static Viewer getViewer()
  {
    // The first call opens the window; later calls reuse the same Viewer.
    if (instance == null) instance = new Viewer();
    return instance;
  }

}
