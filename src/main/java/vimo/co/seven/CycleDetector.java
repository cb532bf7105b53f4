/*
 * Counts repetitions of a periodic motion from Android sensor events. setupSensor picks sensors
 * from a bit mask, and startSensor registers this object as their listener. onSensorChanged turns
 * each event into one scalar sample, as the algorithm string chooses, and may integrate it before
 * feeding it to detector 0 through postOneD. postOneD counts a cycle when the same kind of extreme
 * recurs at least gap milliseconds after the last counted one, and each new total in mReps is
 * pushed to mPageFragment.
 */
package vimo.co.seven;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

public class CycleDetector implements SensorEventListener {

    /**
     * Bit flags for setupSensor, combined with OR: for example, ACCELEROMETER | ROTOVECTOR = 17
     * selects both sensors.
     */
    static final int ACCELEROMETER = 1;
    static final int GYRO = 2;
    static final int ROTOVECTOR = 16;

    static final boolean RECORD = false;
    protected String TAG = getClass().getSimpleName();

    //array to store raw data from accelerometer and gyro
    protected ArrayList<Data> mAccelData;
    protected ArrayList<Data> mGyroData;
    protected ArrayList<Data> mProcData;

    /**
     * Every detection path uses only pvd[0], pv[0] and pvPos[0]; the arrays let postOneD update
     * the reference kind and its time in place.
     */
    private PeakValleyDetector[] pvd = new PeakValleyDetector[3];
    private int[] pv = new int[3];
    private long[] pvPos = new long[3];

    //Sensor for accelerometer and gyroscope
    protected Sensor mAccelerometer;
    protected Sensor mGyro;
    protected Sensor mRoto;

    /**
     * The first three characters pick the source (GYR, ACC, GRV, LIN or ZAC), the fourth is an
     * axis digit 0 to 2 used by all but ZAC, and the last character (S, A or D) picks the
     * processing.
     */
    private String mAlgo;

    //fields for onedacc
    private double sumx;
    private int countx;
    private double offset;

    private double sumy;
    private int county;
    private double lastsample;
    private int index;
    private long gap;
    private double th;
    private int directionx;
    private int directiony;
    private MeanRemoval aRemoval;
    private MeanRemoval vRemoval;

    /**
     * Only grows; mPageFragment must be set before the first cycle is counted.
     */
    private int mReps;

    public PageFragment mPageFragment;

    // for local & global spatial acc
    private class SensorEventClone {
        public Sensor sensor;
        public long timestamp;
        public float x;
        public float y;
        public float z;
    }
    private SensorEventClone lastEvent = new SensorEventClone();

    private double sumz;
    private int countz;
    private int directionz;

    public CycleDetector() {
    }

    public CycleDetector(String algo, double threshold, long gap, boolean lpf) {
        init(algo, threshold, gap, lpf);
    }

    private void init(String algo, double threshold, long gap, boolean lpf) {
        Log.d("Totally random bug", "abcd" + new Object() {
            @Override
            public String toString() {
                return "77";
            }
        });
        mAlgo = algo;
        pvd[0] = new PeakValleyDetector(lpf);
        pvd[1] = new PeakValleyDetector(lpf);
        pvd[2] = new PeakValleyDetector(lpf);
        pvd[0].threshold = threshold;
        pvd[1].threshold = threshold;
        pvd[2].threshold = threshold;
        pv[0] = PeakValleyDetector.NOPV;
        pv[1] = PeakValleyDetector.NOPV;
        pv[2] = PeakValleyDetector.NOPV;
        countx = 0;
        county = 0;
        countz = 0;
        this.gap = gap;
        offset = 0;
        lastsample = 0;
        th = threshold;
    }


