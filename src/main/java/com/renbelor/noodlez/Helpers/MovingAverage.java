/*
 * Keeps a running mean of the most recent period vectors by holding them in a FIFO queue and
 * adjusting the x and y sums as vectors enter and leave.
 */
package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.Queue;

public class MovingAverage {
  private double xsum;
  private double ysum;
  private final Queue<Vector2> Dataset = new LinkedList<Vector2>();
  private final int period;

  public MovingAverage(int period) {
    this.period = period;
  }

  public void addData(Vector2 data) {
    xsum += data.x;
    ysum += data.y;
    Dataset.add(data);
    // With period 3, the fourth added vector pushes out the first one, and its values are taken
    // off the sums.
    if (Dataset.size() > period) {
        Vector2 first = Dataset.remove();
      xsum -= first.x;
      ysum -= first.y;
    }
  }

  public Vector2 getMean() {
	Vector2 mean = new Vector2();
    int p = 0;
    // Before the window is full, the mean divides by the count held; with period 5 and two vectors
    // it divides by 2.
    if (Dataset.size() < period) {
      p = Dataset.size();
    } else {
      p = period;
    }
    if (p > 0) {
      mean.set((float) xsum / p, (float) ysum / p);
    } else {
      // just to avoid divide by zero
      mean.set(-1.0f, -1.0f);
    }
    return mean;
  }

}
