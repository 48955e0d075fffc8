package com.belvidex.util;

import com.belvidex.poseidon.util.CollectionFactory;

import java.util.List;

/**
 * Mean Time Stop Watch.
 * HINT:
 * please, inherit from this stop watch for initializing your measurements
 * 
 */
public class MeanTimeStopWatch extends SimpleStopWatch {

    /**
     * constructor
     *
     */
    public MeanTimeStopWatch() {
        super();
    }

    /**
     * constructor
     *
     * @param pName name
     */
    public MeanTimeStopWatch(String pName) {
        super(pName);
    }

    //--------------------------------------------------------------------------------
    //  members and their access methods
    //--------------------------------------------------------------------------------

    private List _meanTimeList = CollectionFactory.createArrayList();

    /**
     * add a mean time
     *
     * @param pTime time
     */
    private void addMeanTime(long pTime) {
        // Records one total time per stop().
        _meanTimeList.add(new Long(pTime));
    }

    /**
     * reset mean time
     */
    public void resetMeanTime() {
        // Independent of reset(); only this clears the recorded times.
        _meanTimeList.clear();
    }

    //--------------------------------------------------------------------------------
    //  measurements
    //--------------------------------------------------------------------------------

    /**
     * stop and add the total time as a mean time
     */
    public void stop() {
        // Every stop() adds one total to the recorded times.
        super.stop();
        long time = getTotalTime();
        addMeanTime(time);
    }

    /**
     * get mean time
     *
     * @return mean time
     */
    public long getMeanTime() {
        // mean time list count
        int meanTimeCount = _meanTimeList.size();

        // calculate sum of means
        long meanTimeSum = 0;

        int i = 0;
        int count = meanTimeCount;
        // Sums the recorded totals.
        for (; i < count; i++) {
            Long meanTimeLong = (Long)_meanTimeList.get(i);
            long meanTime = meanTimeLong.longValue();
            meanTimeSum += meanTime;
        }

        // calculate mean time
        long meanTime = meanTimeSum / meanTimeCount;

        // Integer division truncates: totals 10 and 15 give 12. With no recorded times, the
        // division by zero throws ArithmeticException.
        return meanTime;
    }

}
