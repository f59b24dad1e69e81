/*
 * Reads a socket stream of XML frames, each ending with '>' followed by NUL, and turns each frame
 * into events posted on the local EventBus. run decodes the incoming bytes as UTF-8 and hands each
 * decoded chunk to ProcessXMLTrame. ProcessXMLTrame keeps any unfinished frame in
 * mStrCurrentXMLTrame between chunks and passes every complete frame to GererTrame. GererTrame
 * parses the frame with the shared DOM parser, dispatches on the root element name, and either
 * posts a simple event itself or delegates nested frames to the gerer methods. End of stream or a
 * read error posts a Disconnect event. Only the two-argument constructor sets up both the input
 * stream and the parser that this path uses.
 */
package com.qualerel.huber360.srv;

import android.util.Log;

import com.qualerel.huber360.communication.EventMachineComRequest;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanLimiteStabiliteCursor;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanTestCoordinationScoreIntermediaire;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanTestForceScoreIntermediaire;
import com.qualerel.huber360.communication.EventMachineComUpdateBilanrestrictionMobilitePainBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardCircularTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardEllipticalTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardRandomTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardStaticTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardTargetDraw;
import com.qualerel.huber360.communication.EventMachineComUpdateHandleTargetsParam;
import com.qualerel.huber360.communication.EventMachineComUpdateListDownloadCustomProtocol;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineExerciceEnd;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineExerciceOpened;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineLogin;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineName;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineProgramChoice;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorBoard;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorHandle;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineSensorHeartRate;
import com.qualerel.huber360.communication.EventMachineComUpdateMachineState;
import com.qualerel.huber360.communication.EventMachineComUpdatePushFilePropAck;
import com.qualerel.huber360.communication.EventMachineComUpdateStepIndication;
import com.qualerel.huber360.communication.EventMachineComUpdateStepIndication.stepType;
import com.qualerel.huber360.communication.EventMachineComUpdateSysConnected;
import com.qualerel.huber360.communication.EventMachineComUpdateTest;
import com.qualerel.huber360.db.DownloadCustomProtocolInfos;
import com.qualerel.huber360.util.LogFileMgr;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Runnable whose run loops until the socket stream ends. Both constructors that take a bus
 * register this object on that bus, and every event built from a frame is posted on the same bus.
 */
public class MachineClientThread implements Runnable
{
	private static final String TAG = "MachineClientThread";
	
	/**
	 * Element names. Most are root names that GererTrame compares against. HandleTargets, Left,
	 * Right, the score names, CustomProtocolDefinition and the target movement names are child
	 * tags looked up with getElementsByTagName inside a frame.
	 */
	static final String KEY_HANDLE_TARGETS = "HandleTargets";
	static final String KEY_LEFT = "Left";
	static final String KEY_RIGHT = "Right";
	static final String KEY_APP_MACHINE_DESCRIPTOR = "App_MachineDescriptor";
	static final String KEY_APP_PING = "App_Ping";
	static final String KEY_APP_CONNECTED = "App_Connected";
	static final String KEY_APP_PONG = "App_Pong";
	static final String KEY_APP_APP_STATE = "App_AppState";
	/**
	 * Root of a login frame; its UserId and Password attributes are forwarded unchanged in a login
	 * event.
	 */
	static final String KEY_LOGIN_IS_USER_ALLOWED = "Login_ConnectionRequested";
	static final String KEY_LOGIN_UNLOGGED = "Login_Disconnected";
	static final String KEY_SESSION_PROGRAM_OPENED = "Program_ProgramOpened";
	static final String KEY_SESSION_PROGRAM_CLOSED = "Program_ProgramClosed";
	static final String KEY_SESSION_PROTOCOL_OPENED = "Program_ProtocolOpened";
	static final String KEY_SESSION_PROTOCOL_PLAYED = "Program_ProtocolPlayed";
	static final String KEY_SESSION_PROTOCOL_PAUSED = "Program_ProtocolPaused";
	static final String KEY_SESSION_PROTOCOL_STOPPED = "Program_ProtocolStopped";
	static final String KEY_SESSION_PROTOCOL_END = "Program_ProtocolEnd";
	/**
	 * Score child tags read by gererSessionProtocolEnd; each is optional inside a ProtocolEnd
	 * frame.
	 */
	static final String KEY_BOARD_SCORE = "BoardBarycenterScore";
	static final String KEY_LEFT_HANDLE_SCORE = "LeftHandleScore";
	static final String KEY_RIGHT_HANDLE_SCORE = "RightHandleScore";
	static final String KEY_CUSTOM_PROTOCOL_DEFINITION = "CustomProtocolDefinition";
	static final String KEY_CUSTOM_PROTOCOL_PROTOCOLS = "CustomProtocol_Protocols";
	static final String KEY_LEVEL_SCORE = "LevelScore";
	static final String KEY_HR_SCORE = "HeartRate";
	static final String KEY_CHECKUP_STEP_STARTED = "Checkup_StepStarted";
	static final String KEY_CHECKUP_STEP_ACTION_STARTED = "Checkup_StepActionStarted";
	static final String KEY_CHECKUP_STEP_STOPPED = "Checkup_StepStopped";
	static final String KEY_CHECKUP_STEP_INDICATION = "Checkup_StepIndication";
	/**
	 * Child whose TargetSize and NbTarget values are shared by every movement event built from the
	 * same parameter frame.
	 */
	static final String KEY_BOARD_BARYCENTER_TARGET = "BoardBarycenterTarget";
	static final String KEY_STATIC_TARGET = "StaticTargetMovement";
	static final String KEY_CIRCULAR_TARGET = "CircularTargetMovement";
	static final String KEY_ELLIPTICAL_TARGET = "EllipticalTargetMovement";
	static final String KEY_RANDOM_TARGET = "RandomTargetMovement";
	
	/**
	 * Root of a heart-rate frame; its Pulse attribute is parsed as a long.
	 */
	static final String KEY_HEARTRATE_DATA = "Periph_HeartRate_Data";
	static final String KEY_PROTOCOL_HANDLE_TARGETS_PARAM = "Protocol_HandleTargetsParam";
	static final String KEY_PROTOCOL_BOARD_BARYCENTER_TARGET_PARAM = "Protocol_BoardBarycenterTargetParam";
	
	static final String KEY_PROTOCOL_BOARD_BARYCENTER_TARGET_DRAW = "Protocol_BoardBarycenterTargetDraw";
	
	static final String KEY_PROTOCOL_STEP_INDICATION = "Protocol_StepIndication";
	
	/**
	 * Sensor roots: the board frame carries X, Y and W, and the handle frame carries L and R.
	 */
	static final String KEY_SENSOR_BOARD = "Machine_Sensor_BoardBarycenter";
	static final String KEY_SENSOR_HANDLE = "Machine_Sensor_HandleStrength";
	
	
	/**
	 * Root of an acknowledgement frame that carries FileId and PartSizeMax.
	 */
	static final String KEY_PUSH_FILE_PROP_ACK = "Os_PushFilePropAck";
	
	
	
