/*
 * Turns a list of exercise pages into swipeable fragments, one per list entry. Each fragment is
 * given its exercise's files, rest and length, its round and place in the round, whether it is the
 * first or last page, the watch flag and its calories.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import vimo.co.seven.trainer.WorkoutDetail.Exercise;

/**
 * One page per exercise of every round, round after round: each page rests, then runs its
 * exercise. Rounds and exercises are counted from 1 on the pages.
 */
public class VideoTabAdapter extends FragmentStatePagerAdapter {

    private final int exercisesPerRound;
    private final int rounds;
    private final List<Exercise> list;
    private final boolean isWatch;
    private final List<Integer> calorieList;

    public VideoTabAdapter(FragmentManager fm, int exercisesPerRound, int rounds, List<Exercise> list,
                           boolean isWatch, List<Integer> calorieList) {
        super(fm);
        this.exercisesPerRound = exercisesPerRound;
        this.rounds = rounds;
        this.list = list;
        this.isWatch = isWatch;
        this.calorieList = calorieList;
    }

    @Override
    public Fragment getItem(int position) {
        Exercise exercise = list.get(position);
        // Round and slot are derived from the position: with 4 exercises per round, position 5
        // gives round 5 / 4 + 1 = 2 and exercise 5 % 4 + 1 = 2. calorieList needs an entry for
        // every position.
        return VideoTabFragment.newInstance(exercise.getAlt_name(), exercise.getVideoFilePath(),
                exercise.getAudioFilePath(), exercise.getUpnextFilePath(), exercise.getRestTime(),
                exercise.getLength(), position / exercisesPerRound + 1, position % exercisesPerRound + 1,
                rounds, exercisesPerRound, position == 0, position == list.size() - 1, isWatch,
                calorieList.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
