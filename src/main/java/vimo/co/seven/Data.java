package vimo.co.seven;

/**
 * One recorded sensor sample; CycleDetector keeps lists of them (its recording is off, RECORD).
 */
public class Data {
}
