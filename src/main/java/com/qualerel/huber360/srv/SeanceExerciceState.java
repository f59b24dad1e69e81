/*
 * Runs the session-exercise screen of a remote machine. It reacts to machine update events,
 * switches between an idle view, a live bargraph-and-board view and a score view, and can record
 * live sensor values to a CSV file. ProcessEvtMachineUpdate is the entry point for updates: it
 * handles session-level events itself and forwards the rest to the current ExerciceState. The live
 * ExerciceState in turn forwards play, pause, stop and step events to a PlayPauseStopState. Button
 * presses never change state directly; they post requests on the shared local bus, and the state
 * changes only when the matching update comes back. Draw sets mContext, mContainerView and the
 * exercise list, which the sub-states and the recorder read.
 */
package com.qualerel.huber360.srv;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequestSendProtocoleOpen;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateHandleTargetsParam;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineExerciceEnd;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineExerciceOpened;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorHandle;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.communication.EventMachineComUpdateResetSensors;
import com.qualerel.huber360.communication.EventMachineComUpdateStepIndication;
import com.qualerel.huber360.db.BoardTargetEllipticalInfos;
import com.qualerel.huber360.db.BoardTargetRandomInfos;
import com.qualerel.huber360.db.BoardTargetStaticInfos;
import com.qualerel.huber360.db.BoardTargetStdInfos;
import com.qualerel.huber360.db.BoardTargetVoidInfos;
import com.qualerel.huber360.db.EtapeDataSource;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.db.SeanceDataSource;
import com.qualerel.huber360.remote.BargraphViewEx;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.util.StringHelper;
import com.opencsv.CSVWriter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeanceExerciceState extends MachineStdState {

    /**
     * When true, initialisation stores the session as done and posts SeanceDone. When false it
     * only resets the sub-screen and the stopped flag.
     */
    private static final boolean SAUVEGARDE_SEANCE_ENABLED = true;

    private EventBus mLocalBus;
    /**
     * True whenever no exercise is running: set at start, on exercise end and on stop, and cleared
     * by a play that follows a stop. List clicks and logout are accepted only while it is true. It
     * also tells a fresh start from a resume after pause.
     */
    private boolean mbStopped = true;

    private MachineItem             mMachineItem;

    private ProgressDialog mProgressDlg;

    // Exercices
    int mCurrentIndexExercice = -1;                      // index exercice
    /**
     * Mirrors the record switch. Every path that leaves the screen, opens another exercise or ends
     * the current one clears it and closes the file, so a file holds data of one exercise only.
     */
    private boolean                  mbRecordEnabled = false;
    private RecordFileMgr            mRecordFileMgr = new RecordFileMgr();

    /**
     * Writes one CSV per recording: a header describing the exercise and its steps, then rows
     * pairing the latest handle and board samples, with step event rows between them. Every write
     * is ignored while no writer is open, which is the case before createFile succeeds and after
     * close.
     */
    public class RecordFileMgr {
        private final static String TAG = "RecordFileMgr";
        /**
         * Bit flags noting which half of a data row has arrived since the last row was written;
         * SAVE_DATA is 1 | 2 = 3, meaning both halves are present.
         */
        private final static int FLAG_HANDLE = 1;
        private final static int FLAG_BOARD = 2;
        private final static int SAVE_DATA = FLAG_HANDLE | FLAG_BOARD;

        /**
         * Reused row buffer whose columns follow the header written by createFile: 0 time, 1 and 2
         * handle forces, 3 and 4 board coordinates. mDatasEvent is the one-column buffer for step
         * event rows.
         */
        private String[]            mDatasArray = new String[5];
        private String[]            mDatasEvent = new String[1];
        private int                 mFlagWriteDatas = 0;

        private CSVWriter           mCsvWrite;

        /**
         * Builds the file name from the record label, the patient's first and last name and the
         * formatted current date-time, and places it in the PDF directory. It then writes the
         * exercise header, the step descriptions and the column header. It returns false, with no
         * writer kept, when an IOException occurs, so the caller can turn the record switch back
         * off.
         */
        public boolean createFile()
        {
            boolean        bCreated;

            // ouverture file
            Log.d(TAG, "createFile " + this);

            String strFileName = mContext.getString(R.string.commun_record) + "_" + mMachineItem.mCurrentPatient.mPrenom + "_" + mMachineItem.mCurrentPatient.mNom + "_" + StringHelper.FormatFileNameDateTime(new Date()) + ".csv";
            File f = new File(FileDataBaseMgr.getInstance().getPdfDir(), strFileName);

            FileOutputStream out = null;
            try {
                // The result of createNewFile is not checked. The default FileOutputStream
                // constructor creates the file or truncates an existing one, so a file with the
                // same name is overwritten.
                f.createNewFile();

                out = new FileOutputStream(f);

                // bom byte order mark
                out.write(0xef);
                out.write(0xbb);
                out.write(0xbf);

                // The mark bytes go straight to the raw stream before it is wrapped, so they come
                // before all text. Fields are separated by semicolons because numbers are later
                // written with decimal commas. The NUL quote character is opencsv's no-quote
                // setting, so fields are written without quotes.
                mCsvWrite = new CSVWriter(new OutputStreamWriter(out), ';', '\0');

                // seance
                ExerciceInfos currentExercice = mMachineItem.mCurrentListExercices.get(mCurrentIndexExercice);
                // entete exercice plateau
                if(currentExercice.getExerciceType() == ExerciceInfos.EXERCICE_TYPE_STANDARD)
                {
                    // niv
                    int levelPlayed;
                    // The level written, and used to look up steps, is one above the stored level
                    // except when the stored level is 5. Stored 2 gives "3*" and key "L3"; stored
                    // 4 gives "5*" and "L5"; stored 5 stays "5*" and "L5".
                    if (currentExercice.mLevel == 5)
                        levelPlayed = currentExercice.mLevel;
                    else
                        levelPlayed = currentExercice.mLevel + 1;
                    mCsvWrite.writeNext(new String[]{currentExercice.mNomCompletTrad, Integer.toString(levelPlayed)+"*"});

                    // les étapes de l'exercice
                    ProtocoleDataSource protocoleDataSrc = new ProtocoleDataSource(mContext);
                    // The steps of a standard exercise are the child protocols fetched with the
                    // key "L" plus the played level. Each one is written as an "Etape n" row
                    // numbered from 1, followed by the rows its step info writes.
                    ProtocoleInfos protocole = protocoleDataSrc.getProtocol(currentExercice.mIDProtocole);
                    List<ProtocoleInfos> protocoleInfosList = protocoleDataSrc.getChildProtocol(protocole,"L"+levelPlayed);
                    for (int i = 0; i < protocoleInfosList.size(); ++i) {
                        ProtocoleInfos protocoleInfos = protocoleInfosList.get(i);
                        mCsvWrite.writeNext(new String[]{"Etape "+(i+1)});
                        // write etape infos
                        protocoleInfos.mEtapeInfos.writeRecordCsv(mCsvWrite);
                    }
                }   // exercice plateau
                // entete exercice libre
                else if (currentExercice.getExerciceType() == ExerciceInfos.EXERCICE_TYPE_LIBRE)
                {
                    // A free exercise writes mNomComplet, not mNomCompletTrad, and no level
                    // column. Its steps come from the step source, looked up by the exercise's
                    // protocol ID.
                    mCsvWrite.writeNext(new String[]{currentExercice.mNomComplet});

                    EtapeDataSource etapeDataSrc = new EtapeDataSource(mContext);
                    List<EtapeInfos> etapeInfosList = etapeDataSrc.getAllEtapesExerciceLibre(currentExercice.mIDProtocole);
                    // les étapes de l'exercice
                    for (int i = 0; i < etapeInfosList.size(); ++i) {
                        EtapeInfos etapeInfos = etapeInfosList.get(i);
                        mCsvWrite.writeNext(new String[]{"Etape "+(i+1)});
                        // write etape infos
                        etapeInfos.writeRecordCsv(mCsvWrite);
                    }
                }

                // record head
                String[] strings = new String[5];
                // The column header closes the header section for every exercise type. A type
                // matched by neither branch above gets only this row, with no exercise line or
                // steps. Data rows and event rows follow.
                strings[0] = "Time";
                strings[1] = "Left(daN)";
                strings[2] = "Right(daN)";
                strings[3] = "X(mm)";
                strings[4] = "Y(mm)";
                mCsvWrite.writeNext(strings);

                bCreated = true;
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e(TAG, "createFile failed", e1);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                mCsvWrite = null;
                bCreated = false;
            }

            return bCreated;
        }

        /**
         * A row is written only once both a handle sample and a board sample have arrived since
         * the previous row. Trace: handle sets flag 1; a second handle keeps 1 and overwrites the
         * forces; a board sample makes 1 | 2 = 3 and writes one row with the later forces, the
         * board values and the board's timestamp, then the flag returns to 0. A force of 12.5 is
         * written as "12,5".
         */
        public void writeDatasHandle(double lfLeftStrength, double lfRightStrength)
        {
            if(mCsvWrite != null) {
                Log.d(TAG, "writeDatasHandle " + lfLeftStrength + " " + lfRightStrength + " " + mFlagWriteDatas);
                mDatasArray[0] = getCurrentTimeStamp();
                mDatasArray[1] = Double.toString(lfLeftStrength).replace('.', ',');
                mDatasArray[2] = Double.toString(lfRightStrength).replace('.', ',');
                mFlagWriteDatas |= FLAG_HANDLE;
                if(mFlagWriteDatas == SAVE_DATA) {
                    mCsvWrite.writeNext(mDatasArray);

                    mFlagWriteDatas = 0;

                    Log.d(TAG, "writeDatasHandle csv " + mDatasArray[0] + " " + mDatasArray[1] + " " + mDatasArray[2] + " " + mDatasArray[3] + " " + mDatasArray[4] + " " + mFlagWriteDatas);
                }
            }
        }

        /**
         * Fills columns 3 and 4 the same way. Whichever half arrives second completes and writes
         * the row, so the timestamp belongs to the completing sample.
         */
        public void writeDatasBoard(double lfValueBarycentreX, double lfValueBarycentreY)
        {
            if(mCsvWrite != null) {
                Log.d(TAG, "writeDatasBoard " + lfValueBarycentreX + " " + lfValueBarycentreY + " " + mFlagWriteDatas);
                mDatasArray[0] = getCurrentTimeStamp();
                mDatasArray[3] = Double.toString(lfValueBarycentreX).replace('.', ',');
                mDatasArray[4] = Double.toString(lfValueBarycentreY).replace('.', ',');
                mFlagWriteDatas |= FLAG_BOARD;
                if(mFlagWriteDatas == SAVE_DATA) {
                    mCsvWrite.writeNext(mDatasArray);
                    mFlagWriteDatas = 0;

                    Log.d(TAG, "writeDatasBoard csv " + mDatasArray[0] + " " + mDatasArray[1] + " " + mDatasArray[2] + " " + mDatasArray[3] + " " + mDatasArray[4] + " " + mFlagWriteDatas);
                }
            }
        }

        /**
         * Writes a one-column row naming the step transition, placed between the data rows. Step
         * types not listed, such as stepType_StrengthTestStarted, return without writing anything.
         */
        public void writeEvent(EventMachineComUpdateStepIndication evt) {
            if (mCsvWrite != null) {
                switch (evt.mStepType) {
                    case stepType_ActionStarted:
                        mDatasEvent[0] = "Action Start";
                        break;
                    case stepType_ActionStopped:
                        mDatasEvent[0] = "Action Stop";
                        break;
                    case stepType_BreakStarted:
                        mDatasEvent[0] = "Break Start";
                        break;
                    case stepType_BreakStopped:
                        mDatasEvent[0] = "Break Stop";
                        break;
                    case stepType_WaitStarted:
                        mDatasEvent[0] = "Wait Start";
                        break;
                    case stepType_WaitStopped:
                        mDatasEvent[0] = "Wait Stop";
                        break;
                    case stepType_StrengthTestActionStarted:
                        mDatasEvent[0] = "StrengthTest Action Start";
                        break;
                    case stepType_StrengthTestActionStopped:
                        mDatasEvent[0] = "StrengthTest Action Stop";
                        break;
                    case stepType_StepStarted:
                        mDatasEvent[0] = "Step Start";
                        break;
                    case stepType_StepStopped:
                        mDatasEvent[0] = "Step Stop";
                        break;
                    default:
                        return;
                }
                mCsvWrite.writeNext(mDatasEvent);
            }
        }

        public void close()
        {
            // the file may never have been created
            if (mCsvWrite == null)
                return;
            try {
                // A failure while closing is only printed, and the writer is nulled anyway. So a
                // second close does nothing, and writes stay ignored until createFile succeeds
                // again.
                mCsvWrite.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCsvWrite = null;
        }

        /**
         * Creates a new formatter on each call. It gives the time of day to the millisecond with
         * no date part, for example "14:03:27.512".
         */
        public String getCurrentTimeStamp() {
            SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss.SSS");
            Date now = new Date();
            String strDate = sdfDate.format(now);
            return strDate;
        }
    }

    /**
     * Sub-screen container taken from the layout inflated in Draw. Every ExerciceState draws into
     * it by replacing all its children.
     */
    private ViewGroup             mContainerView;
    /**
     * Current sub-screen. It starts idle, becomes the live view when an exercise is opened, and
     * becomes a score view when that exercise ends.
     */
    private ExerciceState         mCurrentState = new IdleExerciceState();

    // contexte et vue
    private Context				mContext;
    private ViewGroup			mContainerHeaderView;

    // liste exercices
    ListView					mListExercices;
    private ExerciceDataSource	mExerciceDataSource;
    private ExercicesAdapter	mExercicesAdapter;

    /**
     * Clock value in milliseconds of the first play after a stop. The exercise duration saved at
     * the end is measured from it.
     */
    private long                mStartTime = 0;

    // statemachine position
    private interface ExerciceState {
        /**
         * Each sub-screen reacts to the updates forwarded to it and draws itself into the given
         * container. GetStatusType supplies what the outer state reports.
         */
        void ProcessEvtMachineUpdate(EventMachineComUpdate evt);
        void Draw(Context context, ViewGroup container);
        MachineStateType GetStatusType();
    }

    /**
     * Transport sub-state of the live view. The click methods only post requests;
     * ProcessEvtMachineUpdate makes the transitions through setState. gererPauseLayout shows or
     * hides the pause overlay to match the state.
     */
    private interface PlayPauseStopState {
        void onClickPlay();
        void onClickPause();
        void onClickStop();
        void printState();
        void gererPauseLayout(BargraphPlateauExerciceState exercice);
        void ProcessEvtMachineUpdate(BargraphPlateauExerciceState exercice, EventMachineComUpdate evt);
    }

    // contructor
    public SeanceExerciceState(MachineItem machineItem)
    {
        // Shares the machine item's bus, so requests posted here reach the same listeners as the
        // rest of the machine item.
        mMachineItem = machineItem;

        // event
        mLocalBus = mMachineItem.mLocalBus;
        // Registers at construction. Its onEvent handler for EventMachineComUpdate has an empty
        // body, so updates take effect only through calls to ProcessEvtMachineUpdate.
        mLocalBus.register(this);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void		initialisation()
    {
        // sauvegarde seance
        if(SAUVEGARDE_SEANCE_ENABLED) {
            // Marks the current session as done now with position -1, saves it, and posts
            // SeanceDone. It then resets to the idle sub-screen with no exercise running.
            SeanceDataSource seanceDataSource = new SeanceDataSource(mMachineItem.mContext);
            // maj seance
            mMachineItem.mCurrentSeanceInfos.mDateTime = new Date();
            mMachineItem.mCurrentSeanceInfos.mDone = true;
            // position invalide
            mMachineItem.mCurrentSeanceInfos.mPosition = -1;
            seanceDataSource.saveSeance(mMachineItem.mCurrentSeanceInfos);

            // event
            mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_SeanceDone));
        }

        mCurrentState = new IdleExerciceState();

        mbStopped = true;
    }

    // event
    public void onEvent(EventMachineComUpdate evt) {   }

    //----------------------------------------------------------------------------------------------
    @Override
    public void ProcessEvtMachineUpdate(EventMachineComUpdate evt)
    {
        // in case of it currently displayed
        switch (evt.mEvtType)
        {
            // A machine state update moves to another machine state. The login wait screen leads
            // to the login state and the user menu to the session choice state, both after any
            // recording is closed. Every other machine state is ignored. The returns skip the
            // remaining handling.
            case EventMachineComUpdateType_MachineState:
            {
                EventMachineComUpdateMachineState stateEvt = (EventMachineComUpdateMachineState) evt;
                switch (stateEvt.mState) {
                    case IHMStateType_Login_WaitDisplayScreen:
                    {
                        // stop record if needed
                        if(mbRecordEnabled) {
                            mbRecordEnabled = false;
                            mRecordFileMgr.close();
                        }

                        mMachineItem.ChangeState(mMachineItem.mLoginState);
                        return;
                    }
                    case IHMStateType_Session_UserMenu:
                    {
                        // stop record if needed
                        if(mbRecordEnabled) {
                            mbRecordEnabled = false;
                            mRecordFileMgr.close();
                        }

                        // The progress dialog is cancelled only if one exists.
                        if (mProgressDlg != null)
                        {
                            mProgressDlg.cancel();
                        }

                        mMachineItem.ChangeState(mMachineItem.mChoixSeanceState);
                        return;
                    }
                    default:
                    {
                        return;
                    }
                }
            }
            case EventMachineComUpdateType_ExerciceOpened:
            {
                // Opening an exercise closes any recording first, because a file's header
                // describes a single exercise. The index comes from the event rather than from the
                // list click, so opens from replay or from the machine select the right row too.
                EventMachineComUpdateMachineExerciceOpened evtCpy = (EventMachineComUpdateMachineExerciceOpened)evt;
                // stop record if needed
                if(mbRecordEnabled) {
                    mbRecordEnabled = false;
                    mRecordFileMgr.close();
                }

                // reception d'un ordre d'ouverture d'exercice
                mCurrentIndexExercice = evtCpy.mIndexExercice;

                // A fresh live sub-state per exercise resets the step, the force references, the
                // targets and the transport state to StopState. Drawing and list selection happen
                // only while mbActif is set. Otherwise the next Draw draws this sub-state and
                // restores the selection.
                mCurrentState = new BargraphPlateauExerciceState();
                if(mbActif) {
                    mCurrentState.Draw(mContext, mContainerView);
                }

                // MAJ selection de la liste
                if(mbActif) {
                    mListExercices.setItemChecked(mCurrentIndexExercice, true);
                    mListExercices.setSelection(mCurrentIndexExercice);
                }
                break;
            }
            case EventMachineComUpdateType_ExerciceEnd:
            {
                // At the end of an exercise the screen is marked stopped, any recording is closed,
                // the results are copied into the list entry, and the entry is saved.
                EventMachineComUpdateMachineExerciceEnd evtCpy = (EventMachineComUpdateMachineExerciceEnd)evt;

                mbStopped = true;

                // stop record if needed
                if(mbRecordEnabled) {
                    mbRecordEnabled = false;
                    mRecordFileMgr.close();
                }

                // recup infos exo
                ExerciceDataSource exerciceDataSource = new ExerciceDataSource(mMachineItem.mContext);
                ExerciceInfos currentExercice = mMachineItem.mCurrentListExercices.get(mCurrentIndexExercice);
                currentExercice.mDone = true;
                currentExercice.mDateTime = new Date();
                currentExercice.mLevel = (int)(evtCpy.mLevel);
                currentExercice.mLeftHandleAverageStrength = evtCpy.mLeftHandleAverageStrength;
                currentExercice.mRightHandleAverageStrength = evtCpy.mRightHandleAverageStrength;
                currentExercice.mLeftHandleCoordination = evtCpy.mLeftHandleCoordination;
                currentExercice.mRightHandleCoordination = evtCpy.mRightHandleCoordination;
                currentExercice.mLeftHandleNbHit = evtCpy.mLeftHandleNbHit;
                currentExercice.mRightHandleNbHit = evtCpy.mRightHandleNbHit;
                currentExercice.mBoardCoordination = evtCpy.mBoardCoordination;
                currentExercice.mBoardNbHit = evtCpy.mBoardNbHit;
                currentExercice.mHeartRatePulse = evtCpy.mHeartRatePulse;
                // Whole seconds since the first play, pauses included. Example: play at 10000 ms
                // and end at 100500 ms gives 90500 / 1000 = 90.
                currentExercice.mTimeSpan = (System.currentTimeMillis()-mStartTime)/1000;
                // sauvegarde des infos exercice done
                exerciceDataSource.SaveExerciceToDB(currentExercice);

                // event
                mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_ExerciceDone));

                // les autres exercice qui ont edvolue
                for (int i = 0; i < mMachineItem.mCurrentListExercices.size(); ++i) {
                    // Every entry with the same protocol, including the finished one, takes the
                    // new level, so repeats of that protocol in the list show the level just
                    // reached.
                    ExerciceInfos exercice = mMachineItem.mCurrentListExercices.get(i);
                    if(currentExercice.mIDProtocole == exercice.mIDProtocole)
                        exercice.mLevel = currentExercice.mLevel;
                }

                // The list exists only once this screen has been drawn.
                if(mbActif) {
                    mExercicesAdapter.notifyDataSetChanged();
                }

                // The score screen depends on the target type. For any other type mCurrentState
                // keeps the live sub-state, which is then redrawn.
                if(currentExercice.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle)
                    mCurrentState = new BargraphScoreExerciceState();
                else if(currentExercice.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board)
                    mCurrentState = new BoardScoreExerciceState();

                if(mbActif) {
                    mCurrentState.Draw(mContext, mContainerView);
                }
                break;
            }
            case EventMachineComUpdateType_ExercicePlayed:
            {
                // in case of it currently displayed
                if (mbStopped)
                {
                    // Only a play that follows a stop starts the sensors and resets mStartTime. A
                    // play that resumes from pause finds mbStopped false and is only forwarded.
                    mbStopped = false;

                    // demarrage capteurs
                    mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStartSensor));

                    mStartTime = System.currentTimeMillis();
                }
                mCurrentState.ProcessEvtMachineUpdate(evt);
                break;
            }
            case EventMachineComUpdateType_ExercicePaused:
            {
                // in case of it currently displayed
                mCurrentState.ProcessEvtMachineUpdate(evt);
                break;
            }
            case EventMachineComUpdateType_ExerciceStopped:
            {
                // Marked stopped before forwarding, so list clicks and logout are accepted again
                // and the next play counts as a fresh start.
                mbStopped = true;

                // request stop sensor
                mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendStopSensor));

                // in case of it currently displayed
                mCurrentState.ProcessEvtMachineUpdate(evt);
                break;
            }
            case EventMachineComUpdateType_SessionClosed:
            {
                // stop record if needed
                if(mbRecordEnabled) {
                    // Same cleanup as the user-menu case, without the progress dialog, then back
                    // to session choice.
                    mbRecordEnabled = false;
                    mRecordFileMgr.close();
                }

                // sortie, retour selection
                mMachineItem.ChangeState(mMachineItem.mChoixSeanceState);
                break;
            }
            // Sensor, target and step updates matter only to the live sub-state. The idle and
            // score sub-states ignore them.
            case EventMachineComUpdateType_SensorHandle:
            case EventMachineComUpdateType_SensorBoard:
            case EventMachineComUpdateType_HandleTargetsParam:
            case EventMachineComUpdateType_BoardStaticTarget:
            case EventMachineComUpdateType_BoardCircularTarget:
            case EventMachineComUpdateType_BoardEllipticalTarget:
            case EventMachineComUpdateType_StepIndication:
            case EventMachineComUpdateType_BoardRandomTarget:
            case EventMachineComUpdateType_BoardTargetDraw:
            {
                // in case of it currently displayed
                mCurrentState.ProcessEvtMachineUpdate(evt);
                break;
            }
            default:
                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public MachineStateType			GetStatusType()
    {
        // Reports the sub-screen's status: the idle and live views give SeanceExerciceCible, and
        // the score views give SeanceExerciceScore.
        return mCurrentState.GetStatusType();
    }
    @Override
    public boolean isSameState(MachineStdState stateToCompare)
    {
        // Any instance of this class counts as the same state, whatever sub-screen or exercise it
        // shows.
        return stateToCompare instanceof SeanceExerciceState;
    }

    //----------------------------------------------------------------------------------------------
    // Draw (Displaying first Contact)
    @Override
    public void 	Draw(Context context, ViewGroup container, Fragment fragment)
    {
        // mContext is stored first because the sub-states, the toasts and RecordFileMgr read it.
        mContext = context;

        // recup composant de gestion de contact
        ViewGroup newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_fragment_seance_exercice, container, false);
        // The header shows the patient's first and last name, the programme name and the patient's
        // picture loaded by ID.
        TextView name = (TextView) newView.findViewById(R.id.patientNomFiche);
        name.setText(mMachineItem.mCurrentPatient.mPrenom+" "+mMachineItem.mCurrentPatient.mNom);
        TextView detail = (TextView) newView.findViewById(R.id.patientDetailFiche);
        detail.setText(mMachineItem.mCurrentProgramme.mStrNom);
        ImageView image = (ImageView) newView.findViewById(R.id.patientPictureFiche);

        FileDataBaseMgr fileDBMgr = FileDataBaseMgr.getInstance();
        fileDBMgr.SetContactImage(image, mMachineItem.mCurrentPatient.mID);

        // exercices
        mListExercices = (ListView) newView.findViewById(R.id.listeExercices);
        // Single-choice mode lets setItemChecked mark exactly one exercise as the current one.
        mListExercices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // recuperation de ls liste des exercices
        mExerciceDataSource = new ExerciceDataSource(context);

        // create the adapter of listView of exercices
        mExercicesAdapter = new ExercicesAdapter(context, mMachineItem.mCurrentListExercices);
        // The adapter wraps mMachineItem.mCurrentListExercices itself. Level and result changes
        // made at exercise end show up after notifyDataSetChanged.
        mListExercices.setAdapter(mExercicesAdapter);
        mListExercices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While an exercise runs, a click is undone by checking the current row again, and
                // a toast explains why. Otherwise the click only posts an open request for that
                // position; the screen changes when the ExerciceOpened update arrives.
                if (!mbStopped)
                {
                    // MAJ selection de la liste
                    mListExercices.setItemChecked(mCurrentIndexExercice, true);
                    mListExercices.setSelection(mCurrentIndexExercice);
                    Toast.makeText(mContext, mContext.getString(R.string.remote_exercice_en_cours), Toast.LENGTH_LONG).show();
                }
                else {
                    mCurrentIndexExercice = position;
                    mLocalBus.post(new EventMachineComRequestSendProtocoleOpen(mCurrentIndexExercice));
                }
            }
        });

        ImageButton buttonLogOut = (ImageButton) newView.findViewById(R.id.buttonLogOut);
        buttonLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logout is offered only when no exercise is running; otherwise the same toast as
                // for list clicks is shown.
                if (mbStopped)
                {
                    LogOutDialog.gererLogout(mContext, mLocalBus);
                }
                else
                    Toast.makeText(mContext, mContext.getString(R.string.remote_exercice_en_cours) , Toast.LENGTH_LONG).show();
            }
        });

        // The current sub-screen is drawn into the new container on every Draw, so a sub-state
        // chosen while mbActif was false appears here.
        mContainerView = (ViewGroup) newView.findViewById(R.id.container);
        mCurrentState.Draw(context, mContainerView);

        // MAJ selection de la liste
        if(mCurrentIndexExercice != -1) {
            // An index of -1 means no exercise has been opened yet, so no row is checked.
            mListExercices.setItemChecked(mCurrentIndexExercice, true);
            mListExercices.setSelection(mCurrentIndexExercice);
        }


        // Inserted as the first child of the given container.
        container.addView(newView, 0);
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    class ExercicesAdapter extends BaseAdapter {
        /**
         * Two row layouts. Each item's getViewType must return 0 or 1, because BaseAdapter
         * requires view types below getViewTypeCount.
         */
        private static final int TYPE_MAX_COUNT = 2;

        /**
         * Holds the list object it was given, so removeItem, insertItem and AddItem change the
         * machine item's exercise list directly.
         */
        public ArrayList<ExerciceInfos> mExercicesList;
        Context context;
        private LayoutInflater inflater=null;

        public ExercicesAdapter(Context context, ArrayList<ExerciceInfos> ExercicesList) {
            super();
            this.context=context;
            mExercicesList = ExercicesList;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            return mExercicesList.get(position).getViewType();
        }
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mExercicesList.size();
        }
        @Override
        public Object getItem(int position) {
            return mExercicesList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID, so IDs shift when items are inserted or removed.
            return position;
        }

        public void removeItem(int position)
        {
            mExercicesList.remove(position);
        }
        public void insertItem(ExerciceInfos item, int position)
        {
            mExercicesList.add(position, item);
        }
        public void AddItem(ExerciceInfos item)
        {
            mExercicesList.add(item);
        }
        /**
         * Linear search by mID. Returns the first matching position, or -1 when nothing matches or
         * the list is empty.
         */
        public int getItemPositionByObjectId(long id)
        {
            for(int i= 0; i < mExercicesList.size(); i++) {
                if(mExercicesList.get(i).mID == id)
                    return i;
            }
            return -1;
        }
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Row formatting is left to the item, which receives convertView so it can reuse a row
            // view.
            return mExercicesList.get(position).FormatViewSeanceEnCours(convertView, inflater);
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private class IdleExerciceState implements ExerciceState
    {
        /**
         * The idle screen ignores every update. Its Draw only replaces the container content with
         * the idle layout.
         */
        @Override
        public void ProcessEvtMachineUpdate(EventMachineComUpdate evt) {}
        @Override
        public void Draw(Context context, ViewGroup container)
        {
            ViewGroup newView;
            newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_layout_seance_exercice_state_idle, container, false);
            container.removeAllViews();
            container.addView(newView, 0);
        }
        public MachineStateType GetStatusType()
        {
            return MachineStateType.MachineStateType_SeanceExerciceCible;
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    private class BargraphPlateauExerciceState implements ExerciceState
    {
        BargraphViewEx mBargraphHandle1;
        BargraphViewEx mBargraphHandle2;
        public LinearLayout mPauseLayout;
        BarycentreView mBarycentreView;
        EventMachineComUpdateStepIndication.stepType mCurrentStep;
        /**
         * Force references for the left and right bargraphs and the relative target size. These
         * defaults apply until a HandleTargetsParam update replaces them.
         */
        private float mLeftRef = 20.0f;
        private float mRightRef = 20.0f;
        private float mPrecision = 0.40f;

        /**
         * Each live view starts in StopState, matching a newly opened exercise.
         */
        public PlayPauseStopState mCurrentPlayPauseStopState = new StopState();

        /**
         * Starts as a void target until a board target update arrives. The elliptical and random
         * target objects live as long as this view and are reused on each update; a static target
         * is created new each time.
         */
        private BoardTargetStdInfos                 mBoardTarget = new BoardTargetVoidInfos();
        private BoardTargetEllipticalInfos          mBoardTargetEllipticalInfos = new BoardTargetEllipticalInfos();
        private BoardTargetRandomInfos              mBoardTargetRandomInfos = new BoardTargetRandomInfos();

        public BargraphPlateauExerciceState()
        {
            // stepType_NULL until the first step indication, so sensor values are shown and
            // recorded from the start.
            mCurrentStep = EventMachineComUpdateStepIndication.stepType.stepType_NULL;
        }

        @Override
        public void ProcessEvtMachineUpdate(EventMachineComUpdate evtParent)
        {
            switch (evtParent.mEvtType)
            {
                case EventMachineComUpdateType_SensorHandle:
                {
                    // During the four listed step types, handle samples are neither shown nor
                    // recorded, and a sensor reset is posted for each sample. Otherwise the
                    // bargraphs update while displayed, and the values go to the recorder, which
                    // writes only while a file is open.
                    EventMachineComUpdateMachineSensorHandle evt = (EventMachineComUpdateMachineSensorHandle)evtParent;
                    // Si mode action on n'additionne pas les valeurs
                    if (mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StrengthTestActionStopped
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_WaitStarted
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StrengthTestStopped
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StepStopped) {
                        mLocalBus.post(new EventMachineComUpdateResetSensors());
                    } else {
                        if (mbActif) {
                            mBargraphHandle1.setValuesBargraph((float) evt.mlfValueHandle1, mLeftRef, mPrecision);
                            mBargraphHandle2.setValuesBargraph((float) evt.mlfValueHandle2, mRightRef, mPrecision);
                        }

                        // ecriture record
                        mRecordFileMgr.writeDatasHandle(evt.mlfValueHandle1, evt.mlfValueHandle2);
                    }
                    break;
                }
                case EventMachineComUpdateType_SensorBoard:
                {
                    // Board samples follow the same rule: during the listed steps a reset is
                    // posted. Otherwise the barycentre moves while displayed and the coordinates
                    // are recorded.
                    EventMachineComUpdateMachineSensorBoard evt = (EventMachineComUpdateMachineSensorBoard)evtParent;
                    // Si mode action on n'additionne pas les valeurs
                    if (mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StrengthTestActionStopped
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_WaitStarted
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StrengthTestStopped
                            || mCurrentStep == EventMachineComUpdateStepIndication.stepType.stepType_StepStopped) {
                        mLocalBus.post(new EventMachineComUpdateResetSensors());
                    } else {
                        if (mbActif)
                            mBarycentreView.SetBarycentre((float) evt.mlfValueBarycentreX, (float) evt.mlfValueBarycentreY, evt.mlfWeight);

                        // ecriture record
                        mRecordFileMgr.writeDatasBoard(evt.mlfValueBarycentreX, evt.mlfValueBarycentreY);
                    }
                    break;
                }
                case EventMachineComUpdateType_HandleTargetsParam:
                {
                    EventMachineComUpdateHandleTargetsParam evt = (EventMachineComUpdateHandleTargetsParam)evtParent;
                    // Example: mStrengthRatio 50, mTargetSize 40 and a left strength of -30.0 give
                    // fStrengthRatio 0.5, mPrecision 0.4 and mLeftRef |-30.0 × 0.5| = 15.0. The
                    // absolute value keeps the reference positive.
                    float fStrengthRatio = ((float)evt.mStrengthRatio)/100;
                    mPrecision = ((float)evt.mTargetSize)/100;
                    mLeftRef = (float)Math.abs(evt.mlfLeftStrength * fStrengthRatio);
                    mRightRef = (float)Math.abs(evt.mlfRightStrength * fStrengthRatio);
                    break;
                }
                case EventMachineComUpdateType_BoardStaticTarget:
                {
                    // The view is bound only while displayed. Otherwise the next Draw hands
                    // mBoardTarget to the barycentre view.
                    mBoardTarget = new BoardTargetStaticInfos();
                    mBoardTarget.setTarget(evtParent);
                    if(mbActif)
                        mBoardTarget.setView(mBarycentreView);
                    break;
                }
                case EventMachineComUpdateType_BoardCircularTarget:
                case EventMachineComUpdateType_BoardEllipticalTarget:
                {
                    // Circular and elliptical updates both use the single elliptical target
                    // object.
                    mBoardTarget = mBoardTargetEllipticalInfos;
                    mBoardTarget.setTarget(evtParent);
                    if(mbActif)
                        mBoardTarget.setView(mBarycentreView);
                    break;
                }
                case EventMachineComUpdateType_BoardRandomTarget:
                {
                    mBoardTarget = mBoardTargetRandomInfos;
                    mBoardTarget.setTarget(evtParent);
                    if(mbActif)
                        mBoardTarget.setView(mBarycentreView);
                    break;
                }
                case EventMachineComUpdateType_BoardTargetDraw:
                {
                    // Draw updates always go to the random target object, whichever target is
                    // current. The current target is then redrawn if shown.
                    mBoardTargetRandomInfos.gererEvent(evtParent);
                    if(mbActif)
                        mBoardTarget.invalidate();
                    break;
                }
                case EventMachineComUpdateType_StepIndication:
                {
                    EventMachineComUpdateStepIndication evt = (EventMachineComUpdateStepIndication)evtParent;
                    // The elliptical target sees every step event. mCurrentStep changes before the
                    // next sensor sample, so the sample filtering above uses the new step. The
                    // event row is recorded before the displays are reset.
                    mBoardTargetEllipticalInfos.gererEvent(evtParent);
                    mCurrentStep = evt.mStepType;

                    // ecriture event record
                    mRecordFileMgr.writeEvent(evt);

                    switch (evt.mStepType)
                    {
                        // These three step types zero both bargraphs and the barycentre while
                        // displayed, and post a sensor reset even when not displayed.
                        case stepType_WaitStarted:
                        case stepType_StrengthTestActionStopped:
                        case stepType_StepStopped:
                        {
                            if(mbActif) {
                                mBargraphHandle1.setValuesBargraph(0, mLeftRef, mPrecision);
                                mBargraphHandle2.setValuesBargraph(0, mRightRef, mPrecision);
                                mBarycentreView.SetBarycentre(0, 0, 0);
                            }
                            mLocalBus.post(new EventMachineComUpdateResetSensors());
                            break;
                        }
                        default:
                            break;
                    }

                    // Forwarded last, so the transport state sees the step after the display
                    // reset.
                    mCurrentPlayPauseStopState.ProcessEvtMachineUpdate(this, evtParent);
                    break;
                }
                // play pause stop evt
                case EventMachineComUpdateType_ExercicePlayed:
                case EventMachineComUpdateType_ExercicePaused:
                case EventMachineComUpdateType_ExerciceStopped:
                {
                    // Play, pause and stop updates reach the elliptical target before they change
                    // the transport state.
                    mBoardTargetEllipticalInfos.gererEvent(evtParent);
                    mCurrentPlayPauseStopState.ProcessEvtMachineUpdate(this, evtParent);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void Draw(Context context, ViewGroup container)
        {
            ViewGroup newView;
            // The views are bound again on every Draw. Sensor and target updates touch them only
            // while mbActif is set.
            newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_layout_seance_exercice_state_bargraph_plateau, container, false);

            mBargraphHandle1 = (BargraphViewEx)newView.findViewById(R.id.bargraphHandle1);
            mBargraphHandle2 = (BargraphViewEx)newView.findViewById(R.id.bargraphHandle2);
            mBarycentreView = (BarycentreView)newView.findViewById(R.id.barycentre);
            // Hands the current target to the barycentre view, so a target received while not
            // displayed is shown after the redraw.
            mBarycentreView.setBoardTarget(mBoardTarget);

            ImageButton buttonPlay = (ImageButton) newView.findViewById(R.id.buttonPlay);
            // Each button calls whatever PlayPauseStopState is current at click time, so the same
            // listener behaves differently as the state changes.
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCurrentPlayPauseStopState.onClickPlay();
                }
            });
            ImageButton buttonPause = (ImageButton) newView.findViewById(R.id.buttonPause);
            buttonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCurrentPlayPauseStopState.onClickPause();
                }
            });
            ImageButton buttonStop = (ImageButton) newView.findViewById(R.id.buttonStop);
            buttonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mCurrentPlayPauseStopState.onClickStop();
                }
            });

            // gererPauseLayout uses mPauseLayout, so it runs after the lookup. This restores the
            // overlay of a paused exercise after a redraw.
            mPauseLayout = (LinearLayout) newView.findViewById(R.id.layoutPause);
            mCurrentPlayPauseStopState.gererPauseLayout(this);

            Switch switchRecord = (Switch) newView.findViewById(R.id.switchRecord);
            // The switch is set before its listener is attached, so restoring its position does
            // not open a new file.
            switchRecord.setChecked(mbRecordEnabled);
            switchRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                             {
                                 // Turning the switch on opens a file. If createFile fails, the
                                 // flag is reset and the switch unchecked. That fires this
                                 // listener again with false, and close then does nothing because
                                 // no writer is open.
                                 mbRecordEnabled = isChecked;
                                 if(mbRecordEnabled)
                                 {
                                     if(!mRecordFileMgr.createFile())
                                     {
                                         mbRecordEnabled = false;
                                         buttonView.setChecked(false);
                                     }
                                 }
                                 else
                                 {
                                     mRecordFileMgr.close();
                                 }
                             }
            });

            container.removeAllViews();
            container.addView(newView, 0);
        }
        public MachineStateType GetStatusType()
        {
            return MachineStateType.MachineStateType_SeanceExerciceCible;
        }
        /**
         * Every transition goes through here so the pause overlay always matches the new state. It
         * uses mPauseLayout, which is set by Draw.
         */
        public void setState(PlayPauseStopState newState)
        {
            mCurrentPlayPauseStopState = newState;
            mCurrentPlayPauseStopState.gererPauseLayout(this);
        }
    }
    /**
     * Only Play acts, and only by posting a request. The switch to PlayState happens when the
     * ExercicePlayed update comes back.
     */
    private class StopState  implements PlayPauseStopState
    {
        @Override
        public void onClickPlay()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExercicePlay));
        }
        @Override
        public void onClickPause() {}
        @Override
        public void onClickStop() {}
        @Override
        public void gererPauseLayout(BargraphPlateauExerciceState exercice)
        {
            exercice.mPauseLayout.setVisibility(View.GONE);
        }
        @Override
        public void printState()
        {
            Log.d("PlayPauseStopState", "***StopState***");
        }
        @Override
        public void ProcessEvtMachineUpdate(BargraphPlateauExerciceState exercice, EventMachineComUpdate evtParent)
        {
            switch (evtParent.mEvtType) {
                case EventMachineComUpdateType_ExercicePlayed: {
                    exercice.setState(new PlayState());
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Pause and Stop post requests; Play clicks are ignored. A paused update leads to PauseState,
     * a stopped update to StopState, and a StepStopped or StrengthTestStarted step to
     * NextStepState.
     */
    private class PlayState  implements PlayPauseStopState
    {
        @Override
        public void onClickPlay() {}
        @Override
        public void onClickPause()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExercicePause));
        }
        @Override
        public void onClickStop()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExerciceStop));
        }
        public void gererPauseLayout(BargraphPlateauExerciceState exercice)
        {
            exercice.mPauseLayout.setVisibility(View.GONE);
        }
        @Override
        public void printState()
        {
            Log.d("PlayPauseStopState", "***PlayState***");
        }
        @Override
        public void ProcessEvtMachineUpdate(BargraphPlateauExerciceState exercice, EventMachineComUpdate evtParent)
        {
            switch (evtParent.mEvtType) {
                case EventMachineComUpdateType_ExercicePaused: {
                    exercice.setState(new PauseState());
                    break;
                }
                case EventMachineComUpdateType_ExerciceStopped: {
                    exercice.setState(new StopState());
                    break;
                }
                case EventMachineComUpdateType_StepIndication: {
                    EventMachineComUpdateStepIndication evt = (EventMachineComUpdateStepIndication) evtParent;
                    switch (evt.mStepType) {
                        case stepType_StepStopped:
                        {
                            exercice.setState(new NextStepState());
                            break;
                        }
                        case stepType_StrengthTestStarted:
                        {
                            exercice.setState(new NextStepState());
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
    /**
     * The only state that shows the pause overlay. Play and Stop post requests. A played update
     * returns to PlayState and a stopped update leads to StopState.
     */
    private class PauseState  implements PlayPauseStopState
    {
        @Override
        public void onClickPlay()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExercicePlay));
        }
        @Override
        public void onClickPause() {}
        @Override
        public void onClickStop()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExerciceStop));
        }
        public void gererPauseLayout(BargraphPlateauExerciceState exercice)
        {
            exercice.mPauseLayout.setVisibility(View.VISIBLE);
        }
        @Override
        public void printState()
        {
            Log.d("PlayPauseStopState", "***PauseState***");
        }
        @Override
        public void ProcessEvtMachineUpdate(BargraphPlateauExerciceState exercice, EventMachineComUpdate evtParent)
        {
            switch (evtParent.mEvtType) {
                case EventMachineComUpdateType_ExercicePlayed: {
                    exercice.setState(new PlayState());
                    break;
                }
                case EventMachineComUpdateType_ExerciceStopped: {
                    exercice.setState(new StopState());
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Between steps: Play posts a request, but the state returns to PlayState only on a
     * StepStarted indication, not on ExercicePlayed. A stopped update leads to StopState, and
     * Pause clicks are ignored.
     */
    private class NextStepState  implements PlayPauseStopState
    {
        @Override
        public void onClickPlay()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExercicePlay));
        }
        @Override
        public void onClickPause() {}
        @Override
        public void onClickStop()
        {
            mLocalBus.post(new EventMachineComRequest(EventMachineComRequest.EventMachineComRequestType.EventMachineComRequestType_SendExerciceStop));
        }
        public void gererPauseLayout(BargraphPlateauExerciceState exercice)
        {
            exercice.mPauseLayout.setVisibility(View.GONE);
        }
        @Override
        public void printState()
        {
            Log.d("PlayPauseStopState", "***NextStepState***");
        }
        @Override
        public void ProcessEvtMachineUpdate(BargraphPlateauExerciceState exercice, EventMachineComUpdate evtParent)
        {
            switch (evtParent.mEvtType) {
                case EventMachineComUpdateType_ExerciceStopped: {
                    exercice.setState(new StopState());
                    break;
                }
                case EventMachineComUpdateType_StepIndication: {
                    EventMachineComUpdateStepIndication evt = (EventMachineComUpdateStepIndication) evtParent;
                    switch (evt.mStepType)
                    {
                        case stepType_StepStarted:
                        {
                            exercice.setState(new PlayState());
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private class BargraphScoreExerciceState implements ExerciceState
    {
        RatingBar mRatingBar;
        Context mContext;

        public BargraphScoreExerciceState()
        {
        }
        /**
         * Score screens show fixed results, so every forwarded update is ignored.
         */
        public void ProcessEvtMachineUpdate(EventMachineComUpdate evt)
        {
            return;
        }

        @Override
        public void Draw(Context context, ViewGroup container)
        {
            ViewGroup newView;
            mContext = context;
            newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_layout_seance_exercice_state_bargraph_score, container, false);

            // Shows the results stored in the list entry during end-of-exercise handling, read
            // through mCurrentIndexExercice.
            ExerciceInfos exercice = mMachineItem.mCurrentListExercices.get(mCurrentIndexExercice);
	
	        // replay
		    ImageButton buttonReplay = (ImageButton) newView.findViewById(R.id.buttonReplay);
		    buttonReplay.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
				    // Replay asks for the same exercise to be opened again. The live view returns
				    // when the ExerciceOpened update arrives.
				    mLocalBus.post(new EventMachineComRequestSendProtocoleOpen(mCurrentIndexExercice));
			    }
		    });
            TextView textViewFMoyGauche = (TextView)newView.findViewById(R.id.textViewFMoyGauche);
            textViewFMoyGauche.setText(Long.toString(exercice.mLeftHandleAverageStrength));
            TextView textViewFMoyDroite = (TextView)newView.findViewById(R.id.textViewFMoyDroite);
            textViewFMoyDroite.setText(Long.toString(exercice.mRightHandleAverageStrength));
            TextView textViewCoordGauche = (TextView)newView.findViewById(R.id.textViewCoordGauche);
            textViewCoordGauche.setText(Long.toString(exercice.mLeftHandleCoordination));
            TextView textViewCoordDroite = (TextView)newView.findViewById(R.id.textViewCoordDroite);
            textViewCoordDroite.setText(Long.toString(exercice.mRightHandleCoordination));

            // rating
            mRatingBar = (RatingBar) newView.findViewById(R.id.levelRatingBar);
            // The stars show the level stored at exercise end, not the level written to the record
            // header.
            mRatingBar.setRating((float)exercice.mLevel);

            {
                TableRow tableRow = (TableRow)newView.findViewById(R.id.tableRowHR);
                // A heart rate of 0 hides the row. INVISIBLE keeps its space so the table layout
                // does not shift.
                if (exercice.mHeartRatePulse == 0)
                    tableRow.setVisibility(View.INVISIBLE);
                else {
                    tableRow.setVisibility(View.VISIBLE);
                    TextView textViewHR = (TextView) newView.findViewById(R.id.heartRate);
                    textViewHR.setText(Long.toString(exercice.mHeartRatePulse));
                }
            }

            container.removeAllViews();
            container.addView(newView, 0);
        }
        public MachineStateType GetStatusType()
        {
            return MachineStateType.MachineStateType_SeanceExerciceScore;
        }
    }

    //----------------------------------------------------------------------------------------------
    private class BoardScoreExerciceState implements ExerciceState
    {

        RatingBar mRatingBar;
        Context mContext;

        public BoardScoreExerciceState()
        {
        }
        public void ProcessEvtMachineUpdate(EventMachineComUpdate evt)
        {
            return;
        }

        @Override
        public void Draw(Context context, ViewGroup container)
        {
            ViewGroup newView;
            mContext = context;
            newView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.remote_layout_seance_exercice_state_board_score, container, false);

            // Board score: same flow as the handle score, showing board coordination instead of
            // handle forces and coordination.
            ExerciceInfos exercice = mMachineItem.mCurrentListExercices.get(mCurrentIndexExercice);

		    // replay
		    ImageButton buttonReplay = (ImageButton) newView.findViewById(R.id.buttonReplay);
		    buttonReplay.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
				    mLocalBus.post(new EventMachineComRequestSendProtocoleOpen(mCurrentIndexExercice));
			    }
		    });

            TextView textView = (TextView)newView.findViewById(R.id.boardCoordination);
            textView.setText(Long.toString(exercice.mBoardCoordination));

            // rating
            mRatingBar = (RatingBar) newView.findViewById(R.id.levelRatingBar);
            mRatingBar.setRating((float)exercice.mLevel);

            {
                TableRow tableRow = (TableRow)newView.findViewById(R.id.tableRowHR);
                // Same heart-rate rule as the handle score screen: 0 hides the row, and any other
                // value is shown.
                if (exercice.mHeartRatePulse == 0)
                    tableRow.setVisibility(View.INVISIBLE);
                else {
                    tableRow.setVisibility(View.VISIBLE);
                    TextView textViewHR = (TextView) newView.findViewById(R.id.heartRate);
                    textViewHR.setText(Long.toString(exercice.mHeartRatePulse));
                }
            }

            container.removeAllViews();
            container.addView(newView, 0);
        }
        public MachineStateType GetStatusType()
        {
            return MachineStateType.MachineStateType_SeanceExerciceScore;
        }
    }
}
