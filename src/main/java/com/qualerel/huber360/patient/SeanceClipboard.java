/*
 * Holds one exercise list and one female flag for the whole process, reached through the lazily
 * created getInstance singleton. setList stores the caller's list reference itself, not a copy.
 * Later changes to that list, or to the list returned by getList, are therefore seen by every
 * user.
 */
package com.qualerel.huber360.patient;

import com.qualerel.huber360.db.ExerciceInfos;

import java.util.ArrayList;

public class SeanceClipboard {
    private static SeanceClipboard mSeanceClipboard = null;
    private ArrayList<ExerciceInfos> mListExercices;
    private boolean mbSexeFemme = false;

    private SeanceClipboard() {
        mListExercices = new ArrayList<ExerciceInfos>();
    }

    public static synchronized SeanceClipboard getInstance() {
        if (mSeanceClipboard == null) {
            mSeanceClipboard = new SeanceClipboard();
        }
        return mSeanceClipboard;
    }

    public void setList(ArrayList<ExerciceInfos> listExercices,boolean bSexeFemme) {
        mListExercices = listExercices;
        mbSexeFemme = bSexeFemme;
    }

    public ArrayList<ExerciceInfos> getList() {
        return mListExercices;
    }

    public boolean getSexeFemme() {
        return mbSexeFemme;
    }
}
