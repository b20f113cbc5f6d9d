/*
 * Wraps an Android CountDownTimer so subclasses get ticks and the finish through two abstract
 * methods, while the helper tracks whether the countdown has ended. The timer is built in the
 * constructor, and start and cancel pass straight to it.
 */
package app.prefs;

import android.os.CountDownTimer;

public abstract class CountDownTimerHelper {
    public abstract void onFinished();

    public abstract void onTimerTick(long millisUntilFinished);

    private boolean finished;
    private CountDownTimer timer;
    private long millisInFuture;
    private long countDownInterval;

    public CountDownTimerHelper(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        createTimer(millisInFuture, countDownInterval);
    }

    private void createTimer(long millisInFuture, long countDownInterval) {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception ignored) {
            }
        }
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onFinish() {
                CountDownTimerHelper.this.onFinished();
                // Set only after onFinished returns, so isFinished still reads false inside that
                // callback.
                finished = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // millisInFuture is overwritten with each tick's remaining time, so after the
                // first tick it no longer holds the original duration.
                CountDownTimerHelper.this.updateRemaining(millisUntilFinished);
                CountDownTimerHelper.this.onTimerTick(millisUntilFinished);
            }
        };
        finished = false;
    }

    private void updateRemaining(long remaining) {
        millisInFuture = remaining;
    }

    public void cancel() {
        timer.cancel();
    }

    public boolean isFinished() {
        return finished;
    }

    public void start() {
        timer.start();
    }
}
