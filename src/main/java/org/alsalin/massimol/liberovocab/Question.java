package org.alsalin.massimol.liberovocab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * One question of a test: the entry to ask (the solution) and the entries offered as choices,
 * the solution among them.
 */
public class Question {
    private static final Random sRandom = new Random();

    private Kvtml.Entry mSolution;
    private int mSolutionIndex;
    private List<Kvtml.Entry> mQuestionEntries;

    /**
     * The solution is put at a random place among the others, so with others in random order
     * every arrangement of the choices is equally likely.
     *
     * @param data the entries the question is drawn from
     * @param solution the entry asked
     * @param others the other choices, or null for a question with the solution only
     */
    public Question(HashMap<String, Kvtml.Entry> data, Kvtml.Entry solution,
            List<Kvtml.Entry> others) {
        mSolution = solution;
        mQuestionEntries = new ArrayList<Kvtml.Entry>();
        if (others != null) {
            mQuestionEntries.addAll(others);
        }
        mSolutionIndex = sRandom.nextInt(mQuestionEntries.size() + 1);
        mQuestionEntries.add(mSolutionIndex, solution);
    }

    public Kvtml.Entry getSolution() {
        return mSolution;
    }

    /**
     * Position of the solution in getQuestionEntries().
     */
    public int getSolutionIndex() {
        return mSolutionIndex;
    }

    /**
     * The choices in the order they are shown, the solution included.
     */
    public List<Kvtml.Entry> getQuestionEntries() {
        return mQuestionEntries;
    }
}