	/**
	 * Attributes of the board sensor frame, each parsed with Double.parseDouble.
	 */
	static final String ATTR_BARYCENTRE_Y = "Y";
	static final String ATTR_BARYCENTRE_X = "X";
	static final String ATTR_BARYCENTRE_WEIGHT = "W";
	
	
	/**
	 * Attributes of the descriptor, connected, state, custom protocol and push acknowledgement
	 * frames.
	 */
	static final String ATTR_MACHINE_NAME = "MachineName";
	static final String ATTR_VERSION = "Version";
	static final String ATTR_APP_STATE_ID = "AppStateId";
	static final String ATTR_PROTOCOL_NAME = "ProtocolName";
	static final String ATTR_FILE_ID = "FileId";
	static final String ATTR_PART_SIZE_ID = "PartSizeMax";
	
	/**
	 * Score child attributes. All are parsed with Long.parseLong, so a decimal value such as
	 * "12.5" throws and the whole end frame is dropped.
	 */
	static final String ATTR_HIT = "NbHit";
	static final String ATTR_AVERAGE_STRENGHT = "AverageStrength";
	static final String ATTR_COORDINATION = "Coordination";
	static final String ATTR_PULSE = "Pulse";
	
	static final String ATTR_ACTION_ID = "ActionId";
	static final String ATTR_PROTOCOL_ID = "ProtocolId";
	static final String ATTR_INDICATION = "Indication";
	
	
	/**
	 * Target parameter attributes. TargetSize, StrengthRatio and NbTarget are parsed as long;
	 * Strength is parsed as double.
	 */
	static final String ATTR_TARGET_SIZE = "TargetSize";
	static final String ATTR_STRENGHT_RATIO = "StrengthRatio";
	static final String ATTR_STRENGTH = "Strength";
	static final String ATTR_NB_TARGET = "NbTarget";
	
	/**
	 * Movement target attributes. All are parsed as long, except DirectionId and DistributedDraw,
	 * which are compared as strings.
	 */
	static final String ATTR_CENTER_X = "XCenter";
	static final String ATTR_CENTER_Y = "YCenter";
	static final String ATTR_DIAMETER = "Diameter";
	static final String ATTR_VELOCITY = "Velocity";
	static final String ATTR_DIRECTION = "DirectionId";
	static final String ATTR_LENGTH = "Length";
	static final String ATTR_WIDTH = "Width";
	static final String ATTR_INCLINATION = "Inclination";
	static final String ATTR_THICKNESS = "Thickness";
	static final String ATTR_DISTRIBUTED_DRAW = "DistributedDraw";
	
	/**
	 * Two-point coordinates, used both by the draw frame and by the StaticTargetMovement child.
	 */
	static final String ATTR_TARGET_1_X = "Target1X";
	static final String ATTR_TARGET_1_Y = "Target1Y";
	static final String ATTR_TARGET_2_X = "Target2X";
	static final String ATTR_TARGET_2_Y = "Target2Y";
	

	
	/**
	 * Matched with an exact, case-sensitive compareTo, so "true" reads as false.
	 */
	static final String VALUE_TRUE = "True";
	static final String VALUE_FALSE = "False";
	
	/**
	 * DirectionId is compared only with VALUE_CW. Any other value, "Ccw" included, gives
	 * mbSensHoraire false.
	 */
	static final String VALUE_CCW = "Ccw";
	static final String VALUE_CW = "Cw";
	
	
	/**
	 * Leaves every field at its default, so the bus, stream and parser all stay null.
	 */
	public MachineClientThread()
	{
		
	}
	
	
	/**
	 * Registers on the bus without a socket. mInputBuffer stays null, so run throws its own
	 * IOException at once and posts Disconnect.
	 */
	public MachineClientThread(EventBus LocalBus)
	{
		super();
		mLocalBus = LocalBus;
		mLocalBus.register(this);
		
	}
	
