/*
 * Builds XML frames for a connected machine and writes them to one socket, as the client side of a
 * text protocol. The constructor wraps the socket's output stream once, and every send method then
 * builds one frame in the shared field mStrTrame, appends a NUL character, encodes it as UTF-8 and
 * writes it to that stream. Most frames are built by string concatenation, with escapeXml applied
 * to some user-supplied names. sendDisplayScreen and the five-argument sendListProgrammesUserEx
 * build their frames with Android's XmlSerializer instead. No method reads a reply, and a write
 * failure is only printed, never reported to the caller.
 */
package com.qualerel.huber360.srv;

import android.util.Xml;

import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComRequest.EventMachineComRequestType;
import com.qualerel.huber360.communication.EventMachineComRequestDisplayScreen;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanLimitesStabilitesConsignes;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanRestrictionMobiliteConsignes;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanTestCoordinationPreparation;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanTestForceAction;
import com.qualerel.huber360.communication.EventMachineComRequestSendBilanUnipodalAction;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFilePart;
import com.qualerel.huber360.communication.EventMachineComRequestSendPushFileProp;
import com.qualerel.huber360.db.CurrentSeanceProgrammeInfos;
import com.qualerel.huber360.db.DefinitionProtocoleLibreInfos;
import com.qualerel.huber360.db.EtapeInfos;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.ProgrammeInfos;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.SeanceExerciceInfos;
import com.qualerel.huber360.util.TimeSpan;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.Socket;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class MachineClientSender
{
	/**
	 * Element name that sendDisplayScreen writes through the serializer; changing it changes that
	 * frame.
	 */
	static final String KEY_APP_DISPLAY_SCREEN = "App_DisplayAppScreen";
	
	/**
	 * These element names match literals written by the program and score frames, but those
	 * methods use the literals, not these constants, so editing a constant here leaves those
	 * frames unchanged.
	 */
	static final String KEY_PROGRAM = "Program";
	static final String KEY_PROGRAMS = "Programs";
	static final String KEY_PROGRAM_SET_PROGRAMS = "Program_SetPrograms";
	static final String KEY_PROTOCOL = "Protocol";
	static final String KEY_PROTOCOLS = "Protocols";
	static final String KEY_SCORE = "Score";
	static final String KEY_SCORES = "Scores";
	
	/**
	 * Element names of a custom protocol definition; the serializer overload of
	 * sendListProgrammesUserEx writes the same names as literals rather than reading these
	 * constants.
	 */
	public static final String KEY_CUSTOM_PROTOCOL_DEFINITIONS = "CustomProtocolDefinitions";
	public static final String KEY_CUSTOM_PROTOCOL_DEFINITION = "CustomProtocolDefinition";
	public static final String KEY_DEFINITIONS = "Definitions";
	public static final String KEY_DESCRIPTION = "Description";
	public static final String KEY_PROTOCOL_SEQUENCES = "ProtocolSequences";
	public static final String KEY_PROTOCOL_SEQUENCE = "ProtocolSequence";
	public static final String KEY_PHASES = "Phases";
	public static final String KEY_ACTION_PHASE = "ActionPhase";
	public static final String KEY_BREAK_PHASE = "BreakPhase";
	public static final String KEY_WAIT_PHASE = "WaitPhase";
	public static final String KEY_TIMERS = "Timers";
	public static final String KEY_TIMER = "Timer";
	public static final String KEY_STEPS = "Steps";
	public static final String KEY_STEP = "Step";
	
	/**
	 * Names of target and trajectory elements. In this class only HandleTargets is written, as a
	 * literal; board targets and trajectories are written by their own formatTrameXML methods.
	 */
	public static final String KEY_HANDLE_TARGETS = "HandleTargets";
	public static final String KEY_BOARD_BARYCENTER_TARGET = "BoardBarycenterTarget";
	public static final String KEY_STATIC_TARGET_MOVEMENT = "StaticTargetMovement";
	public static final String KEY_BOARD_TRAJECTORY = "BoardTrajectory";
	public static final String KEY_EIGHT_BOARD_TRAJECTORY = "EightBoardTrajectory";

	/**
	 * Attribute names; of these, only ATTR_APP_SCREEN_ID is read in this class, by
	 * sendDisplayScreen.
	 */
	static final String ATTR_APP_SCREEN_ID = "AppScreenId";
	static final String ATTR_USER_REF_ID = "UserRefId";
	static final String ATTR_USER_ID = "UserId";
	static final String ATTR_PROGRAM_REF_ID = "ProgramRefId";
	static final String ATTR_PROGRAM_NAME = "ProgramName";
	static final String ATTR_PROTOCOL_REF_ID = "ProtocolRefId";
	static final String ATTR_PROTOCOL_ID = "ProtocolId";
	static final String ATTR_LEVEL = "Level";
	static final String ATTR_SCORE_VALUE = "ScoreValue";
	static final String ATTR_DURATION = "Duration";
	static final String ATTR_SESSION_REF_ID = "SessionRefId";
	static final String ATTR_CURRENT_SESSION_INDICATION = "CurrentSessionIndication";

	public static final String ATTR_NAME = "Name";
	public static final String ATTR_PROTOCOL_NAME = "ProtocolName";
	public static final String ATTR_PICTURE_NAME = "PictureName";
	public static final String ATTR_TARGET_SIZE = "TargetSize";
	public static final String ATTR_STRENGTH_RATIO = "StrengthRatio";
	public static final String ATTR_STRENGTH = "Strength";
	public static final String ATTR_TARGET_ID = "TargetId";
	public static final String ATTR_CALIBRATE_STRENGTH = "CalibrateStrength";
	public static final String ATTR_INCLINATION = "Inclination";
	public static final String ATTR_DIRECTION_ID = "DirectionId";
	public static final String ATTR_VELOCITY = "Velocity";
	public static final String ATTR_ACCELERATION = "Acceleration";
	public static final String ATTR_RADIUS = "Radius";
	public static final String ATTR_TARGET_1_X = "Target1X";
	public static final String ATTR_TARGET_1_Y = "Target1Y";
	public static final String ATTR_NB_TARGET = "NbTarget";
	public static final String ATTR_ACTION_PHASE_NAME = "ActionPhaseName";
	public static final String ATTR_BREAK_PHASE_NAME = "BreakPhaseName";
	public static final String ATTR_WAIT_PHASE_NAME = "WaitPhaseName";
	public static final String ATTR_TIMER_NAME = "TimerName";
	public static final String ATTR_ACTION_DURATION = "ActionDuration";
	public static final String ATTR_BREAK_DURATION = "BreakDuration";
	public static final String ATTR_WAIT_DURATION = "WaitDuration";
	public static final String ATTR_NB_SERIE = "NbSerie";
	public static final String ATTR_NB_REPETITION = "NbRepetition";
	public static final String ATTR_INSTRUCTION = "Instruction";
	
	/**
	 * Lowercase boolean texts, as written for CalibrateStrength; the login frame writes ManOrWoman
	 * as capitalised True or False instead.
	 */
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	/**
	 * Equal to the two TargetId literals in the serializer overload of sendListProgrammesUserEx,
	 * which does not read these constants.
	 */
	public static final String VALUE_TYPE_HANDLE = "HandleStrength";
	public static final String VALUE_TYPE_BOARD = "BoardBarycenter";

	public static final String KEY_LEFT = "Left";
	public static final String KEY_RIGHT = "Right";
	
	/**
	 * Holds the most recent frame; every send method overwrites it before encoding, so it never
	 * carries data from one call into the next.
	 */
	String mStrTrame = new String();
    /**
     * Stays null if the constructor could not obtain the socket stream.
     */
    private DataOutputStream mOutputStream =null;
    
    /**
     * Screen ids for sendDisplayScreen; Login is also what it sends for any screen it does not
     * map.
     */
    public static final String VALUE_SCREEN_ID_LOGIN = "Login";
    public static final String VALUE_SCREEN_ID_UPLOAD_CUSTOM_PROTOCOL = "UploadCustomProtocol";
    
    
    /**
     * The socket must already be connected; only its output side is used here.
     */
    public MachineClientSender(Socket socket)
    {
        // If getOutputStream throws, the trace is printed and mOutputStream stays null, so every
        // later send throws NullPointerException, which their IOException handlers do not catch.
        try { mOutputStream = new DataOutputStream(socket.getOutputStream()); } catch (IOException e) { e.printStackTrace(); }
    }

// Escapes the characters that are special in XML attribute values
private static String escapeXml(String value)
{
    if(value == null)
        return null;
    // The ampersand has to be replaced first. Otherwise the "&" produced by the later replacements
    // would be replaced again, and "<" would come out as "&amp;lt;". Example: a<b & "c" becomes
    // a&lt;b &amp; &quot;c&quot;. Apostrophes are left alone because every hand-built attribute
    // here is wrapped in double quotes. A null value stays null, and string concatenation then
    // writes the text "null".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}

/**
 * Sends a fixed NodeConnected frame with role and version attributes; strValue does not enter the
 * frame.
 */
public void sendTest(String strValue)
{
        // The trailing \0 is encoded by UTF-8 as a single zero byte, so consecutive frames on the
        // stream are separated by one zero byte. Every frame built below ends the same way.
        mStrTrame = "<Sys.NodeConnected Role=\"h_kompact\" Version=\"1.00\"/>\0";
        
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, a subclass of
            // IOException, so the same handler covers it; UTF-8 is always available on the Java
            // platform.
            byte[] buf = mStrTrame.getBytes("UTF-8");
            // DataOutputStream passes these bytes straight to the socket stream without a buffer
            // of its own, so no flush is called after the write.
            mOutputStream.write(buf, 0, buf.length);
        } 
        catch (IOException e) 
        { 
            // A failed write is only printed; the caller cannot tell, and part of the frame may
            // already be on the stream.
            e.printStackTrace(); 
        }
}

/**
 * Sends a fixed login frame with a literal Name; strValue does not enter the frame.
 */
public void sendTest2(String strValue)
{
        mStrTrame = "<App.Session.Login Name=\"toto\"/>\0";
        
        try {
            byte[] buf = mStrTrame.getBytes("UTF-8");
            mOutputStream.write(buf, 0, buf.length);
        } 
        catch (IOException e) 
        { 
            e.printStackTrace(); 
        }
}
    

/**
 * Frame with no attributes asking for the application state; any answer arrives through whatever
 * reads this socket.
 */
public void sendRequestState()
{
    // Demande d etat de la machine
    mStrTrame = "<App_GetAppState/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}


/**
 * Frame with no attributes; compare sendDisplayScreen, which sends App_DisplayAppScreen with a
 * chosen screen id.
 */
public void sendRequestDisplayScreen()
{
    //Requête afficher le login dans la machine
    mStrTrame = "<Login_DisplayScreen/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}


/**
 * Fixed refusal frame: both UserId and LoginResultId are literals, so it does not depend on any
 * patient.
 */
public void sendLoginAllowUserKO()
{
    mStrTrame = "<Login_ConnectionRequestedKo UserId=\"MACHINTRUC\" LoginResultId=\"UnknownUser\"/>\0"; 
    
    try {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * UserRefId is the patient id; UserId is mNom, one space, then mPrenom, each escaped. ManOrWoman
 * is False when mbSexeFemme is true and True otherwise, e.g. a female patient gives
 * ManOrWoman="False". A null patient throws NullPointerException, which is not caught.
 */
public void sendLoginAllowUser(PatientInfos patient)
{
    //Requête autorise le login dans la machine
    mStrTrame = "<Login_Connect UserRefId=\"" + patient.mID + "\"" + " UserId=\"" + escapeXml(patient.mNom) + " " + escapeXml(patient.mPrenom) + "\"" + " ManOrWoman=\"" + (patient.mbSexeFemme ? "False" : "True") + "\"/>\0";
    
    try {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * Builds a Menu_SetUserPrograms frame: one Program element per non-reserved programme inside a
 * Programs element.
 */
public void sendListProgrammesUser(PatientInfos patient, ArrayList<ProgrammeInfos> listProgrammes)
{
    // UserId carries only mNom here, unlike the login frame, which adds mPrenom.
    mStrTrame = "<Menu_SetUserPrograms UserRefId=\"" + patient.mID + "\" " + "UserId=\"" + escapeXml(patient.mNom) + "\">" ;
    mStrTrame += "<Programs>";
    
    for(int i = 0 ; i < listProgrammes.size() ; i++)
    {
        ProgrammeInfos prog = listProgrammes.get(i);
        // Reserved programmes are skipped, so the frame can list fewer programmes than the list
        // holds, down to an empty Programs element.
        if(!prog.mbReserved)
        {
            // CurrentSessionIndication is the literal 1/3 for every programme in this frame; the
            // other overloads take it from mStrIndex.
            mStrTrame += "<Program ProgramRefId=\"" + prog.mID + "\" " +
                "ProgramName=\"" +  escapeXml(prog.mStrNom) + "\" " + 
                "CurrentSessionIndication=\"1/3\"/>";
        }
    }
    
    mStrTrame += "</Programs>";
    mStrTrame += "</Menu_SetUserPrograms>\0";
    
    try
    {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * Concatenation version of the Program_SetPrograms frame: programmes with their protocols, then a
 * fixed block of four scores.
 */
public void sendListProgrammesUserEx(PatientInfos patient, ArrayList<CurrentSeanceProgrammeInfos> listProgrammes, float[] arrayPercent, long[] arrayTime)
{
    // Only the programme name and patient name are escaped; ids, mStrIndex and protocol names are
    // written as they are.
    mStrTrame = "<Program_SetPrograms UserRefId=\"" + patient.mID + "\" " + "UserId=\"" + escapeXml(patient.mNom) + "\">" ;
    mStrTrame += "<Programs>";

    int i, j;
    // i and j are declared once; j serves both the protocol loop and the score loop further down.
    for(i = 0 ; i < listProgrammes.size() ; i++)
    {
        CurrentSeanceProgrammeInfos prog = listProgrammes.get(i);
        // Reserved programmes are left out entirely, including their protocols.
        if(!prog.mProgrammeInfos.mbReserved)
        {
            //set seanceID number to seanceID(id) OR 0 if seanceID equal NULL
            mStrTrame += "<Program ProgramRefId=\"" + prog.mProgrammeInfos.mID + "\"" + 
                    " ProgramName=\"" +  escapeXml(prog.mProgrammeInfos.mStrNom) + "\"" +
                    " SessionRefId=\"" +  ((prog.mSeanceInfos != null) ? prog.mSeanceInfos.mID: "0") + "\"" +
                    " CurrentSessionIndication=\"" +  prog.mStrIndex + "\"" + ">";
            
            mStrTrame += "<Protocols>";
            
            // A null exercise list still yields an empty Protocols element, so each listed Program
            // has one.
            if(prog.mListExercices != null)
            {
                for(j = 0 ; j < prog.mListExercices.size(); j++)
                {
                    mStrTrame += "<Protocol ProtocolRefId=\"" + prog.mListExercices.get(j).mID + "\"" +
                            " ProtocolId=\"" + prog.mListExercices.get(j).mNomComplet + "\"" + 
                            " Level=\"" + prog.mListExercices.get(j).mLevel +"\"/>";
                }
            }
            
            mStrTrame += "</Protocols>";
            
            mStrTrame += "</Program>";
        }
    }

    mStrTrame += "</Programs>";

    //history score
    mStrTrame += "<Scores>";
    // Always exactly four Score elements, read from indexes 0 to 3; both arrays need at least four
    // entries or ArrayIndexOutOfBoundsException escapes the method uncaught.
    for(j = 0; j < 4 ;j++)
    {
        // The cast truncates toward zero: a fraction of 0.5 gives 50 and 0.999 gives 99.9, which
        // becomes 99.
        int iValue = (int)(arrayPercent[j] * 100);
        TimeSpan currentTimeSpan = new TimeSpan(arrayTime[j]);
        // Hours and minutes are written without zero padding, e.g. 1 hour 5 minutes gives 1H5M;
        // how the long becomes hours and minutes is decided by TimeSpan.
        String strDuration =String.format("%dH%dM", currentTimeSpan.getHours(), currentTimeSpan.getMinutes());
        
        mStrTrame += "<Score ScoreValue=\"" + iValue + "\"" + " Duration=\"" + strDuration + "\"/>";
    }
    mStrTrame += "</Scores>";
    
    // Closes the root only after Programs and Scores, which are siblings under
    // Program_SetPrograms.
    mStrTrame += "</Program_SetPrograms>\0";
    
    try
    {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * Serializer version of Program_SetPrograms. Unlike the other overload it first writes the custom
 * protocol definitions, then programmes and scores, and it lets XmlSerializer escape attribute
 * values instead of escapeXml.
 */
public void sendListProgrammesUserEx(PatientInfos patient, ArrayList<CurrentSeanceProgrammeInfos> listProgrammes, ArrayList<DefinitionProtocoleLibreInfos> listProtocolesLibres, float[] arrayPercent, long[] arrayTime)
{
    // No startDocument call is made, so the output starts directly at the root element with no XML
    // declaration.
    XmlSerializer xmlSerializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    
    try
    {
        xmlSerializer.setOutput(writer);
        
        // Empty namespace strings give plain, unprefixed element and attribute names.
        xmlSerializer.startTag("", "Program_SetPrograms");
            // XmlSerializer requires attributes to be written right after startTag and before any
            // child tag, which is why every attribute call here directly follows its startTag.
            xmlSerializer.attribute("", "UserRefId", String.valueOf(patient.mID));
            xmlSerializer.attribute("", "UserId", patient.mNom);
            
            
            
            //Protocoles libres
            xmlSerializer.startTag("", "CustomProtocolDefinitions");
            {
                // One CustomProtocolDefinition per entry; an empty list gives an empty
                // CustomProtocolDefinitions element.
                for(int i = 0; i < listProtocolesLibres.size(); i++)
                {
                    DefinitionProtocoleLibreInfos defProtocole = listProtocolesLibres.get(i);
                    
                    xmlSerializer.startTag("", "CustomProtocolDefinition");
                    {
                        xmlSerializer.attribute("", "ProtocolId", String.valueOf(defProtocole.mProtocoleLibreInfos.mID));
                        xmlSerializer.attribute("", "ProtocolName", defProtocole.mProtocoleLibreInfos.mStrNom);
                        
                        xmlSerializer.startTag("", "Definitions");
                            xmlSerializer.startTag("", "Phases");
                                // One ActionPhase per step, named by position from 1: the first
                                // step gives A1, the second A2, and so on.
                                for(int j = 0; j < defProtocole.mListeEtapes.size(); j++)
                                {
                                    EtapeInfos etape = defProtocole.mListeEtapes.get(j);
                                        
                                    xmlSerializer.startTag("", "ActionPhase");
                                        xmlSerializer.attribute("", "Name", "A" + (j + 1));
                                        // The picture name comes from the step itself through
                                        // getImageNameTrameXML.
                                        xmlSerializer.attribute("", "PictureName", etape.getImageNameTrameXML());
                                        
                                        // Each action phase carries the handle target size,
                                        // strength ratio and the left and right strengths of its
                                        // step.
                                        xmlSerializer.startTag("", "HandleTargets");
                                            xmlSerializer.attribute("", "TargetSize", String.valueOf(etape.mHandleTargetSize));
                                            xmlSerializer.attribute("", "StrengthRatio", String.valueOf(etape.mHandleStrengthRatio));
                                            xmlSerializer.startTag("", "Left");
                                                xmlSerializer.attribute("", "Strength", String.valueOf(etape.mHandleLeft));
                                            xmlSerializer.endTag("", "Left");
                                            xmlSerializer.startTag("", "Right");
                                                xmlSerializer.attribute("", "Strength", String.valueOf(etape.mHandleRight));
                                            xmlSerializer.endTag("", "Right");
                                        xmlSerializer.endTag("", "HandleTargets");
                                        
                                        // These objects write their own elements into the same
                                        // serializer, after HandleTargets and before ActionPhase
                                        // is closed, so they must leave their tags balanced.
                                        etape.mCurrentBoardTarget.formatTrameXML(xmlSerializer); //board target
                                        etape.mCurrentTrajectory.formatTrameXML(xmlSerializer); //board trajectory
                                    xmlSerializer.endTag("", "ActionPhase");
                                }
                                
                                //default break action phase
                                xmlSerializer.startTag("", "BreakPhase");
                                    // Exactly one break phase and one wait phase per definition,
                                    // shared by all its steps through the names B1 and W1.
                                    xmlSerializer.attribute("", "Name", "B1");
                                    xmlSerializer.attribute("", "PictureName", "");
                                xmlSerializer.endTag("", "BreakPhase");
                                
                                //default wait action phase
                                xmlSerializer.startTag("", "WaitPhase");
                                    xmlSerializer.attribute("", "Name", "W1");
                                    // The wait phase picture is a fixed literal, while the break
                                    // phase picture is empty.
                                    xmlSerializer.attribute("", "PictureName", "/P054");
                                xmlSerializer.endTag("", "WaitPhase");
                            xmlSerializer.endTag("", "Phases");
                            
                            xmlSerializer.startTag("", "Timers");
                                // Second pass over the same steps builds one Timer per step, T1 to
                                // Tn, in the same order as the action phases.
                                for(int j = 0; j < defProtocole.mListeEtapes.size(); j++)
                                {
                                    EtapeInfos etape = defProtocole.mListeEtapes.get(j);
                                    xmlSerializer.startTag("", "Timer");
                                        xmlSerializer.attribute("", "Name", "T" + (j + 1));
                                        // Each duration is the value's string form followed by S,
                                        // e.g. a value printing as 30 gives 30S.
                                        xmlSerializer.attribute("", "ActionDuration",String.valueOf(etape.mActionDuration) + "S");
                                        xmlSerializer.attribute("", "BreakDuration",String.valueOf(etape.mBreakDuration) + "S");
                                        xmlSerializer.attribute("", "WaitDuration",String.valueOf(etape.mWaitDuration) + "S");
                                        xmlSerializer.attribute("", "NbSerie", String.valueOf(etape.mNbSerie));
                                        xmlSerializer.attribute("", "NbRepetition", String.valueOf(etape.mNbRepetition));
                                    xmlSerializer.endTag("", "Timer");
                                }
                            xmlSerializer.endTag("", "Timers");
                        xmlSerializer.endTag("", "Definitions");
                        
                        // description
                        xmlSerializer.startTag("", "Description");
                        {
                            // Handle targets give HandleStrength; any other target type gives
                            // BoardBarycenter.
                            xmlSerializer.attribute("", "TargetId", defProtocole.mProtocoleLibreInfos.mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle ? "HandleStrength" : "BoardBarycenter");
                            // Written as lowercase true or false.
                            xmlSerializer.attribute("", "CalibrateStrength", defProtocole.mProtocoleLibreInfos.mbCalibrateStrength ? "true" : "false");
                            
                            xmlSerializer.startTag("", "ProtocolSequences");
                            {
                                xmlSerializer.startTag("", "ProtocolSequence");
                                {
                                    //attribute empty
                                    xmlSerializer.startTag("", "Steps");
                                    {
                                        // Third pass over the steps ties the earlier names
                                        // together by position: with three steps, S2 points to A2
                                        // and T2, and every step points to B1 and W1.
                                        for(int j = 0; j < defProtocole.mListeEtapes.size(); j++)
                                        {
                                            EtapeInfos etape = defProtocole.mListeEtapes.get(j);
                                            xmlSerializer.startTag("", "Step");
                                                xmlSerializer.attribute("", "Name", "S" + (j + 1));
                                                xmlSerializer.attribute("", "ActionPhaseName", "A" + (j + 1));
                                                xmlSerializer.attribute("", "BreakPhaseName", "B1");
                                                xmlSerializer.attribute("", "WaitPhaseName", "W1");
                                                xmlSerializer.attribute("", "TimerName", "T" + (j + 1));
                                                // The instruction text is written as an attribute,
                                                // so the serializer escapes any quotes or angle
                                                // brackets in it.
                                                xmlSerializer.attribute("", "Instruction", etape.mStrInstruction);
                                            xmlSerializer.endTag("", "Step");
                                        }
                                    }
                                    xmlSerializer.endTag("", "Steps");
                                }
                                xmlSerializer.endTag("", "ProtocolSequence");
                            }
                            xmlSerializer.endTag("", "ProtocolSequences");
                        }
                        xmlSerializer.endTag("", "Description");
                    }
                    xmlSerializer.endTag("", "CustomProtocolDefinition");
                }
            }
            xmlSerializer.endTag("", "CustomProtocolDefinitions");
            
           // programs
            xmlSerializer.startTag("", "Programs");
            // Same filtering as the concatenation overload: reserved programmes are omitted.
            for(int i = 0; i < listProgrammes.size(); i++)
            {
                CurrentSeanceProgrammeInfos prog = listProgrammes.get(i);
                if(!prog.mProgrammeInfos.mbReserved)
                {
                    xmlSerializer.startTag("", "Program");

                    xmlSerializer.attribute("", "ProgramRefId", String.valueOf(prog.mProgrammeInfos.mID));
                    xmlSerializer.attribute("", "ProgramName", prog.mProgrammeInfos.mStrNom);
                    
                    //set seanceID number to seanceID(id) OR 0 if seanceID equal NULL
                    xmlSerializer.attribute("", "SessionRefId", String.valueOf(prog.mSeanceInfos != null ? prog.mSeanceInfos.mID : 0));
                    // mStrIndex is written as it is; it is the progress text shown for the
                    // programme.
                    xmlSerializer.attribute("", "CurrentSessionIndication", prog.mStrIndex);

                    xmlSerializer.startTag("", "Protocols");
                    
                    if(prog.mListExercices != null)
                    {
                        for(int j = 0 ; j < prog.mListExercices.size(); j++)
                        {
                            // Each exercise serializes its own Protocol element; the concatenation
                            // overload instead builds ProtocolRefId, ProtocolId and Level inline.
                            prog.mListExercices.get(j).formatTrameXML(xmlSerializer);
                        }
                    }

                    xmlSerializer.endTag("", "Protocols");
                    xmlSerializer.endTag("", "Program");
                }
                
            }
            xmlSerializer.endTag("", "Programs"); 
            
            // scores history
            xmlSerializer.startTag("", "Scores");
            // Same four-entry score block as the other overload, with the same truncation and
            // hour-minute format, so the arrays again need four entries.
            for(int j = 0; j < 4 ;j++)
            {
                int iValue = (int)(arrayPercent[j] * 100);
                TimeSpan currentTimeSpan = new TimeSpan(arrayTime[j]);
                String strDuration =String.format("%dH%dM", currentTimeSpan.getHours(), currentTimeSpan.getMinutes());
                
                xmlSerializer.startTag("", "Score");

                xmlSerializer.attribute("", "ScoreValue", String.valueOf(iValue));
                xmlSerializer.attribute("", "Duration", strDuration);
                
                xmlSerializer.endTag("", "Score");
                
            }
            xmlSerializer.endTag("", "Scores");
        xmlSerializer.endTag("", "Program_SetPrograms");
            
        // flush pushes anything the serializer still holds into the StringWriter before toString
        // reads it; without it the end of the frame could be missing.
        xmlSerializer.flush();

        mStrTrame = writer.toString();
        // The NUL terminator is appended after serialization, because it is not part of the XML.
        mStrTrame += "\0";
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * Opens one programme by id, with its name escaped.
 */
public void sendSelectUserProgram(long IDProgramme, String strNom)
{
    mStrTrame = "<Program_OpenProgram ProgramRefId=\"" + IDProgramme + "\"" +    " ProgramName=\"" + escapeXml(strNom) + "\"/>\0";
    
    try {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }
}

/**
 * ProtocolIndex is the position passed in by the caller, not the exercise id; Level comes from the
 * exercise.
 */
public void sendProtocolOpen(int indexExercice, ExerciceInfos exerciceInfos)
{
    mStrTrame = "<Program_OpenProtocol ProtocolIndex=\"" + indexExercice + "\"" +    " Level=\"" + exerciceInfos.mLevel + "\"/>\0";
    
    try {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } 
    catch (IOException e) { e.printStackTrace(); }


}


/**
 * Sends one session of a programme with its exercises; patient, programme and session ids are
 * required, and any null object throws NullPointerException uncaught.
 */
public void sendListExercicesSeance(PatientInfos patient, ProgrammeInfos prog, SeanceExerciceInfos seance, ArrayList<ExerciceInfos> listExercices)
{
    mStrTrame = "<Menu_SetUserProgramSession "
    + "UserRefId=\"" + patient.mID + "\" "
    + "UserId=\"" + escapeXml(patient.mNom) + "\" " 
    + "ProgramRefId=\"" + prog.mID + "\" "
    + "ProgramName=\"" + escapeXml(prog.mStrNom) + "\" "
    + "SessionRefId=\"" + seance.mID + "\">" ;
    
    mStrTrame += "<Protocols>";
    
    // Every exercise is listed, with no reserved filter; an empty list gives an empty Protocols
    // element.
    for(int i = 0 ; i < listExercices.size(); i++)
    {
        ExerciceInfos exercice = listExercices.get(i);
        mStrTrame += "<Protocol ProtocolRefId=\"" + exercice.mID + "\"" +
            " ProtocolId=\"" + exercice.mNomComplet + "\"" + 
            " Level=\"" + exercice.mLevel +"\"" +
            "/>";
    }
    
    mStrTrame += "</Protocols>";
    
    mStrTrame += "</Menu_SetUserProgramSession>\0";

    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Fixed command frame with no attributes; the pause and stop frames below follow the same shape.
 */
public void sendExercicePlay()
{
    mStrTrame = "<Program_PlayProtocol/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

public void sendExercicePause()
{
    mStrTrame = "<Program_PauseProtocol/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

public void sendExerciceStop()
{
    mStrTrame = "<Program_StopProtocol/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Starts sensor monitoring on the machine; sendSensorStop sends the matching stop frame.
 */
public void sendSensorStart()
{
    mStrTrame = "<Machine_Sensor_StartMonitoring/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

public void sendSensorStop()
{
    mStrTrame = "<Machine_Sensor_StopMonitoring/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Heart rate monitoring has its own start and stop frames, separate from the sensor ones.
 */
public void sendSensorStartHeartRate()
{
    mStrTrame = "<Periph_HeartRate_StartMonitoring/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}



public void sendSensorStopHeartRate()
{
    mStrTrame = "<Periph_HeartRate_StopMonitoring/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Fixed logout frame with no attributes.
 */
public void sendLoginUnlog()
{
    //Requête sortir de l'ecran login de la machine
    mStrTrame = "<Login_Disconnect />\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * CheckupRefId is always 0. The name is Bilan followed by the first name then the last name, the
 * reverse of the login frame's order, e.g. first name Anne and last name Roy give Bilan Anne Roy.
 */
public void sendCheckUpStart(PatientInfos patient)
{
    mStrTrame = "<Checkup_Start CheckupRefId=\"" + 0 + 
            "\" CheckupName=\"" + "Bilan " + escapeXml(patient.mPrenom) + " " + escapeXml(patient.mNom) + "\"/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}



/**
 * Sends a Checkup_Step_Start frame whose ProtocolId and ActionId both come from the request type.
 * The preparation and score types use the parent protocol id, while the instruction and
 * acquisition types pick the OpenedEyes or ClosedEyes sub-protocol.
 */
public void sendCheckUpStepStart_Romberg(EventMachineComRequestType actionType)
{
    String strProtocolID;
    String strActionID;
    // Switching on a null enum throws NullPointerException before any case is tested.
    switch(actionType)
    {
    case EventMachineComRequestType_BilanRombergPreparation:
        strProtocolID = "Man.Checkup.StabilityTest";
        strActionID = "Preparation";
        break;
        
    case EventMachineComRequestType_BilanRombergConsignes1:
        strProtocolID = "Man.Checkup.StabilityTest.OpenedEyes";
        strActionID = "Instruction";
        break;
        
    case EventMachineComRequestType_BilanRombergConsignes2:
        strProtocolID = "Man.Checkup.StabilityTest.ClosedEyes";
        strActionID = "Instruction";
        break;
        
    case EventMachineComRequestType_BilanRombergAcquisition1:
        strProtocolID = "Man.Checkup.StabilityTest.OpenedEyes";
        strActionID = "Acquisition";
        break;
        
    case EventMachineComRequestType_BilanRombergAcquisition2:
        strProtocolID = "Man.Checkup.StabilityTest.ClosedEyes";
        strActionID = "Acquisition";
        break;
        
    case EventMachineComRequestType_BilanRombergScore:
        strProtocolID = "Man.Checkup.StabilityTest";
        strActionID = "End";
        break;
        
    // Any other request type still sends a frame, with error in both attributes.
    default:
        strProtocolID = "error";
        strActionID = "error";
        break;
    }
    
    // Both values are fixed literals from the switch, so no escaping is needed.
    mStrTrame = "<Checkup_Step_Start ProtocolId=\"" + strProtocolID + "\" "
                + "ActionId =\"" + strActionID + "\"/>\0";
                
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Same mapping as sendCheckUpStepStart_Romberg but with different elements: Checkup_StartStep for
 * preparation, Checkup_StartStepAction for instruction and acquisition, and Checkup_StopStep for
 * the score.
 */
public void sendCheckUp_Romberg(EventMachineComRequestType actionType)
{
    switch(actionType)
    {
    case EventMachineComRequestType_BilanRombergPreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.StabilityTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRombergConsignes1:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityTest.OpenedEyes\" ActionId =\"Instruction\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRombergConsignes2:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityTest.ClosedEyes\" ActionId =\"Instruction\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRombergAcquisition1:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityTest.OpenedEyes\" ActionId =\"Acquisition\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRombergAcquisition2:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityTest.ClosedEyes\" ActionId =\"Acquisition\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRombergScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.StabilityTest\"/>\0";
        break;
        
    // Unmatched types send a Checkup_Start_Step frame with ProtocolId error, as in the other
    // check-up senders below.
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Unipodal check-up frames follow the same pattern: start step on preparation, a step action on
 * action, and stop step on score.
 */
public void sendCheckUp_Unipodal(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanUnipodalPreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.UnipodalTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanUnipodalAction:
        {
            // The cast requires the event for this type to be a
            // EventMachineComRequestSendBilanUnipodalAction; any other class throws
            // ClassCastException, which is not caught.
            EventMachineComRequestSendBilanUnipodalAction evtCpy = (EventMachineComRequestSendBilanUnipodalAction)evt;
            String strProtocolID;
            // Leg 0 selects Left and any other value selects Right.
            if(evtCpy.mLeg == 0)
            {
                strProtocolID = "Left";
            }
            else
            {
                strProtocolID = "Right";
            }

            // The leg is appended to the protocol id, and action 0 means Instruction while any
            // other value means Acquisition, e.g. mLeg 1 and mAction 0 give
            // Man.Checkup.UnipodalTest.Right with Instruction.
            mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.UnipodalTest." + strProtocolID + "\" "
                    + "ActionId =\"" + (evtCpy.mAction == 0 ? "Instruction":"Acquisition") + "\"/>\0";
        }
        break;
        
    case EventMachineComRequestType_BilanUnipodalScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.UnipodalTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Walk check-up: all three frames are fixed, and the action frame is always an acquisition, with
 * no instruction step.
 */
public void sendCheckUp_Marche(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanMarchePreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.WalkTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanMarcheAction:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.WalkTest\" ActionId =\"Acquisition\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanMarcheScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.WalkTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Stability limit check-up; only the instruction frame carries a Parameter.
 */
public void sendCheckUpStepStart_LimitesStabilites(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanLimitesStabilitesPreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.StabilityLimitTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanLimitesStabilitesConsignes:
        {
            EventMachineComRequestSendBilanLimitesStabilitesConsignes evtCpy = (EventMachineComRequestSendBilanLimitesStabilitesConsignes)evt;
            // The parameter is written in decimal, e.g. 3 gives Parameter ="3".
            String strParameter = Long.toString(evtCpy.mParameter); // Indique le num de l'etape
            mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityLimitTest\" ActionId =\"Instruction\" "
                    + "Parameter =\"" + strParameter + "\"/>\0";
        }
        break;
        
    case EventMachineComRequestType_BilanLimitesStabilitesAcquisition:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StabilityLimitTest\" ActionId =\"Acquisition\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanLimitesStabilitesScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.StabilityLimitTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}


/**
 * Mobility limit check-up, with two distinct action frames besides the instruction.
 */
public void sendCheckUpStepStart_RestrictionMobilite(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanRestrictionMobilitePreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.MobilityLimitTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRestrictionMobiliteConsignes:
        {
            EventMachineComRequestSendBilanRestrictionMobiliteConsignes evtCpy = (EventMachineComRequestSendBilanRestrictionMobiliteConsignes)evt;
            String strParameter = Long.toString(evtCpy.mParameter); // Indique le num de l'etape
            mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.MobilityLimitTest\" ActionId =\"Instruction\" "
                    + "Parameter =\"" + strParameter + "\"/>\0";
        }
        break;
        
    case EventMachineComRequestType_BilanRestrictionMobiliteAcquisition:
        // The acquisition type sends ActionId AcquisitionPain, while the pain board type below
        // sends PresencePain.
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.MobilityLimitTest\" ActionId =\"AcquisitionPain\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRestrictionMobilitePainBoard:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.MobilityLimitTest\" ActionId =\"PresencePain\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanRestrictionMobiliteScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.MobilityLimitTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Strength check-up; the action frame encodes two independent flags from the event.
 */
public void sendCheckUp_TestForce(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanTestForcePreparation:
        mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.StrengthTest\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanTestForceAction:
        {
            EventMachineComRequestSendBilanTestForceAction evtCpy = (EventMachineComRequestSendBilanTestForceAction)evt;
            String strActionID;
            // Action 0 gives Instruction, any other value Acquisition.
            if(evtCpy.mAction == 0)
            {
                strActionID = "Instruction";
            }
            else
            {
                strActionID = "Acquisition";
            }
            
            String strParameter;
            // Acquisition 0 gives Push and any other value Pull, so mAction 1 with mAcquisition 1
            // sends an Acquisition step with Parameter Pull.
            if(evtCpy.mAcquisition == 0)
            {
                strParameter = "Push";
            }
            else
            {
                strParameter = "Pull";
            }

            mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.StrengthTest\" ActionId =\"" + strActionID + "\" "
                    + "Parameter =\"" + strParameter + "\"/>\0";
        }
        break;
        
    case EventMachineComRequestType_BilanTestForceScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.StrengthTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Coordination check-up; here it is the preparation frame, not an action, that carries a
 * Parameter.
 */
public void sendCheckUp_TestCoordination(EventMachineComRequest evt)
{
    switch(evt.mEvtType)
    {
    case EventMachineComRequestType_BilanTestCoordinationPreparation:
        {
            EventMachineComRequestSendBilanTestCoordinationPreparation evtCpy = (EventMachineComRequestSendBilanTestCoordinationPreparation)evt;
            
            String strParameter;
        
            // Four strengths, comma and space separated, in the order push left, push right, pull
            // left, pull right, e.g. 10, 12, 8 and 9 give "10, 12, 8, 9". %d requires integral
            // values, or String.format throws IllegalFormatConversionException, which is not
            // caught.
            strParameter = String.format("%d, %d, %d, %d", evtCpy.mPushLeftStrength, evtCpy.mPushRightStrength, evtCpy.mPullLeftStrength, evtCpy.mPullRightStrength);
        
            mStrTrame = "<Checkup_StartStep ProtocolId=\"Man.Checkup.CoordinationTest\" Parameter =\"" + strParameter + "\"/>\0";
        }
        break;
        
    case EventMachineComRequestType_BilanTestCoordinationAction:
        mStrTrame = "<Checkup_StartStepAction ProtocolId=\"Man.Checkup.CoordinationTest\" ActionId =\"Acquisition\"/>\0";
        break;
        
    case EventMachineComRequestType_BilanTestCoordinationScore:
        mStrTrame = "<Checkup_StopStep ProtocolId=\"Man.Checkup.CoordinationTest\"/>\0";
        break;
        
    default:
        mStrTrame = "<Checkup_Start_Step ProtocolId=\"error\"/>\0";
        break;
    }
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * Announces a file by id and size; the parts then go out through sendPushFilePart.
 */
public void sendPushFileProp(EventMachineComRequestSendPushFileProp evt)
{
    mStrTrame = "<Os_PushFileProp FileId=\"" + evt.mStrFileID + "\"" + 
            " FileSize=\"" + evt.mFileSize + "\"/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}

/**
 * One part of a pushed file, identified by file id and part index.
 */
public void sendPushFilePart(EventMachineComRequestSendPushFilePart evt)
{
    mStrTrame = "<Os_PushFilePart FileId=\"" + evt.mStrFileID + "\" PartIndex=\"" + evt.mPartIndex + "\" >";
    // mStrData goes into the Data element without escaping, so the caller must pass text with no
    // XML special characters.
    mStrTrame += "<Data>" + evt.mStrData + "</Data>";
    mStrTrame += "</Os_PushFilePart>\0";
    
    try
    {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}


/**
 * Asks the machine for its custom protocols; this sender does not wait for the answer.
 */
public void sendGetCustomProtocols()
{
    mStrTrame = "<CustomProtocol_GetProtocols/>\0";
    
    try {
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
        
    } catch (IOException e) { e.printStackTrace(); }
}



/**
 * Maps the requested screen to a screen id: UploadCustomProtocol for the upload screen, and Login
 * for both the login screen and any unmapped value.
 */
public void sendDisplayScreen(EventMachineComRequestDisplayScreen evt)
{
    String strScreenID;
    switch(evt.mMachineScreen)
    {
    case eMachineScreen_Login:
        strScreenID = VALUE_SCREEN_ID_LOGIN;
        break;
        
    case eMachineScreen_UploadCustomProtocol:
        strScreenID = VALUE_SCREEN_ID_UPLOAD_CUSTOM_PROTOCOL;
        break;
        
    default:
        strScreenID = VALUE_SCREEN_ID_LOGIN;
        break;
    }
    
    XmlSerializer xmlSerializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();

    // Besides IOException, the serializer can throw IllegalArgumentException or
    // IllegalStateException for bad input or calls made in the wrong order, so those are caught
    // and printed as well.
    try
    {   
        xmlSerializer.setOutput(writer);
        
        // The result is a single empty element carrying AppScreenId, built from the class
        // constants.
        xmlSerializer.startTag("", KEY_APP_DISPLAY_SCREEN);
            xmlSerializer.attribute("", ATTR_APP_SCREEN_ID, strScreenID);
        xmlSerializer.endTag("", KEY_APP_DISPLAY_SCREEN);
            
        // Flush before toString, for the same reason as in sendListProgrammesUserEx.
        xmlSerializer.flush();

        mStrTrame = writer.toString();
        mStrTrame += "\0";
        
        
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    
     } 
      catch (IllegalArgumentException e) { e.printStackTrace(); } 
      catch (IllegalStateException e) { e.printStackTrace(); } 
      catch (IOException e) { e.printStackTrace(); }
}

/**
 * Fixed keep-alive frame; sendPong sends the matching reply frame.
 */
public void sendPing()
{
    mStrTrame = "<App_Ping/>\0";
    
    try
    {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } catch (IOException e) { e.printStackTrace(); }
}

public void sendPong()
{
    mStrTrame = "<App_Pong/>\0";
    
    try
    {
        byte[] buf = mStrTrame.getBytes("UTF-8");
        mOutputStream.write(buf, 0, buf.length);
    } catch (IOException e) { e.printStackTrace(); }
}
}
