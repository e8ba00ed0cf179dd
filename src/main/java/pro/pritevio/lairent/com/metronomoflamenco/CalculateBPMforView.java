/*
 * Estimates tempo from taps on the given view. Each ACTION_DOWN after the first turns the gap
 * since the previous tap into a BPM, folds it into a running average and reports it through
 * onPartialBPM. Each report re-arms a Handler timeout of three beats at the current average. If no
 * tap arrives in time, mUpdateTimeTask clears the count and average and calls onFinished.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class CalculateBPMforView {
    private int mTapN = 0;
    private double mARAvarage;
    public OnTapEvent mOnTapEvent;
    private long mTapAnt = 0;
    Handler mHandler;

    public interface OnTapEvent {
        void onPartialBPM(double bpm);
        void onFinished();
    }

    public CalculateBPMforView(View view, OnTapEvent onTapEvent) {
        mOnTapEvent = onTapEvent;
        mHandler = new Handler();
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View vista, MotionEvent evento) {
                if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                    long tiempo = evento.getEventTime();
                    // Once 100 taps are counted, further taps are ignored until the timeout resets
                    // mTapN.
                    if (mTapN < 100) {
                        if (mTapN > 0) {
                            // Incremental mean of the per-gap BPMs: gaps of 0.5 s and then 0.6 s
                            // give 120, then 120/2 + 100/2 = 110.
                            mARAvarage = ((mTapN - 1) * mARAvarage / mTapN) + 60 / (((tiempo - mTapAnt) / 1000.0)) / mTapN;
                            mOnTapEvent.onPartialBPM(mARAvarage);
                            mHandler.removeCallbacks(mUpdateTimeTask);
                            // At 110 BPM the timeout is 545 * 3 = 1635 ms after this tap.
                            mHandler.postDelayed(mUpdateTimeTask, (((int) (60000 / mARAvarage)) * 3));
                        }
                        mTapN++;
                        mTapAnt = tiempo;
                    }
                }
                return true;
            }
        });
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            mTapN=0;
            mARAvarage=0;
            mOnTapEvent.onFinished();
        }
    };
}