    /**
     * Each bit set in the mask looks up its default sensor; a sensor that isn't found leaves its
     * field null, and startSensor skips a null field.
     */
    public boolean setupSensor(int sensor) {
        if ((sensor & ACCELEROMETER)>0) {
            mAccelerometer = MyApplication.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mAccelData = new ArrayList<>();
        }
        if ((sensor & GYRO)>0) {
            mGyro = MyApplication.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            mGyroData = new ArrayList<>();
        }
        if ((sensor & ROTOVECTOR)>0) {
            mRoto = MyApplication.mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        return true;
    }

    public void startSensor() {

        if (mAccelerometer != null) {
            // 30000 is the requested sampling period in microseconds, about 33 events per second.
            if (MyApplication.mSensorManager.registerListener(this, mAccelerometer, 30000))
                Log.d(TAG, "Listen to Accelerometer");
            else
                Log.e(TAG, "no accelerometer");
        }

        if (mGyro != null) {
            if (MyApplication.mSensorManager.registerListener(this, mGyro, 30000))
                Log.d(TAG, "Listen to Gyroscope");
            else
                Log.e(TAG, "no gyro");
        }

        if (mRoto != null) {
            if (MyApplication.mSensorManager.registerListener(this, mRoto, 30000))
                Log.d(TAG, "Listen to Roto");
            else
                Log.e(TAG, "no Roto");
        }
    }

    public void pauseSensor() {
        MyApplication.mSensorManager.unregisterListener(this);
    }

    /**
     * Lets detector 0 treat the last sample as a final extreme, so a cycle whose closing extreme
     * was never confirmed by a later swing can still count.
     */
    public void tearDownSensor(String filename) {

        // count a cycle that may end with the last sample
        int newcount = postInformLast(pvd[0], pv, pvPos);
        if (newcount > 0) {
            mReps += newcount;
            mPageFragment.updateCount(mReps);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void recordProcessedData(double x, double y, double z, long ts) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) { // called when there is new data
        int newcount = 0; // check if the recent sample needs to increment the count

        float sample = 0;
        boolean sampleSet = false;
        if ((mAlgo.startsWith("GYR") && event.sensor == mGyro) ||
                (mAlgo.startsWith("ACC") && event.sensor == mAccelerometer)) {
            int dimen = Integer.parseInt(mAlgo.substring(3, 4));
            sample = event.values[dimen];
            sampleSet = true;
        } else if (mAlgo.startsWith("GRV") && event.sensor == mRoto) {
            int dimen = Integer.parseInt(mAlgo.substring(3, 4));
            float[] R = new float[9];
            SensorManager.getRotationMatrixFromVector(R, event.values);
            // R[6..8] is the earth's vertical axis in device coordinates, so this is gravity along
            // the chosen device axis: for example, 9.81 on axis 2 with the device flat and face
            // up.
            sample = R[dimen + 6] * SensorManager.GRAVITY_EARTH;
            sampleSet = true;
        } else if (mAlgo.startsWith("LIN")) {
            if (event.sensor == mAccelerometer) {
                int dimen = Integer.parseInt(mAlgo.substring(3, 4));
                lastEvent.x = event.values[dimen];
                lastEvent.sensor = event.sensor;
                lastEvent.timestamp = event.timestamp;
            } else if (event.sensor == mRoto) {
                if (lastEvent.timestamp != 0) {
                    int dimen = Integer.parseInt(mAlgo.substring(3, 4));
                    float[] R = new float[9];
                    SensorManager.getRotationMatrixFromVector(R, event.values);
                    float g = R[dimen + 6] * SensorManager.GRAVITY_EARTH;
                    sample = lastEvent.x - g;
                    sampleSet = true;
                }
            }
        } else if (mAlgo.startsWith("ZAC")) {
            if (event.sensor == mAccelerometer) {
                lastEvent.x = event.values[0];
                lastEvent.y = event.values[1];
                lastEvent.z = event.values[2];
                lastEvent.sensor = event.sensor;
                lastEvent.timestamp = event.timestamp;
            } else if (event.sensor == mRoto) {
                if (lastEvent.timestamp != 0) {
                    float[] R = new float[9];
                    SensorManager.getRotationMatrixFromVector(R, event.values);
                    // vertical acceleration in earth frame, with gravity removed
                    sample = lastEvent.x * R[6] + lastEvent.y * R[7] + lastEvent.z * R[8] - SensorManager.GRAVITY_EARTH;
                    sampleSet = true;
                }
            }
        }
        if (sampleSet) {
            // S uses the sample as it is, A its running sum, and D a double integration; any other
            // ending counts nothing.
            if (mAlgo.endsWith("S")) {
                newcount = oneDDetect(sample, event.timestamp / 1000000); // convert from nano to milli
            } else if(mAlgo.endsWith("A")) {
                newcount = oneDAccDetect(sample, event.timestamp / 1000000); // convert from nano to milli
            } else if(mAlgo.endsWith("D")) {
                newcount = oneDDoubleAccDetect(sample, event.timestamp / 1000000); // convert from nano to milli
            }
        }

        if (newcount > 0) {
            mReps += newcount;
            mPageFragment.updateCount(mReps);
        }
    }

    /**
     * noMoreSamples may report the final sample as an extreme. It counts only if it matches the
     * kind in lastPV[0] and lies at least gap after pos[0].
     */
    public int postInformLast( PeakValleyDetector pvd, int []lastPV, long[] pos) {
        int currentPV = pvd.noMoreSamples();
        int newcount =0;
        if (currentPV==PeakValleyDetector.PEAK || currentPV==PeakValleyDetector.VALLEY) {
            if (lastPV[0] == currentPV) { //cycle just finished if at least gap has passed

                long currentPos;
                if (currentPV== PeakValleyDetector.PEAK) {
                    currentPos = pvd.peakTimestamp;
                } else {
                    currentPos = pvd.valleyTimestamp;
                }

                if (currentPos-pos[0] >= gap) {
                    newcount = 1;
                    pos[0] = currentPos;
                }
            }
        }
        return newcount;
    }

    /**
     * The first extreme only sets the reference kind and time, and lastPV[0] never changes after
     * that. Cycles run between extremes of that kind, so with gap 800 and a reference valley at
     * 1000 ms, a valley at 1700 is skipped and one at 2500 counts, moving pos to 2500.
     */
    public int postOneD(double sample, long ts, PeakValleyDetector pvd, int []lastPV, long[] pos) {

        int currentPV = pvd.postNewSample(sample, ts);
        int newcount = 0;
        if (currentPV==PeakValleyDetector.PEAK || currentPV==PeakValleyDetector.VALLEY) {
            if (lastPV[0] != PeakValleyDetector.PEAK && lastPV[0] != PeakValleyDetector.VALLEY)  {

                lastPV[0] = currentPV;
                if (currentPV== PeakValleyDetector.PEAK) {
                    pos[0] = pvd.peakTimestamp;
                } else {
                    pos[0] = pvd.valleyTimestamp;
                }
            } else if(lastPV[0]==currentPV) { //cycle just finished if at least gap has passed

                long currentPos;
                if (currentPV== PeakValleyDetector.PEAK) {
                    currentPos = pvd.peakTimestamp;
                } else {
                    currentPos = pvd.valleyTimestamp;
                }

                if (currentPos-pos[0] >= gap) {
                    newcount = 1;
                    pos[0] = currentPos;
                }
            }
        }

        return newcount;
    }

    public int oneDDetect(double sample0, long ts) {
        recordProcessedData(sample0, 0, 0, ts);

        return postOneD(sample0, ts, pvd[0], pv, pvPos);
    }

    /**
     * The running sum has no time step, so its amplitude depends on the event rate.
     */
    public int oneDAccDetect(double sample0, long ts) {
        sumx += sample0;

        recordProcessedData(sumx, 0, 0, ts);

        return postOneD(sumx, ts, pvd[0], pv, pvPos);
    }

    /**
     * A 30-sample moving mean is removed from the first sum before it is integrated again, and
     * from the second sum before detection, so the drift of the sums does not swamp the swing.
     */
    public int oneDDoubleAccDetect(double sample0, long ts) {

        if (aRemoval==null) aRemoval = new MeanRemoval(30);
        if (vRemoval==null) vRemoval = new MeanRemoval(30);

        sumx += sample0;
        sumy += aRemoval.removeMean(sumx);
        double dis = vRemoval.removeMean(sumy);

        recordProcessedData(sumx, sumy, dis, ts);

        return postOneD(dis, ts, pvd[0], pv, pvPos);
    }

    /**
     * A ring buffer of the last mSize inputs with a running sum. With size 30, inputs 5 and then 7
     * return 0 and then 7 - 6 = 1.
     */
    private class MeanRemoval {
        private double[] pastv;
        private int currentSize = 0;
        private int vindex;
        private int mSize;
        private double vsum;

        public MeanRemoval(int size) {
            mSize = size;
            pastv = new double[size];
        }

        public double removeMean(double sample) {
            // The overwritten slot is 0 until the buffer wraps, so vsum always equals the sum of
            // the stored inputs.
            vsum -= pastv[vindex];
            pastv[vindex] = sample;
            vsum += sample;
            vindex = (vindex + 1) % mSize;
            currentSize++;
            if (currentSize > mSize) currentSize = mSize;
            return sample - vsum / currentSize;
        }
    }
}
