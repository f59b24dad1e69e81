/*
 * Holds the settings of one step, read from XML or copied from a template in a ProtocoleInfos, and
 * writes them out as CSV. The settings are timing values, handle-target strengths, one
 * board-target movement and one trajectory. One instance of every board-target and trajectory
 * variant is allocated up front. mCurrentBoardTarget and mCurrentTrajectory are aliases that point
 * at one of these, selected by the setBoardTarget and setTrajectory overloads from an int code or
 * an XML tag name. The two current pointers stay null after the default constructor until a setter
 * runs, and writeRecordCsv and the copy constructor dereference them.
 */
package com.qualerel.huber360.db;

import android.content.Context;
import android.widget.ImageView;

import com.qualerel.huber360.util.BmpLoaderTask;
import com.qualerel.huber360.util.ImageLoaderTask;
import com.qualerel.huber360.util.StringHelper;
import com.opencsv.CSVWriter;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EtapeInfos
{
    /**
     * Used by FileDataBaseMgr.formatEtapeImagePath to locate a local photo, and as the "<id>.jpg"
     * name returned by getImageNameTrameXML.
     */
    public long mID;
    public long mIDProtocoleLibre;
    public long mPosition;
    public long mRealIndex;
    /**
     * Sentinel stored in mActionPicture by parsePhaseElement when the picture name does not start
     * with '/'; setImageView then starts no asset load and returns false.
     */
    public static final String STR_NULL_ACTION_PICTURE = "NULL";
    /**
     * Asset name of the action picture, built by parsePhaseElement as "man" + name + ".png", or
     * the sentinel above.
     */
    public String mActionPicture;
    public String mStrInstruction;
    /**
     * This and the two following durations are parsed through StringHelper.extractXMLTime and
     * combined by computeDuration.
     */
    public long mActionDuration;
    public long mBreakDuration;
    public long mWaitDuration;
    public long mNbSerie;
    public long mNbRepetition;
    /**
     * Stays 0 until computeDuration is called; neither the constructors nor the parsers compute
     * it.
     */
    public long mTotalDuration;
    //handle target
    public long mHandleTargetSize;
    /**
     * Defaults to 100 in the constructor, unlike the other handle fields, which start at 0.
     */
    public long mHandleStrengthRatio;
    public long mHandleLeft;
    public long mHandleRight;
    /**
     * Code compared against the BoardTargetStdInfos constants; the String overload of
     * setBoardTarget writes it, the int overload only reads its argument.
     */
    public int mnTypeBoardTarget;


    /**
     * Alias to one of the three preallocated variants below, not a separate object, so writes
     * through it change that variant's instance.
     */
    public BoardTargetStdInfos mCurrentBoardTarget;
    public BoardTargetStaticInfos mBoardTargetStaticInfos;
    public BoardTargetEllipticalInfos mBoardTargetEllipticalInfos;
    public BoardTargetRandomInfos mBoardTargetRandomInfos;

    /**
     * Code compared against the TrajectoryStdInfos constants; written by the String overload of
     * setTrajectory and by the default branch of the int overload.
     */
    public int mnTypeTrajectory;
    /**
     * Alias to one of the eleven preallocated trajectory variants; setTrajectory never leaves it
     * null once called, because unknown types fall back to the ellipse.
     */
    public TrajectoryStdInfos mCurrentTrajectory;
    public TrajectoryPositionInfos mTrajectoryPositionInfos;
    public TrajectoryEllipseInfos mTrajectoryEllipseInfos;
    public TrajectorySpiralInfos mTrajectorySpiralInfos;
    public TrajectoryToggleInfos mTrajectoryToggleInfos;
    public TrajectorySunInfos mTrajectorySunInfos;
    public TrajectoryDialInfos mTrajectoryDialInfos;
    public TrajectoryRoseInfos mTrajectoryRoseInfos;
    public TrajectoryRandomInfos mTrajectoryRandomInfos;
    public TrajectoryArcInfos mTrajectoryArcInfos;
    public TrajectoryEightInfos mTrajectoryEightInfos;
    public TrajectoryBarbedInfos mTrajectoryBarbedInfos;

    /**
     * Allocates every variant so that switching type only repoints an alias and each variant keeps
     * its own values; the two current pointers are left null here.
     */
    public EtapeInfos()
    {
        mID = 0;
        mIDProtocoleLibre = 0;
        mPosition = 0;
        mRealIndex = 0;
        mActionPicture = new String();
        mStrInstruction = new String();
        mActionDuration = 0;
        mBreakDuration = 0;
        mWaitDuration = 0;
        mNbSerie = 0;
        mNbRepetition = 0;
        mTotalDuration = 0;
        mHandleTargetSize = 0;
        mHandleStrengthRatio = 100;
        mHandleLeft = 0;
        mHandleRight = 0;

        mBoardTargetStaticInfos = new BoardTargetStaticInfos();
        mBoardTargetEllipticalInfos = new BoardTargetEllipticalInfos();
        mBoardTargetRandomInfos = new BoardTargetRandomInfos();

        mTrajectoryPositionInfos = new TrajectoryPositionInfos();
        mTrajectoryEllipseInfos = new TrajectoryEllipseInfos();
        mTrajectorySpiralInfos = new TrajectorySpiralInfos();
        mTrajectoryToggleInfos = new TrajectoryToggleInfos();
        mTrajectorySunInfos = new TrajectorySunInfos();
        mTrajectoryDialInfos = new TrajectoryDialInfos();
        mTrajectoryRoseInfos = new TrajectoryRoseInfos();
        mTrajectoryRandomInfos = new TrajectoryRandomInfos();
        mTrajectoryArcInfos = new TrajectoryArcInfos();
        mTrajectoryEightInfos = new TrajectoryEightInfos();
        mTrajectoryBarbedInfos = new TrajectoryBarbedInfos();
    }

    /**
     * Builds a step from the template step protocole.mEtapeInfos, taking the given position and
     * parent id; mRealIndex and mTotalDuration are not copied and keep their defaults.
     */
    public EtapeInfos(long IDExerciceLibre, long position, ProtocoleInfos protocole)
    {
        this();
        mID = 0;
        mPosition = position;
        mIDProtocoleLibre = IDExerciceLibre;

        mActionPicture = new String(protocole.mEtapeInfos.mActionPicture);
        mStrInstruction = new String(protocole.mEtapeInfos.mStrInstruction);
        mActionDuration = protocole.mEtapeInfos.mActionDuration;
        mBreakDuration = protocole.mEtapeInfos.mBreakDuration;
        mWaitDuration = protocole.mEtapeInfos.mWaitDuration;
        mNbSerie = protocole.mEtapeInfos.mNbSerie;
        mNbRepetition = protocole.mEtapeInfos.mNbRepetition;
        mHandleTargetSize = protocole.mEtapeInfos.mHandleTargetSize;
        mHandleStrengthRatio = protocole.mEtapeInfos.mHandleStrengthRatio;
        mHandleLeft = protocole.mEtapeInfos.mHandleLeft;
        mHandleRight = protocole.mEtapeInfos.mHandleRight;

        mnTypeBoardTarget = protocole.mEtapeInfos.mnTypeBoardTarget;
        // Selection must happen before copy, because copy writes into whichever variant
        // mCurrentBoardTarget points at; the template's code must match one of the three target
        // constants, or the alias stays null.
        setBoardTarget(mnTypeBoardTarget);
        mCurrentBoardTarget.copy(protocole.mEtapeInfos.mCurrentBoardTarget);

        mnTypeTrajectory = protocole.mEtapeInfos.mnTypeTrajectory;
        // For an unknown code setTrajectory selects the ellipse and rewrites mnTypeTrajectory, so
        // the copy below always has a target.
        setTrajectory(mnTypeTrajectory);
        mCurrentTrajectory.copy(protocole.mEtapeInfos.mCurrentTrajectory);
    }

    /**
     * Only repoints mCurrentBoardTarget; an unmatched code leaves the previous alias, possibly
     * null, in place.
     */
    public void setBoardTarget(int nTypeTarget)
    {
        switch(nTypeTarget)
        {
            case BoardTargetStdInfos.TARGET_STATIC:
                mCurrentBoardTarget = mBoardTargetStaticInfos;
                break;
            case BoardTargetStdInfos.TARGET_ELLIPTICAL:
                mCurrentBoardTarget = mBoardTargetEllipticalInfos;
                break;
            case BoardTargetStdInfos.TARGET_RANDOM:
                mCurrentBoardTarget = mBoardTargetRandomInfos;
                break;
        }
    }

    /**
     * Maps the movement tag names used in the XML to a variant and records the type; an unknown
     * tag changes nothing, unlike setTrajectory, which falls back to the ellipse. compareTo(...)
     * == 0 is an exact, case-sensitive match.
     */
    public void setBoardTarget(String strKeyXML)
    {
        if(strKeyXML.compareTo("StaticTargetMovement")  == 0)
        {
            mnTypeBoardTarget = BoardTargetStdInfos.TARGET_STATIC;
            mCurrentBoardTarget = mBoardTargetStaticInfos;
        }
        else if(strKeyXML.compareTo("EllipticalTargetMovement")  == 0)
        {
            mnTypeBoardTarget = BoardTargetStdInfos.TARGET_ELLIPTICAL;
            mCurrentBoardTarget = mBoardTargetEllipticalInfos;
        }
        else if(strKeyXML.compareTo("RandomTargetMovement")  == 0)
        {
            mnTypeBoardTarget = BoardTargetStdInfos.TARGET_RANDOM;
            mCurrentBoardTarget = mBoardTargetRandomInfos;
        }
    }

    /**
     * Repoints mCurrentTrajectory from an int code; mnTypeTrajectory is written only by the
     * default branch.
     */
    public void setTrajectory(int nTypeTrajectory)
    {
        switch(nTypeTrajectory)
        {
            case TrajectoryStdInfos.TRAJECTORY_POSITION:
                mCurrentTrajectory = mTrajectoryPositionInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_ELLIPSE:
                mCurrentTrajectory = mTrajectoryEllipseInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_SPIRAL:
                mCurrentTrajectory = mTrajectorySpiralInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_TOGGLE:
                mCurrentTrajectory = mTrajectoryToggleInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_SUN:
                mCurrentTrajectory = mTrajectorySunInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_DIAL:
                mCurrentTrajectory = mTrajectoryDialInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_ROSE:
                mCurrentTrajectory = mTrajectoryRoseInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_RANDOM:
                mCurrentTrajectory = mTrajectoryRandomInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_ARC:
                mCurrentTrajectory = mTrajectoryArcInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_EIGHT:
                mCurrentTrajectory = mTrajectoryEightInfos;
                break;
            case TrajectoryStdInfos.TRAJECTORY_BARBED:
                mCurrentTrajectory = mTrajectoryBarbedInfos;
                break;
            default:
                // unknown type: fall back to the ellipse trajectory
                mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_ELLIPSE;
                mCurrentTrajectory = mTrajectoryEllipseInfos;
                break;
        }
    }

    /**
     * Two tags share the position variant and differ only in its mbRandomMode flag; any
     * unrecognised tag selects the ellipse.
     */
    public void setTrajectory(String strKeyXML)
    {
        if(strKeyXML.compareTo("PositionBoardTrajectory")  == 0)
        {
            // The flag is set on the shared position instance, so it persists until the next
            // position tag is parsed.
            mTrajectoryPositionInfos.mbRandomMode = false;
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_POSITION;
            mCurrentTrajectory = mTrajectoryPositionInfos;
        }
        else if(strKeyXML.compareTo("RandomPositionBoardTrajectory")  == 0)
        {
            mTrajectoryPositionInfos.mbRandomMode = true;
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_POSITION;
            mCurrentTrajectory = mTrajectoryPositionInfos;
        }
        else if(strKeyXML.compareTo("EllipseBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_ELLIPSE;
            mCurrentTrajectory = mTrajectoryEllipseInfos;
        }
        else if(strKeyXML.compareTo("SpiralBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_SPIRAL;
            mCurrentTrajectory = mTrajectorySpiralInfos;
        }
        else if(strKeyXML.compareTo("ToggleBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_TOGGLE;
            mCurrentTrajectory = mTrajectoryToggleInfos;
        }
        else if(strKeyXML.compareTo("SunBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_SUN;
            mCurrentTrajectory = mTrajectorySunInfos;
        }
        else if(strKeyXML.compareTo("DialBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_DIAL;
            mCurrentTrajectory = mTrajectoryDialInfos;
        }
        else if(strKeyXML.compareTo("RoseBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_ROSE;
            mCurrentTrajectory = mTrajectoryRoseInfos;
        }
        else if(strKeyXML.compareTo("RandomBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_RANDOM;
            mCurrentTrajectory = mTrajectoryRandomInfos;
        }
        else if(strKeyXML.compareTo("ArcBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_ARC;
            mCurrentTrajectory = mTrajectoryArcInfos;
        }
        else if(strKeyXML.compareTo("EightBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_EIGHT;
            mCurrentTrajectory = mTrajectoryEightInfos;
        }
        else if(strKeyXML.compareTo("BarbedBoardTrajectory")  == 0)
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_BARBED;
            mCurrentTrajectory = mTrajectoryBarbedInfos;
        }
        else
        {
            mnTypeTrajectory = TrajectoryStdInfos.TRAJECTORY_ELLIPSE;
            mCurrentTrajectory = mTrajectoryEllipseInfos;
        }
    }

    /**
     * Returns true once a load task has been started; the load runs asynchronously, so true does
     * not mean the image is already displayed. Returns false only when there is no local photo and
     * the picture is the sentinel.
     */
    public boolean setImageView(Context context, ImageView imgView)
    {
        boolean bResult = false;

        String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(mID);
        File fichier = new File(strtrPhotoPath);
        // A local photo saved under the step id takes precedence over the bundled asset picture.
        if (fichier.exists())
        {
            // Create a new AsyncTask to process the loading of a bitmap from disk
            BmpLoaderTask task = new BmpLoaderTask(imgView);
            task.execute(strtrPhotoPath);
        }
        else
        {
            if(mActionPicture.compareTo(STR_NULL_ACTION_PICTURE) == 0)
            {
                return bResult;
            }
            // Create a new AsyncTask to process the loading of a bitmap from assets
            ImageLoaderTask task = new ImageLoaderTask(context, imgView);
            task.execute(mActionPicture);
        }
        bResult = true;
        return bResult;
    }

    /**
     * Gives the image name written to the XML frame, for example "42.jpg" when a photo exists for
     * mID 42, otherwise the asset name stripped of its prefix and extension.
     */
    public String getImageNameTrameXML()
    {
        String strImageName;
        String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(mID);
        File fichier = new File(strtrPhotoPath);
        if (fichier.exists())
        {
            strImageName = new StringBuilder().append(mID).append(".jpg").toString();
        }
        else
        {
            // "woman" is removed before "man", so "woman/squat.png" becomes "/squat" rather than
            // "wo/squat"; "man/squat.png" also becomes "/squat".
            strImageName = String.format(mActionPicture).replace("woman", "").replace("man", "").replace(".png", "");
        }
        return strImageName;
    }


    /**
     * Breaks occur only between repetitions and waits only between series. For example, action 10,
     * break 5, 3 repetitions, wait 20 and 2 series give (10*3 + 5*2)*2 + 20*1 = 100. With 0 series
     * the result is -mWaitDuration.
     */
    public void computeDuration()
    {
        mTotalDuration = (mActionDuration * mNbRepetition + mBreakDuration * (mNbRepetition-1)) * mNbSerie + (mWaitDuration * (mNbSerie-1));
    }

    /**
     * All five attributes must be present: getNamedItem returns null for a missing one and the
     * chained getNodeValue then throws. Non-numeric counts throw NumberFormatException.
     * mTotalDuration is not recomputed here.
     */
    public void parseTimerElement(Element elt)
    {
        mActionDuration = StringHelper.extractXMLTime(elt.getAttributes().getNamedItem("ActionDuration").getNodeValue());
        mBreakDuration = StringHelper.extractXMLTime(elt.getAttributes().getNamedItem("BreakDuration").getNodeValue());
        mWaitDuration = StringHelper.extractXMLTime(elt.getAttributes().getNamedItem("WaitDuration").getNodeValue());
        mNbSerie = Long.parseLong(elt.getAttributes().getNamedItem("NbSerie").getNodeValue());
        mNbRepetition = Long.parseLong(elt.getAttributes().getNamedItem("NbRepetition").getNodeValue());
    }

    public void parsePhaseElement(Element elt)
    {
        String strPictureName = elt.getAttributes().getNamedItem("PictureName").getNodeValue();
        // "/squat" becomes "man/squat.png". An empty attribute makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        if(strPictureName.charAt(0)=='/')
        {
            mActionPicture = "man";
            mActionPicture+=strPictureName;
            mActionPicture+=".png";
        }
        else
        {
            mActionPicture = EtapeInfos.STR_NULL_ACTION_PICTURE;
        }

        // getElementsByTagName searches all descendants; the block runs only for exactly one
        // match, so zero or several matches leave the handle fields unchanged.
        NodeList nl = elt.getElementsByTagName("HandleTargets");
        if (nl.getLength() == 1)
        {
            Element eltHandleTargets = (Element) nl.item(0);
            mHandleTargetSize = Long.parseLong(eltHandleTargets.getAttributes().getNamedItem("TargetSize").getNodeValue());
            mHandleStrengthRatio = Long.parseLong(eltHandleTargets.getAttributes().getNamedItem("StrengthRatio").getNodeValue());
            nl = eltHandleTargets.getElementsByTagName("Left");
            if (nl.getLength() == 1)
            {
                Element eltLeft = (Element) nl.item(0);
                mHandleLeft = Long.parseLong(eltLeft.getAttributes().getNamedItem("Strength").getNodeValue());
            }
            nl = eltHandleTargets.getElementsByTagName("Right");
            if (nl.getLength() == 1)
            {
                Element eltRight = (Element) nl.item(0);
                mHandleRight = Long.parseLong(eltRight.getAttributes().getNamedItem("Strength").getNodeValue());
            }
        }

        nl = elt.getElementsByTagName("BoardBarycenterTarget");
        if (nl.getLength() == 1)
        {
            Element eltBoardBarycenterTarget = (Element) nl.item(0);

            // "*" returns every descendant element, not just direct children, so this runs only
            // when the barycenter element holds a single element with no element children of its
            // own.
            nl = eltBoardBarycenterTarget.getElementsByTagName("*"); //get the any element
            if (nl.getLength() == 1)
            {
                Element eltStaticTargetMovement = (Element) nl.item(0);

                // The variant must be selected before the writes below, since they go through the
                // alias; an unknown tag leaves the previous alias, which may still be null.
                setBoardTarget(eltStaticTargetMovement.getTagName());
                // TargetSize and NbTarget are read from the enclosing BoardBarycenterTarget
                // element, not from the movement element.
                mCurrentBoardTarget.mTargetSize = Long.parseLong(eltBoardBarycenterTarget.getAttributes().getNamedItem("TargetSize").getNodeValue());
                mCurrentBoardTarget.mNbTarget = Long.parseLong(eltBoardBarycenterTarget.getAttributes().getNamedItem("NbTarget").getNodeValue());

                mCurrentBoardTarget.parseXMLElement(eltStaticTargetMovement);
            }
        }

        nl = elt.getElementsByTagName("BoardTrajectory");
        if (nl.getLength() == 1)
        {
            Element eltBoardTrajectory = (Element) nl.item(0);

            String strReverseDirectionActive = eltBoardTrajectory.getAttributes().getNamedItem("ReverseDirectionActive").getNodeValue();

            // Only the exact string "True" enables the inversion; "true" or any other value gives
            // false.
            boolean bInversion = (strReverseDirectionActive.compareTo("True") == 0);

            nl = eltBoardTrajectory.getElementsByTagName("*"); //get the any element
            if (nl.getLength() == 1)
            {
                Element eltTrajectory = (Element) nl.item(0);

                setTrajectory(eltTrajectory.getTagName());
                // The inversion flag is set on the newly selected variant before it parses its own
                // element.
                mCurrentTrajectory.mbInversion = bInversion;
                mCurrentTrajectory.parseXMLElement(eltTrajectory);
            }
        }
    }

    /**
     * Writes each section as three rows: a title row, a header row and a value row, for Timer and
     * then HandleTargets. It then appends the current board target and trajectory records in that
     * order, so both aliases must already be set.
     */
    public void writeRecordCsv(CSVWriter objCSVWriter)
    {
        String[] strInstructions = new String[1];

        String[] strTable;
        strInstructions[0] = "Timer";
        objCSVWriter.writeNext(strInstructions);
        strTable = new String[5];
        strTable[0] = "ActionDuration";
        strTable[1] = "BreakDuration";
        strTable[2] = "WaitDuration";
        strTable[3] = "NbSerie";
        strTable[4] = "NbRepetition";
        objCSVWriter.writeNext(strTable);
        strTable = new String[5];
        strTable[0] = Long.toString(this.mActionDuration);
        strTable[1] = Long.toString(this.mBreakDuration);
        strTable[2] = Long.toString(this.mWaitDuration);
        strTable[3] = Long.toString(this.mNbSerie);
        strTable[4] = Long.toString(this.mNbRepetition);
        objCSVWriter.writeNext(strTable);

        strTable = new String[1];
        strTable[0] = "HandleTargets";
        objCSVWriter.writeNext(strTable);
        strTable = new String[4];
        strTable[0] = "TargetSize";
        strTable[1] = "StrengthRatio";
        strTable[2] = "LeftStrength";
        strTable[3] = "RightStrength";
        objCSVWriter.writeNext(strTable);
        strTable = new String[4];
        strTable[0] = Long.toString(this.mHandleTargetSize);
        strTable[1] = Long.toString(this.mHandleStrengthRatio);
        strTable[2] = Long.toString(this.mHandleLeft);
        strTable[3] = Long.toString(this.mHandleRight);
        objCSVWriter.writeNext(strTable);

        mCurrentBoardTarget.writeRecordCsv(objCSVWriter);

        mCurrentTrajectory.writeRecordCsv(objCSVWriter);
    }
}
