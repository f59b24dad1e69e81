/*
 * Displays one assessment (bilan) of a patient as seven swipeable test pages under a tab strip,
 * and can queue it for a report. onCreateView reads "PatientID" and "ProtocoleID", loads the
 * BilanInfos record, appends its formatted date to the action bar title and, only when the record
 * exists, connects SectionsPagerAdapter to the ViewPager and the PagerSlidingTabStrip. The adapter
 * creates each test page with the ids it needs as arguments and supplies upper-cased titles. PDF
 * generation runs on a worker thread and reports through mHandler with the MSG_OK, MSG_KO and
 * MSG_IND codes, which dismiss the progress dialog on the handler's thread.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.qualerel.huber360.R;
import com.qualerel.huber360.RemotePlayStopFragment;
import com.qualerel.huber360.bilan.PatientBilanLimitesStabiliteFragment;
import com.qualerel.huber360.bilan.PatientBilanMarcheFragment;
import com.qualerel.huber360.bilan.PatientBilanRestrictionsMobiliteFragment;
import com.qualerel.huber360.bilan.PatientBilanRombergFragment;
import com.qualerel.huber360.bilan.PatientBilanTestCoordinationFragment;
import com.qualerel.huber360.bilan.PatientBilanTestForceFragment;
import com.qualerel.huber360.bilan.PatientBilanUnipodalFragment;
import com.qualerel.huber360.bilan.PdfComposer;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.util.StringHelper;

import java.io.File;

public class PatientBilanFragment extends Fragment
{
    /**
     * Patient id, passed on to the first three test pages.
     */
    private long mIDPatient;
    /**
     * Assessment id read from the "ProtocoleID" argument; passed to every test page and to the
     * report basket.
     */
    private long mIDBilan;
    private BilanInfos mBilan;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private PagerSlidingTabStrip tabs;
    /**
     * Codes in Message.what from the worker thread: success, failure, and a progress notice the
     * handler ignores.
     */
    public static final int MSG_OK = 0;
    public static final int MSG_KO = 1;
    public static final int MSG_IND = 2;
    /**
     * Created in GeneratePDF and dismissed by mHandler, which dereferences it without a check, so
     * these messages must only arrive after GeneratePDF has shown it.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Handler() binds to the Looper of the thread constructing the fragment, so handleMessage runs
     * there rather than on the PDF worker thread.
     */
    final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_OK:
                    if (mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                case MSG_IND:
                    break;
                case MSG_KO:
                    // On failure a toast is shown first, then the progress dialog is closed if
                    // still visible.
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();

                    String s = (String) msg.obj;
                    if (mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        mIDPatient = bundle.getLong("PatientID");
        mIDBilan = bundle.getLong("ProtocoleID");

        ActionBar actionBar = getActivity().getActionBar();
        // Clears action bar tabs so the tab strip below is the only tab row on this screen.
        actionBar.removeAllTabs();

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.patient_fragment_bilan, container, false);
        BilanDataSource bilanDataSrc = new BilanDataSource(getActivity());
        // getBilan may return null; then the title and pager are left untouched and the inflated
        // layout shows without pages.
        mBilan = bilanDataSrc.getBilan(mIDBilan);
        if (null != mBilan)
        {
            String strTitle = actionBar.getTitle().toString();
            // For example a title "Patient" becomes "Patient - " followed by the assessment's
            // formatted date and time.
            actionBar.setTitle(strTitle + " - " + StringHelper.FormatStringDateTime(mBilan.mDateTime));

            tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabsBilan);
            mViewPager = (ViewPager) view.findViewById(R.id.viewPagerBilan);
            // Child fragment manager, so the test pages are nested fragments owned by this
            // fragment.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);
            tabs.setViewPager(mViewPager);
            // ARGB colour with a fully opaque alpha byte for the tab indicator.
            tabs.setIndicatorColor(0xff99cc00);
        }
        return(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.patient_bilan, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_bilan_add_pdf:
                // The basket keeps one assessment id, so this replaces any previously queued
                // assessment; the toast confirms it.
                RapportPanier.getInstance().mIDBilan = mIDBilan;
                Toast.makeText(getActivity(), getString(R.string.commun_element_ajoute_rapport), Toast.LENGTH_SHORT).show();
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    private void GeneratePDF()
    {
        // Indeterminate dialog (last argument true) shown before the worker starts, so the handler
        // always has one to dismiss.
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.bilan_generation_pdf), getString(R.string.commun_please_wait), true);

        new Thread(new Runnable()
        {
            public void run()
            {
                String progressBarData = "Doing long operation 1...";
                // The progress notice is sent first; MSG_IND is a no-op in mHandler.
                Message msg = mHandler.obtainMessage(MSG_IND, progressBarData);
                mHandler.sendMessage(msg);

                // generatePdf runs on the worker thread; false posts MSG_KO and true posts MSG_OK,
                // both of which close the dialog.
                PdfComposer pdfWriter = new PdfComposer(getActivity(), mIDPatient, mIDBilan, 0, 0, true, "", null);
                if (!pdfWriter.generatePdf())
                {
                    // send a failure message back to mHandler
                    msg = mHandler.obtainMessage(MSG_KO, "error while parsing the file status:");
                    mHandler.sendMessage(msg);
                }
                else
                {
                    // send a finished message back to mHandler
                    msg = mHandler.obtainMessage(MSG_OK, "Ok:");
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Builds an ACTION_SEND intent with fixed recipients, subject and body, attaches a fixed-name
     * PDF from FileDataBaseMgr's external files directory and starts it; startActivity throws
     * ActivityNotFoundException when no app accepts the intent.
     */
    public void SendMail()
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"user1@mail.example","user2@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Resultats Jean Exemple");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Bonjour,\n\n Veuillez trouver ci-joint les resultats de votre patient.\n\nCordialement,");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(FileDataBaseMgr.getInstance().getExternalFilesDir(), "helloworld.pdf")));
        startActivity(emailIntent);
    }

    /**
     * FragmentPagerAdapter keeps created pages in the child manager, so getItem runs only when a
     * page's fragment does not exist yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position)
        {
            Fragment newFragment;
            Bundle bundle;

            // Positions 0 to 2 get both the assessment and patient ids, 3 to 6 only "ProtocoleID";
            // given getCount, the default branch is never reached and would return a page without
            // arguments.
            switch (position)
            {
                case 0:
                    newFragment = new PatientBilanRombergFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    bundle.putLong("PatientID", mIDPatient);
                    newFragment.setArguments(bundle);
                    break;

                case 1:
                    newFragment = new PatientBilanUnipodalFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    bundle.putLong("PatientID", mIDPatient);
                    newFragment.setArguments(bundle);
                    break;

                case 2:
                    newFragment = new PatientBilanMarcheFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    bundle.putLong("PatientID", mIDPatient);
                    newFragment.setArguments(bundle);
                    break;

                case 3:
                    newFragment = new PatientBilanLimitesStabiliteFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    newFragment.setArguments(bundle);
                    break;

                case 4:
                    newFragment = new PatientBilanRestrictionsMobiliteFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    newFragment.setArguments(bundle);
                    break;

                case 5:
                    newFragment = new PatientBilanTestForceFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    newFragment.setArguments(bundle);
                    break;

                case 6:
                    newFragment = new PatientBilanTestCoordinationFragment();
                    bundle = new Bundle();
                    bundle.putLong("ProtocoleID", mIDBilan);
                    newFragment.setArguments(bundle);
                    break;

                default:
                    newFragment = new RemotePlayStopFragment();
            }

            return newFragment;
        }

        @Override
        public int getCount() { return 7; }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.bilan_titre_romberg).toUpperCase();
                case 1:
                    return getString(R.string.bilan_titre_unipodal).toUpperCase();
                case 2:
                    return getString(R.string.bilan_titre_marche).toUpperCase();
                case 3:
                    return getString(R.string.bilan_titre_limites_stabilite).toUpperCase();
                case 4:
                    return getString(R.string.bilan_titre_restrictions_mobilite).toUpperCase();
                case 5:
                    return getString(R.string.bilan_titre_force).toUpperCase();
                case 6:
                    return getString(R.string.bilan_titre_coordination).toUpperCase();
            }
            // Positions outside 0 to 6 have no title.
            return null;
        }
    }
}
