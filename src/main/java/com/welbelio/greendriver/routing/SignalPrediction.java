/*
 * Holds a signal's predicted state both as a green-probability function over time and as one
 * predicted flip time, and converts either form into the other.
 */
package com.welbelio.greendriver.routing;

import com.welbelio.greendriver.routing.croute.LinFn;

public class SignalPrediction {
	public LinFn greenProbs;
	public double predictedFlipTime = 300;
	public boolean wasGreen;
	public boolean fixedChangeTime;
	public double baseTime;
	public void release() {
		if (greenProbs != null) {
			greenProbs.release();
			greenProbs = null;
		}
	}
	public void setGreenProbs(LinFn x) {
		// Releases the function being replaced before keeping the new one.
		if (greenProbs != null)
			greenProbs.release();
		greenProbs = x;
	}
	public void setGreenProbsFromChangeTimeDelta() {
		LinFn x = new LinFn();
		if (wasGreen) {
			// With predictedFlipTime 300, the function starts at 1 at 297 and runs a line to 0 at
			// 303; the red case runs from 0 to 1.
			x.jumpTo(predictedFlipTime - 3, 1.);
			x.lineTo(predictedFlipTime + 3, 0.);
		} else {
			x.jumpTo(predictedFlipTime - 3, 0.);
			x.lineTo(predictedFlipTime + 3, 1.);
		}
		setGreenProbs(x);
	}
	public void setFlipTimeFromGreenProbs() {
		if (greenProbs == null) return;
		if (wasGreen)
			predictedFlipTime = greenProbs.getThreshCross(.7f, 0);
		else
			predictedFlipTime = greenProbs.getThreshCross(.3f, 0);
	}
}
