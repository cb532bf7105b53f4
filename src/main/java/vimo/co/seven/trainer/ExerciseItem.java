package vimo.co.seven.trainer;

/**
 * One exercise of a watch workout, as the phone sent it: its name, its exercise and rest times in
 * seconds, whether it is done for a time or counted in reps (then by the algorithm and threshold
 * of the phone's Exercise row), and its picture once the phone has sent it.
 */
public class ExerciseItem {

    private final String name;
    private final int length;
    private final int restTime;
    private final boolean timeBased;
    private byte[] gif;
    private final String algorithm;
    private final int threshold;

    public ExerciseItem(String name, int length, int restTime, boolean timeBased, byte[] gif, String algorithm, int threshold) {
        this.name = name;
        this.length = length;
        this.restTime = restTime;
        this.timeBased = timeBased;
        this.gif = gif;
        this.algorithm = algorithm;
        this.threshold = threshold;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public int getRestTime() {
        return restTime;
    }

    public boolean isTimeBased() {
        return timeBased;
    }

    public byte[] getGif() {
        return gif;
    }

    public void setGif(byte[] gif) {
        this.gif = gif;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getThreshold() {
        return threshold;
    }
}