	/**
	 * Registers on the bus, wraps the socket's input stream in a buffer, and builds the DOM parser
	 * used for every frame. A failing getInputStream is only printed, which leaves mInputBuffer
	 * null so run posts Disconnect right away. A parser setup failure is only logged, which leaves
	 * mBuilder null.
	 */
	public MachineClientThread(EventBus LocalBus, Socket clientSocket)
	{
		super();
		
		mLocalBus = LocalBus;
		mLocalBus.register(this);
		
		mClientSocket = clientSocket;
		
		try {
			mInputBuffer = new BufferedInputStream(mClientSocket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try
		{
       	 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       	 // Frames come from the network: refuse DTDs so no external entity can be pulled in
       	 try {
       		 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
       	 } catch (ParserConfigurationException e) {
       		 Log.w(TAG, "disallow-doctype-decl not supported", e);
       	 }
        // The builder is still created when the parser refuses the DTD feature; only a warning is
        // logged.
        mBuilder = factory.newDocumentBuilder();
        }
        catch (Exception e) {
        	Log.e("onCreate", "DocumentBuilderFactory", e);
        }
	}
	
	
	/**
	 * Frame delimiters. A frame starts at '<' and ends at '>' followed by NUL. STRING_FIN is
	 * searched as a two-character string, so a '>' without a following NUL never ends a frame.
	 */
	public static final String STRING_DEBUT = "<";
	public static final String STRING_EMPTY = "";
	public static final String STRING_FIN = ">\0";
	
	public static final char CHAR_FIN = 0x00;
	public static final char CHAR_DEBUT = '<';
	
	/**
	 * One parser is reused for every frame. It is reached only through GererTrame, which only
	 * run's read loop drives, so it is used from a single thread.
	 */
	private DocumentBuilder mBuilder;
	
	/**
	 * Text of a frame whose terminator has not arrived yet, starting at its '<'. It is empty when
	 * the last chunk ended on a frame boundary. ProcessXMLTrame joins it to the start of the next
	 * chunk.
	 */
	private String mStrCurrentXMLTrame = new String("");
	
	private BufferedInputStream mInputBuffer;
	
	private Socket mClientSocket;
	
	private EventBus mLocalBus;
	/**
	 * Running count of Test frames. Each Test frame increments it by one whatever its Value, and a
	 * Value other than count plus one is logged. Example: count 4 and Value "6" logs "6" and sets
	 * the count to 5, so a following Value "7" is logged as well.
	 */
	int mLastValue = 0;
	/**
	 * Parses one complete frame, without its NUL, and posts the events matching its root name;
	 * unlisted names post nothing and still return true. Any exception, such as a missing
	 * attribute where getNamedItem gives null or a number that does not parse, is caught and
	 * logged to logcat and LogFileMgr, and the method returns false. The bad frame is dropped and
	 * the read loop keeps going.
	 */
	private boolean GererTrame(String strTrame)
	{
		boolean bRetour;
		
         
		
		try {
			 // Parsing from a StringReader uses the characters already decoded by run as they are.
			 Document xmlDoc = mBuilder.parse(new InputSource(new StringReader(strTrame)));
			 Element root = xmlDoc.getDocumentElement();
			
			// compareTo == 0 is an exact, case-sensitive match. The chain is tried in order and
			// the first match wins; the root names are distinct, so the order does not change the
			// result.
			if (root.getNodeName().compareTo(KEY_LOGIN_IS_USER_ALLOWED) == 0)
			{
				//<Login_ConnectionRequested UserId="<alias>" Password="<code>">

				String strUserId = root.getAttributes().getNamedItem("UserId").getNodeValue();
				String strPassword = root.getAttributes().getNamedItem("Password").getNodeValue();
				
				mLocalBus.post(new EventMachineComUpdateMachineLogin(strUserId, strPassword));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROGRAM_OPENED) == 0)
			{
				// ProgramRefId must be an integer that fits a long; otherwise the frame fails and
				// no choice event is posted.
				long IDProgram = Long.parseLong(root.getAttributes().getNamedItem("ProgramRefId").getNodeValue());
				
				mLocalBus.post(new EventMachineComUpdateMachineProgramChoice(IDProgram));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROGRAM_CLOSED) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_SessionClosed));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROTOCOL_OPENED) == 0)
			{
				int IndexExercice = Integer.parseInt(root.getAttributes().getNamedItem("ProtocolIndex").getNodeValue());
				
				mLocalBus.post(new EventMachineComUpdateMachineExerciceOpened(0, IndexExercice));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROTOCOL_END) == 0)
			{
				gererSessionProtocolEnd(root);
			}
			else if (root.getNodeName().compareTo(KEY_LOGIN_UNLOGGED) == 0)
			{
				
			}
			else if (root.getNodeName().compareTo(KEY_CHECKUP_STEP_STARTED) == 0)
			{
				gererCheckUpStepStarted(root);
			}
			else if (root.getNodeName().compareTo(KEY_CUSTOM_PROTOCOL_PROTOCOLS) == 0)
			{
				gererCustomProtocols(root);
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROTOCOL_PLAYED) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_ExercicePlayed));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROTOCOL_PAUSED) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_ExercicePaused));
			}
			else if (root.getNodeName().compareTo(KEY_SESSION_PROTOCOL_STOPPED) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_ExerciceStopped));
				// Right after the stop event, a board reading of 0.0 for X, Y and weight is posted
				// to board sensor subscribers.
				mLocalBus.post(new EventMachineComUpdateMachineSensorBoard(0.0, 0.0, 0.0));
			}
			else if (root.getNodeName().compareTo(KEY_SENSOR_BOARD) == 0)
			{

				// Double.parseDouble accepts values like "12.5" or "-3". If X, Y or W is missing,
				// the whole frame fails and no board event is posted.
				double lfValueBarycentreX = Double.parseDouble( root.getAttributes().getNamedItem(ATTR_BARYCENTRE_X).getNodeValue() );
				double lfValueBarycentreY = Double.parseDouble( root.getAttributes().getNamedItem(ATTR_BARYCENTRE_Y).getNodeValue() );
				double lfWeight = Double.parseDouble( root.getAttributes().getNamedItem(ATTR_BARYCENTRE_WEIGHT).getNodeValue() );
				 

				mLocalBus.post(new EventMachineComUpdateMachineSensorBoard(lfValueBarycentreX, lfValueBarycentreY, lfWeight));
			}
			
			else if (root.getNodeName().compareTo(KEY_SENSOR_HANDLE) == 0)
			{

				
				// The L and R attribute names are declared further down in the class; a missing
				// one drops the frame.
				double lfValueH1 = Double.parseDouble( root.getAttributes().getNamedItem(ATTR_LEFT_HANDLE).getNodeValue() );
				double lfValueH2 = Double.parseDouble( root.getAttributes().getNamedItem(ATTR_RIGHT_HANDLE).getNodeValue() );
				
				mLocalBus.post(new EventMachineComUpdateMachineSensorHandle(lfValueH1, lfValueH2));
			}
			else if (root.getNodeName().compareTo(KEY_CHECKUP_STEP_ACTION_STARTED) == 0)
			{
				gererCheckUpStepActionStarted(root);
			}
			else if (root.getNodeName().compareTo(KEY_CHECKUP_STEP_STOPPED) == 0)
			{
				gererCheckUpStepStopped(root);
			}
			else if (root.getNodeName().compareTo(KEY_CHECKUP_STEP_INDICATION) == 0)
			{
				gererCheckUpStepIndication(root);
			}
			else if (root.getNodeName().compareTo(KEY_APP_PING) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_Ping));
			}
			else if (root.getNodeName().compareTo(KEY_APP_PONG) == 0)
			{
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_Pong));
			}
			else if (root.getNodeName().compareTo(KEY_HEARTRATE_DATA) == 0)
			{
				// Pulse is parsed as a long, so "72" works but "72.0" throws and no heart-rate
				// event is posted.
				long heartRate = Long.parseLong(root.getAttributes().getNamedItem(ATTR_PULSE).getNodeValue());
				 

				mLocalBus.post(new EventMachineComUpdateMachineSensorHeartRate(heartRate));
			}
			else if (root.getNodeName().compareTo(KEY_PROTOCOL_HANDLE_TARGETS_PARAM) == 0)
			{
			 
				
				gererProtocolHandleTargetsParam(root);
			}
			else if (root.getNodeName().compareTo(KEY_PROTOCOL_BOARD_BARYCENTER_TARGET_PARAM) == 0)
			{
					
				gererProtocolBoardBarycenterTargetParam(root);
			}
			
			else if (root.getNodeName().compareTo(KEY_PROTOCOL_STEP_INDICATION) == 0)
			{
					
				gererProtocolStepIndication(root);
			}
			
			else if (root.getNodeName().compareTo(KEY_PUSH_FILE_PROP_ACK) == 0)
			{
				// FileId is passed on as text; PartSizeMax must be an int.
				String strFileId = root.getAttributes().getNamedItem(ATTR_FILE_ID).getNodeValue();
				
				int partSizeMax = Integer.parseInt(root.getAttributes().getNamedItem(ATTR_PART_SIZE_ID).getNodeValue());
				
				 
				mLocalBus.post(new EventMachineComUpdatePushFilePropAck(strFileId, partSizeMax));
			}
			else if (root.getNodeName().compareTo(KEY_PROTOCOL_BOARD_BARYCENTER_TARGET_DRAW) == 0)
			{
			 
				// All four coordinates are parsed before anything is posted. If any of them is
				// missing, the partly filled event is discarded.
				EventMachineComUpdateBoardTargetDraw evt = new EventMachineComUpdateBoardTargetDraw();
				long Xvalue = Long.parseLong( root.getAttributes().getNamedItem(ATTR_TARGET_1_X).getNodeValue() );
				long Yvalue = Long.parseLong( root.getAttributes().getNamedItem(ATTR_TARGET_1_Y).getNodeValue() );
				evt.mTarget1.set(Xvalue, Yvalue);
				
				 
				 
				Xvalue = Long.parseLong( root.getAttributes().getNamedItem(ATTR_TARGET_2_X).getNodeValue() );
				Yvalue = Long.parseLong( root.getAttributes().getNamedItem(ATTR_TARGET_2_Y).getNodeValue() );
				evt.mTarget2.set(Xvalue, Yvalue);
				
			mLocalBus.post(evt);

			
			}
			
						
			else if (root.getNodeName().compareTo(KEY_APP_APP_STATE) == 0)
			{
				//<App_AppState AppStateId="Session_Work">

				 String strState = root.getAttributes().getNamedItem(ATTR_APP_STATE_ID).getNodeValue();
				 // The state id is mapped to an IHMStateType by gererAppState; an unknown id posts
				 // nothing.
				 gererAppState(strState);
			}
			
		 	else if (root.getNodeName().compareTo(KEY_APP_MACHINE_DESCRIPTOR) == 0)
			{
				//<App_MachineDescriptor MachineName="<Nom>"

				 String strMachineName = root.getAttributes().getNamedItem(ATTR_MACHINE_NAME).getNodeValue();
				 
				 mLocalBus.post(new EventMachineComUpdateMachineName(strMachineName));
			}
	 
		 	else if (root.getNodeName().compareTo(KEY_APP_CONNECTED) == 0)
			{
				 // The Version attribute is passed on unchanged in the connected event.
				 String strVersion = root.getAttributes().getNamedItem(ATTR_VERSION).getNodeValue();
				 
				 mLocalBus.post(new EventMachineComUpdateSysConnected(strVersion));
			}
			else if (root.getNodeName().compareTo("Test") == 0)
			{
				 String temp = root.getAttributes().getNamedItem("Value").getNodeValue();
				 // Value is read twice: as text for the posted event and as an int for the
				 // sequence check. A non-numeric Value throws here, so no Test event is posted.
				 int nValue = Integer.parseInt(root.getAttributes().getNamedItem("Value").getNodeValue());
				 
				 if(nValue != (mLastValue + 1))
				 {
					 Log.d("BBBBB", temp);
				 }
				 mLastValue++;
				 
				 mLocalBus.post(new EventMachineComUpdateTest(temp));
				 
			}
			else if (root.getNodeName().compareTo("DataCapteursBarycentre") == 0)
			{
				
			}
		 	
		 	// Reached for matched and unmatched root names alike, as long as nothing threw.
		 	bRetour = true;
		 }
         catch (SAXParseException err) {
         // Malformed XML is logged twice with the full frame text, and its message is written to
         // LogFileMgr.
         Log.d("BBBBB", strTrame);
         Log.e("AAAAAAAAA", strTrame, err);
         LogFileMgr.getInstance().logOut("SAXParseException", err.getMessage ());
         bRetour = false;
        
          }
          catch (Exception e) {
        	  Log.e("GererTrame", e.getMessage(), e);
        	  LogFileMgr.getInstance().logOut("Exception", e.getMessage ());
        	  bRetour = false;
          }
		 
		
		return bRetour;
	}
	
	private static final boolean LOG_OUT_TRAME = false;
	// Splits a received chunk into frames ending with STRING_FIN; an unfinished frame is kept for the next chunk
	private boolean ProcessXMLTrame(String strTrame)
	{
		boolean bRetour;
		// nStartIndex and nStopIndex index into the current chunk. Start is the next '<'; stop is
		// the '>' of the next '>'+NUL pair. Each frame handed on is the chunk from start through
		// stop, with the NUL dropped. Example with an empty carry: chunk '<A/>' NUL '<B x=' gives
		// start 0 and stop 3 and handles '<A/>'. It then finds the next '<' at 5 and carries '<B
		// x=', because no terminator follows.
		int nStartIndex = 0;
		
		int nStopIndex = 0;
		
		// The terminator search below only looks inside the chunk. Without this check, a '>' at
		// the end of the carry and a NUL at the start of the chunk would never be seen as one
		// terminator. Example: carry '<A/>', then chunk NUL '<B/>' NUL: '<A/>' is handled here,
		// and the search below starts at the '<' at index 1 and handles '<B/>'.
		if(mStrCurrentXMLTrame.endsWith(">") && strTrame.length() > 0 && strTrame.charAt(0) == CHAR_FIN)
		{
			// The previous chunk ended on the frame's '>' and this one starts with its NUL.
			GererTrame(mStrCurrentXMLTrame);
			mStrCurrentXMLTrame = STRING_EMPTY;
		}
		// A carried partial frame is completed by the first terminator in this chunk. If the chunk
		// has none, the whole chunk is added to the carry and the method returns to wait for more
		// data.
		if(mStrCurrentXMLTrame.compareTo(STRING_EMPTY) != 0)
		{
				nStopIndex = strTrame.indexOf(STRING_FIN);
			
				if(nStopIndex == -1)
				{
					mStrCurrentXMLTrame = mStrCurrentXMLTrame + strTrame;
					return true;
				}
				else
				{
					// Example: carry '<B x=' and chunk '"1"/>' NUL. The terminator is at index 4,
					// so '<B x="1"/>' is handled; no '<' follows, so the carry is cleared.
					GererTrame( mStrCurrentXMLTrame + strTrame.substring(nStartIndex, nStopIndex+1));
					// The next frame is searched from the terminator on, so any text between
					// frames is skipped.
					nStartIndex = strTrame.indexOf(STRING_DEBUT,  nStopIndex);
					
					if(nStartIndex != -1 )
					{
						mStrCurrentXMLTrame = strTrame.substring(nStartIndex);
					}
					else
					{
						mStrCurrentXMLTrame = STRING_EMPTY;
					}
				}
		}
		else
		{
			// With no carry, anything before the first '<', such as a stray NUL, is skipped.
			nStartIndex = strTrame.indexOf(STRING_DEBUT,  nStopIndex);
		}
		
	  
		// If the carry branch found no further '<', nStartIndex is -1. indexOf treats a negative
		// start as 0, but both uses below also require nStartIndex != -1, so nothing more happens.
		nStopIndex = strTrame.indexOf(STRING_FIN, nStartIndex);
		// A frame start with no end in this chunk becomes the carry for the next chunk.
		if(nStopIndex == -1 && nStartIndex != -1)
		{
			mStrCurrentXMLTrame = strTrame.substring(nStartIndex);
		}
		
		// Each pass handles one frame and then stores everything from the next '<' as the carry.
		// If the loop ends for lack of a terminator, the carry already holds the unfinished frame.
		while(nStopIndex != -1 &&  nStartIndex != -1)
		{
			GererTrame(strTrame.substring(nStartIndex, nStopIndex+1));
			nStartIndex = strTrame.indexOf(STRING_DEBUT,  nStopIndex);
			if(nStartIndex != -1 )
			{
				mStrCurrentXMLTrame = strTrame.substring(nStartIndex);
				nStopIndex = strTrame.indexOf(STRING_FIN,  nStartIndex);
			}
			else
			{
				mStrCurrentXMLTrame = STRING_EMPTY; 
			}
		}
		
		// Every path through the method returns true.
		bRetour = true;
		
		return bRetour;
	}
	
	 static final String ATTR_LEFT_HANDLE = "L";
	 static final String ATTR_RIGHT_HANDLE = "R";
	 
	/**
	 * Builds one exercise-end event from the optional score children and posts it. ProtocolIndex
	 * must still be present and an integer; otherwise the exception reaches GererTrame's catch and
	 * nothing is posted.
	 */
	public void gererSessionProtocolEnd(Element root)
	{
		 
		EventMachineComUpdateMachineExerciceEnd evt = new EventMachineComUpdateMachineExerciceEnd();
		 
		int  nbProtoclos = Integer.parseInt(root.getAttributes().getNamedItem("ProtocolIndex").getNodeValue());
		
		// getElementsByTagName searches all descendants, not only direct children. A score is
		// copied only when exactly one element of that name exists. A missing or repeated score
		// leaves the event field at the value EventMachineComUpdateMachineExerciceEnd starts with.
		NodeList nl = root.getElementsByTagName(KEY_LEVEL_SCORE);
		Element childElement;
		
		 if (nl.getLength() == 1) {
		        childElement = (Element) nl.item(0);
		        
		        evt.mLevel = Long.parseLong(childElement.getAttributes().getNamedItem("Level").getNodeValue());
		        
		    }
		 
		 nl = root.getElementsByTagName(KEY_LEFT_HANDLE_SCORE);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
				 
			    // Once a LeftHandleScore child is present, all three of its attributes are needed;
			    // one missing attribute drops the whole end frame.
			    evt.mLeftHandleAverageStrength = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_AVERAGE_STRENGHT).getNodeValue());
			    evt.mLeftHandleCoordination = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_COORDINATION).getNodeValue());
			    evt.mLeftHandleNbHit = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_HIT).getNodeValue());
			 
		 }
		 
		 nl = root.getElementsByTagName(KEY_RIGHT_HANDLE_SCORE);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
				
			    evt.mRightHandleAverageStrength = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_AVERAGE_STRENGHT).getNodeValue());
			    evt.mRightHandleCoordination = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_COORDINATION).getNodeValue());
			    evt.mRightHandleNbHit = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_HIT).getNodeValue());
			 
		 }
		 
		 nl = root.getElementsByTagName(KEY_BOARD_SCORE);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
				
			    // The board score reads only Coordination and NbHit; it has no AverageStrength.
			    evt.mBoardCoordination = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_COORDINATION).getNodeValue());
			    evt.mBoardNbHit = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_HIT).getNodeValue());
			 
		 }
		 
		 nl = root.getElementsByTagName(KEY_HR_SCORE);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
				
			    evt.mHeartRatePulse = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_PULSE).getNodeValue());
			 
		 }
		mLocalBus.post(evt);
	}
	
	/**
	 * Maps an AppStateId string to one IHMStateType and posts a state event. The comparison is
	 * exact and case-sensitive, and an unknown id posts nothing.
	 */
	public void gererAppState(String strState)
	{
		if(strState.compareTo("No") == 0)
		{
			 mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_No));
		}
		else if(strState.compareTo("Login_WaitDisplayScreen") == 0)
		{
			 mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Login_WaitDisplayScreen));
		}
		else if(strState.compareTo("Login_Displaying") == 0)
		{
			 mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Login_Displaying));
		}
		else if(strState.compareTo("Session_UserMenu") == 0)
		{
			mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Session_UserMenu));
		}
		else if(strState.compareTo("Session_Work") == 0)
		{
			 mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Session_Work));
		}
		else if(strState.compareTo("Checkup_Work") == 0)
		{
			mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Checkup_Work));
		}
		else if(strState.compareTo("Session_GuestMenu") == 0)
		{
			mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Session_GuestMenu));
		}
		else if(strState.compareTo("Administration") == 0)
		{
			mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_Administration));
		}
		else if(strState.compareTo("UploadCustomProtocol") == 0)
		{
			// The id "UploadCustomProtocol" maps to IHMStateType_DownloadProtocol.
			mLocalBus.post(new EventMachineComUpdateMachineState(EventMachineComUpdateMachineState.IHMStateType.IHMStateType_DownloadProtocol));
		}
	}
	
	/**
	 * Maps a ProtocolId to its preparation event; an unlisted id posts nothing. The match is
	 * exact, so sub-ids such as "Man.Checkup.UnipodalTest.Left" do not match here.
	 */
	public void gererCheckUpStepStarted(Element root)
	{
		
		String strProtocol = root.getAttributes().getNamedItem(ATTR_PROTOCOL_ID).getNodeValue();
		

		if(strProtocol.compareTo("Man.Checkup.StabilityTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergPreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.UnipodalTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalPreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.WalkTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanMarchePreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.StabilityLimitTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesPreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobilitePreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.StrengthTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForcePreparation));
		}
		else if(strProtocol.compareTo("Man.Checkup.CoordinationTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationPreparation));
		}
	}
	
	/**
	 * Uses the same ids as gererCheckUpStepStarted but posts the score events; an unlisted id
	 * posts nothing.
	 */
	public void gererCheckUpStepStopped(Element root)
	{
		String strProtocol = root.getAttributes().getNamedItem(ATTR_PROTOCOL_ID).getNodeValue();
	
		if(strProtocol.compareTo("Man.Checkup.StabilityTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.UnipodalTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.WalkTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanMarcheScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.StabilityLimitTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobiliteScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.StrengthTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForceScore));
		}
		else if(strProtocol.compareTo("Man.Checkup.CoordinationTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationScore));
		}
	}
	
	/**
	 * Both ProtocolId and ActionId must be present, even for the StabilityTest branch, which does
	 * not look at the action. A frame matching no branch posts nothing.
	 */
	public void gererCheckUpStepIndication(Element root)
	{
		
		String strProtocol = root.getAttributes().getNamedItem(ATTR_PROTOCOL_ID).getNodeValue();
		String strAction = root.getAttributes().getNamedItem(ATTR_ACTION_ID).getNodeValue();
		
		// The StabilityTest id matches whatever ActionId it has, and posts
		// BilanLimitesStabilitesScore.
		if(strProtocol.compareTo("Man.Checkup.StabilityTest") == 0)
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesScore));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Left") == 0) && (strAction.compareTo("LegDown") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanMarcheLegDown));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Right") == 0)  && (strAction.compareTo("LegDown") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanMarcheLegDown));
		}
		else if((strProtocol.compareTo("Man.Checkup.StabilityLimitTest") == 0)  && (strAction.compareTo("Cursor") == 0))
		{
			// Parameter must be an int, so a value like "12.5" drops the frame.
			int nValue = Integer.parseInt(root.getAttributes().getNamedItem("Parameter").getNodeValue());
			
			mLocalBus.post(new EventMachineComUpdateBilanLimiteStabiliteCursor(nValue));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)  && (strAction.compareTo("PainBoard") == 0))
		{
			int nValue = Integer.parseInt(root.getAttributes().getNamedItem("Parameter").getNodeValue());
			
			mLocalBus.post(new EventMachineComUpdateBilanrestrictionMobilitePainBoard(nValue));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)  && (strAction.compareTo("PainMinBoard") == 0))
		{
			int nValue = Integer.parseInt(root.getAttributes().getNamedItem("Parameter").getNodeValue());
			
			mLocalBus.post(new EventMachineComUpdateBilanrestrictionMobilitePainBoard(nValue));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)  && (strAction.compareTo("PainMaxBoard") == 0))
		{
			int nValue = Integer.parseInt(root.getAttributes().getNamedItem("Parameter").getNodeValue());
			
			mLocalBus.post(new EventMachineComUpdateBilanrestrictionMobilitePainBoard(nValue));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0)  && (strAction.compareTo("BoardOrigin") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobiliteBoardOrigin));
		}
		else if((strProtocol.compareTo("Man.Checkup.StrengthTest") == 0)  && (strAction.compareTo("Score") == 0))
		{
			// Parameter is split on commas: "12.5,8" gives 12.5 on the left and 8.0 on the right.
			// A missing token leaves its side at 0.0. Double.parseDouble itself accepts spaces
			// around a token.
			double lfValueGauche = 0.0;
			double lfValueDroite = 0.0;
			
			StringTokenizer strTok = new StringTokenizer(root.getAttributes().getNamedItem("Parameter").getNodeValue(), ",");
			if(strTok.hasMoreTokens())
			{
				lfValueGauche = Double.parseDouble(strTok.nextToken());
			}
			
			
			if(strTok.hasMoreTokens())
			{
				lfValueDroite = Double.parseDouble(strTok.nextToken());
			}
			
			mLocalBus.post(new EventMachineComUpdateBilanTestForceScoreIntermediaire(lfValueGauche, lfValueDroite));
		}
		else if((strProtocol.compareTo("Man.Checkup.CoordinationTest") == 0)  && (strAction.compareTo("Score") == 0))
		{	
			int nNiveau = 0;
			int nTemps = 0;
			
			// Integer.parseInt rejects surrounding spaces, so each token is trimmed: "3, 45" gives
			// nNiveau 3 and nTemps 45. A token such as "3.5" throws and drops the frame.
			StringTokenizer strTok = new StringTokenizer(root.getAttributes().getNamedItem("Parameter").getNodeValue(), ",");
			if(strTok.hasMoreTokens())
			{
				nNiveau = Integer.parseInt(strTok.nextToken().trim());
			}
			
			
			if(strTok.hasMoreTokens())
			{
				nTemps = Integer.parseInt(strTok.nextToken().trim());
			}
			
			mLocalBus.post(new EventMachineComUpdateBilanTestCoordinationScoreIntermediaire(nNiveau, nTemps));
		}
	}
	
	/**
	 * Maps ProtocolId and ActionId pairs to step events. The first three tests are separate ifs,
	 * and the else-if chain starts at the fourth. No pair satisfies more than one test, so a frame
	 * posts at most one event, and an unlisted pair posts none.
	 */
	public void gererCheckUpStepActionStarted(Element root)
	{
		
		
		String strProtocol = root.getAttributes().getNamedItem(ATTR_PROTOCOL_ID).getNodeValue();
		String strAction = root.getAttributes().getNamedItem(ATTR_ACTION_ID).getNodeValue();
		
		// The eye variants use the ".OpenedEyes" and ".ClosedEyes" sub-ids, while "End" is checked
		// on the bare StabilityTest id.
		if((strProtocol.compareTo("Man.Checkup.StabilityTest.OpenedEyes") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergConsignes1));
		}
		if((strProtocol.compareTo("Man.Checkup.StabilityTest.OpenedEyes") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergAcquisition1));
		}
		if((strProtocol.compareTo("Man.Checkup.StabilityTest.ClosedEyes") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergConsignes2));
		}
		if((strProtocol.compareTo("Man.Checkup.StabilityTest.ClosedEyes") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergAcquisition2));
		}
		else if((strProtocol.compareTo("Man.Checkup.StabilityTest") == 0) && (strAction.compareTo("End") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRombergScore));
		}
		else if((strProtocol.compareTo("Man.Checkup.StabilityLimitTest") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesConsignes));
		}
		else if((strProtocol.compareTo("Man.Checkup.StabilityLimitTest") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanLimitesStabilitesAcquisition));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Left") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			// Left and Right, with either Instruction or Acquisition, all map to the one
			// BilanUnipodalAction event.
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Left") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Right") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.UnipodalTest.Right") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanUnipodalAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.WalkTest") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanMarcheAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobiliteConsignes));
		}
		else if((strProtocol.compareTo("Man.Checkup.MobilityLimitTest") == 0) && (strAction.compareTo("AcquisitionPain") == 0))
		{
			// The mobility acquisition step is matched on the action "AcquisitionPain", not
			// "Acquisition".
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanRestrictionMobiliteAcquisition));
		}
		else if((strProtocol.compareTo("Man.Checkup.StrengthTest") == 0) && (strAction.compareTo("Instruction") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForceAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.StrengthTest") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestForceAction));
		}
		else if((strProtocol.compareTo("Man.Checkup.CoordinationTest") == 0) && (strAction.compareTo("Acquisition") == 0))
		{
			mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BilanTestCoordinationAction));
		}
	}
	
	/**
	 * Always posts one event. Each of the three children is read only when exactly one element of
	 * that name exists; otherwise the matching event fields keep their initial values.
	 */
	public void gererProtocolHandleTargetsParam(Element root)
	{
		EventMachineComUpdateHandleTargetsParam evt = new EventMachineComUpdateHandleTargetsParam();
		
		NodeList nl = root.getElementsByTagName(KEY_HANDLE_TARGETS);
		Element childElement;
		
		 if (nl.getLength() == 1) {
		        childElement = (Element) nl.item(0);
		        
		        evt.mTargetSize = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_TARGET_SIZE).getNodeValue());
		        evt.mStrengthRatio = Long.parseLong(childElement.getAttributes().getNamedItem(ATTR_STRENGHT_RATIO).getNodeValue());
		 }
		 
		 nl = root.getElementsByTagName(KEY_LEFT);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
			    
			    evt.mlfLeftStrength = Double.parseDouble( childElement.getAttributes().getNamedItem(ATTR_STRENGTH).getNodeValue() );
			 
		 }
		 
		 nl = root.getElementsByTagName(KEY_RIGHT);
			
		 if (nl.getLength() == 1) {
			    childElement = (Element) nl.item(0);
			    
			    evt.mlfRightStrength = Double.parseDouble( childElement.getAttributes().getNamedItem(ATTR_STRENGTH).getNodeValue() );
			 
		 }
		 
		mLocalBus.post(evt);
	}
	
	/**
	 * Reads TargetSize and NbTarget once, then builds one event for each movement kind present:
	 * static, circular, elliptical and random. Each is posted only when TargetSize is above zero.
	 * A frame with several kinds posts several events, in that order.
	 */
	public void gererProtocolBoardBarycenterTargetParam(Element root)
	{
		// A missing or repeated BoardBarycenterTarget child leaves TargetSize at 0, so no movement
		// event is posted. The movement attributes are still parsed, though, and a missing one
		// still fails the frame.
		long TargetSize = 0;
		long NbTargets = 0;
		
		 NodeList nl = root.getElementsByTagName(KEY_BOARD_BARYCENTER_TARGET);
			Element childElement;
			
			 if (nl.getLength() == 1) {
			        childElement = (Element) nl.item(0);
			        
			        TargetSize = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_TARGET_SIZE).getNodeValue() );
			        NbTargets = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_NB_TARGET).getNodeValue() );
			        
			       
			  }
			 
			 nl = root.getElementsByTagName(KEY_STATIC_TARGET);
		
			 
							
			 if (nl.getLength() == 1) {
				    childElement = (Element) nl.item(0);
				    
				    EventMachineComUpdateBoardStaticTarget evt = new EventMachineComUpdateBoardStaticTarget();
				    evt.mTargetSize = TargetSize;
				    evt.mNBTarget = NbTargets;
				    
				    // The static target is defined by the Target1 and Target2 points rather than
				    // by a centre.
				    long X = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_TARGET_1_X).getNodeValue() );
					long Y = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_TARGET_1_Y).getNodeValue() );
					
					evt.mCenter1.set(X, Y);
					
					 
					X = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_TARGET_2_X).getNodeValue() );
					Y = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_TARGET_2_Y).getNodeValue() );
					
					evt.mCenter2.set(X, Y);
					
					if(TargetSize > 0)
					{
						mLocalBus.post(evt);
					}
				    
				 
			}
			 
			 nl = root.getElementsByTagName(KEY_CIRCULAR_TARGET);
				
			 
			 
			 if (nl.getLength() == 1) {
				    childElement = (Element) nl.item(0);
				    
				    
				    
				    EventMachineComUpdateBoardCircularTarget evt = new EventMachineComUpdateBoardCircularTarget();
				    evt.mTargetSize = TargetSize;
				    evt.mNBTarget = NbTargets;
				    
				    
				    
				    long X = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_X).getNodeValue() );
					long Y = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_Y).getNodeValue() );
					
					evt.mCenter.set(X, Y);
					
					evt.mDiameter = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_DIAMETER).getNodeValue() );
					evt.mVelocity = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_VELOCITY).getNodeValue() );
					// DirectionId "Cw" gives true; "Ccw" or any other text gives false.
					evt.mbSensHoraire = (childElement.getAttributes().getNamedItem(ATTR_DIRECTION).getNodeValue().compareTo(VALUE_CW)  == 0);
					if(TargetSize > 0)
					{
						mLocalBus.post(evt);
					}

			}
			 
			 nl = root.getElementsByTagName(KEY_ELLIPTICAL_TARGET);
				
			 
			 
			 if (nl.getLength() == 1) {
				    childElement = (Element) nl.item(0);
				    
				    EventMachineComUpdateBoardEllipticalTarget evt = new EventMachineComUpdateBoardEllipticalTarget();
				    evt.mTargetSize = TargetSize;
				    evt.mNBTarget = NbTargets;
				    
				    long X = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_X).getNodeValue() );
					long Y = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_Y).getNodeValue() );
					
					evt.mCenter.set(X, Y);
					
					evt.mLength = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_LENGTH).getNodeValue() );
					evt.mWidth = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_WIDTH).getNodeValue() );
					evt.mVelocity = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_VELOCITY).getNodeValue() );
					
					evt.mInclination = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_INCLINATION).getNodeValue() );
					evt.mbSensHoraire = (childElement.getAttributes().getNamedItem(ATTR_DIRECTION).getNodeValue().compareTo(VALUE_CW)  == 0);
					if(TargetSize > 0)
					{
						mLocalBus.post(evt);
					}

			}
			 
			 nl = root.getElementsByTagName(KEY_RANDOM_TARGET);
				
			 
			 
			 if (nl.getLength() == 1) {
				    childElement = (Element) nl.item(0);
				    
				    EventMachineComUpdateBoardRandomTarget evt = new EventMachineComUpdateBoardRandomTarget();
				    
				    evt.mTargetSize = TargetSize;
				    evt.mNBTarget = NbTargets;
				    
					long X = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_X).getNodeValue() );
					long Y = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_CENTER_Y).getNodeValue() );
					
					evt.mCenter.set(X, Y);
					
					evt.mLength = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_LENGTH).getNodeValue() );
					evt.mWidth = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_WIDTH).getNodeValue() );
					
					evt.mInclination = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_INCLINATION).getNodeValue() );
					evt.mThickness = Long.parseLong( childElement.getAttributes().getNamedItem(ATTR_THICKNESS).getNodeValue() );
					
					// DistributedDraw "True" gives true; "true" or "False" gives false.
					evt.mbDistributedDraw = (childElement.getAttributes().getNamedItem(ATTR_DISTRIBUTED_DRAW).getNodeValue().compareTo(VALUE_TRUE)  == 0);
					if(TargetSize > 0)
					{
						mLocalBus.post(evt);
					}
				    
				 
			}
	}
	 

	/**
	 * Maps the Indication text to a stepType and always posts one event. Unknown text, including
	 * lowercase variants, is posted as stepType_NULL rather than dropped. Texts ending in "Ended"
	 * map to the Stopped constants.
	 */
	public void gererProtocolStepIndication(Element root)
	{
		 
		EventMachineComUpdateStepIndication evt = new EventMachineComUpdateStepIndication();
		
		// A missing Indication attribute throws before the post, so no step event is sent.
		String strValue = root.getAttributes().getNamedItem(ATTR_INDICATION).getNodeValue();
		
		if(strValue.compareTo("ActionStarted") == 0)
		{
			evt.mStepType = stepType.stepType_ActionStarted;
		}
		else if(strValue.compareTo("ActionEnded") == 0)
		{
			evt.mStepType = stepType.stepType_ActionStopped;
		}
		else if(strValue.compareTo("BreakStarted") == 0)
		{
			evt.mStepType = stepType.stepType_BreakStarted;
		}
		else if(strValue.compareTo("BreakEnded") == 0)
		{
			evt.mStepType = stepType.stepType_BreakStopped;
		}
		else if(strValue.compareTo("WaitStarted") == 0)
		{
			evt.mStepType = stepType.stepType_WaitStarted;
		}
		else if(strValue.compareTo("WaitEnded") == 0)
		{
			evt.mStepType = stepType.stepType_WaitStopped;
		}
		else if(strValue.compareTo("StrengthTestStarted") == 0)
		{
			evt.mStepType = stepType.stepType_StrengthTestStarted;
		}
		else if(strValue.compareTo("StrengthTestActionStarted") == 0)
		{
			evt.mStepType = stepType.stepType_StrengthTestActionStarted;
		}
		else if(strValue.compareTo("StrengthTestActionEnded") == 0)
		{
			evt.mStepType = stepType.stepType_StrengthTestActionStopped;
		}
		else if(strValue.compareTo("StrengthTestEnded") == 0)
		{
			evt.mStepType = stepType.stepType_StrengthTestStopped;
		}
		else if(strValue.compareTo("StepStarted") == 0)
		{
			evt.mStepType = stepType.stepType_StepStarted;
		}
		else if(strValue.compareTo("StepEnded") == 0)
		{
			evt.mStepType = stepType.stepType_StepStopped;
		}
		else
		{
			evt.mStepType = stepType.stepType_NULL;
		}
		  
		mLocalBus.post(evt);
	}
	 
	
	/**
	 * Collects every CustomProtocolDefinition under the root, each with its ProtocolName and its
	 * element written back out as text, and posts them together in one list event, which may be
	 * empty. A transformer failure is printed, and no list is posted. A definition without
	 * ProtocolName throws out of this method to GererTrame's catch.
	 */
	public void gererCustomProtocols( Element root)
	{
		
		
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			// newTransformer with no stylesheet copies its input unchanged, so each definition is
			// written out with its attributes and children, without an XML declaration.
			Transformer transformer = transFactory.newTransformer();
			
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			
			ArrayList<DownloadCustomProtocolInfos> listProtocol = new ArrayList<DownloadCustomProtocolInfos>();
			
			NodeList nl = root.getElementsByTagName(KEY_CUSTOM_PROTOCOL_DEFINITION);
	
			
			
			// The search covers all descendants, so a definition nested inside another definition
			// is also listed on its own.
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element childElement = (Element) nl.item(i);
				
				
				DownloadCustomProtocolInfos protocol = new DownloadCustomProtocolInfos();
				
				protocol.mStrName =childElement.getAttributes().getNamedItem(ATTR_PROTOCOL_NAME).getNodeValue();
				
				// A fresh writer for each definition keeps the texts from running together.
				StringWriter buffer = new StringWriter();
				transformer.transform(new DOMSource(childElement), new StreamResult(buffer));
				protocol.mStrXMLTrame = buffer.toString();
				
				listProtocol.add(protocol);
			}
			
			mLocalBus.post(new EventMachineComUpdateListDownloadCustomProtocol(listProtocol));
		} 
		catch (TransformerConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (TransformerException e)
		{
			e.printStackTrace();
		}
		
	}
		 
		 
		/**
		 * Reads the socket until end of stream and decodes the bytes as UTF-8, carrying split
		 * characters over to the next read. Each decoded chunk goes to ProcessXMLTrame. End of
		 * stream and an IOException both end the loop with a Disconnect event.
		 */
		@Override
		public void run()
		{
			try
		      {
				// A missing stream, from a failed getInputStream or a constructor without a
				// socket, takes the IOException path, so Disconnect is still posted.
				if (mInputBuffer == null)
				{
					throw new IOException("No input stream");
				}
				byte[] buffer = new byte[4096];
				int readBytes; 
				// byteBuffer wraps buffer, so read writes into the same array that the decoder
				// reads from. Its position marks where the bytes left over from the last decode
				// end.
				ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
				// With REPLACE, every decoded character or surrogate pair comes from at least as
				// many bytes, so 4096 bytes never decode to more than 4096 chars and one decode
				// call always fits.
				CharBuffer charBuffer = CharBuffer.allocate(4096);
				// REPLACE turns invalid bytes into U+FFFD instead of throwing, so one bad byte
				// does not end the connection.
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
						.onMalformedInput(CodingErrorAction.REPLACE)
						.onUnmappableCharacter(CodingErrorAction.REPLACE);
				
				while(true)
				{
					// Reads after any leftover bytes, into the room remaining, which is 4096 minus
					// the leftover count; the call blocks until data arrives.
					readBytes = mInputBuffer.read(buffer, byteBuffer.position(), byteBuffer.remaining());
					// -1 means the peer closed the stream; the loop ends and Disconnect is posted.
					if (readBytes == -1)
					{
						break;
					}
					
					
					byteBuffer.position(byteBuffer.position() + readBytes);
					// After moving past the new bytes, flip exposes everything from index 0 up to
					// the last byte read for decoding.
					byteBuffer.flip();
					// endOfInput false leaves a multi-byte character cut at the chunk end in
					// byteBuffer instead of replacing it. Example: if 2 of a 3-byte character's
					// bytes have arrived, decode stops before them. compact then moves them to
					// index 0 and sets the position to 2, and the next read fills from index 2.
					decoder.decode(byteBuffer, charBuffer, false);
					byteBuffer.compact();
					charBuffer.flip();
					String strTrame = charBuffer.toString();
					// Clearing after taking the text leaves the whole char buffer free for the
					// next decode.
					charBuffer.clear();
					ProcessXMLTrame(strTrame);
					
					
				}
				
				// Posted once the loop ends on a normal end of stream.
				mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_Disconnect));
		      	
		      }
		      catch (IOException ex)
		      {
		    	  // The same Disconnect event is posted on a read error, so subscribers see one
		    	  // event type for both endings.
		    	  mLocalBus.post(new EventMachineComUpdate(EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_Disconnect));
		    	  ex.printStackTrace();
		      }
		}


		/**
		 * Subscriber method that EventBus finds by its onEvent name when a constructor registers
		 * this object. Its body is empty, so request-type events posted on the bus reach it and
		 * are ignored.
		 */
		public void onEvent(EventMachineComRequest.EventMachineComRequestType evt)
		{
			
		}
}
