package com.veldanex.workoutsuspension.ClasesB.Clases.helper;

/**
 * The ClasesB screens' name for the shared countdown; start() returns this type so that
 * "timer = new CountDownTimer(...) {...}.start();" keeps its static type.
 */
public abstract class CountDownTimer extends com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * The covariant return type lets a chained start() keep the ClasesB type instead of the
     * parent's.
     */
    @Override
    public synchronized CountDownTimer start() {
        super.start();
        return this;
    }
}
