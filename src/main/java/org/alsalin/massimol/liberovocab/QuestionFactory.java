package org.alsalin.massimol.liberovocab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Builds the questions of a test from the entries still to ask.
 */
public class QuestionFactory {
    private final Random mRandom = new Random();

    /**
     * Picks a random entry of data as the solution and, when maxItems is above 1, up to
     * maxItems - 1 other entries of data as the other choices. With Config.forceChoiceNumber,
     * when data has too few, the rest comes from all the file's entries that have a translation
     * in the answer language, so the question has maxItems choices when the file allows it.
     *
     * @param data the entries still to ask, keyed by entry id
     * @param maxItems the number of choices wanted, the solution included
     * @return the new question, or null when data is empty
     */
    public Question create(HashMap<String, Kvtml.Entry> data, int maxItems) {
        if (data.isEmpty()) {
            return null;
        }

        List<Kvtml.Entry> entries = new ArrayList<Kvtml.Entry>(data.values());
        Kvtml.Entry solution = entries.remove(mRandom.nextInt(entries.size()));

        if (maxItems <= 1) {
            return new Question(data, solution, null);
        }

        Collections.shuffle(entries, mRandom);
        List<Kvtml.Entry> others = new ArrayList<Kvtml.Entry>();
        for (int i = 0; i < entries.size() && others.size() < maxItems - 1; i++) {
            others.add(entries.get(i));
        }

        if (Config.forceChoiceNumber && others.size() < maxItems - 1) {
            List<Kvtml.Entry> fillers = new ArrayList<Kvtml.Entry>();
            for (Kvtml.Entry entry : Config.lastData.entries.values()) {
                if (entry != solution && !others.contains(entry)
                        && entry.translations.get(Config.getAnswerLangId()) != null) {
                    fillers.add(entry);
                }
            }
            Collections.shuffle(fillers, mRandom);
            for (int i = 0; i < fillers.size() && others.size() < maxItems - 1; i++) {
                others.add(fillers.get(i));
            }
            // The fillers would otherwise always follow the entries of data.
            Collections.shuffle(others, mRandom);
        }

        return new Question(data, solution, others);
    }
}
