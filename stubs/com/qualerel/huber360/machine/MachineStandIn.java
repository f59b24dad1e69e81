// A plain stand-in for the rehabilitation machine, a device, written for this project. It is not
// the machine's software: it is a small TCP client of the tablet's server socket
// (srv/LPGSoftMgrSrv, port 52000) that speaks the protocol as srv/MachineClientThread reads it and
// srv/MachineClientSender writes it: one XML element per frame, UTF-8, ended by a NUL byte.
package com.qualerel.huber360.machine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The machine's side of the link. Host and port come from the constructor, or from the system
 * properties machine.host and machine.port (default localhost:52000).
 * <p>
 * Every frame the tablet sends is recorded (received). The stand-in answers App_Ping and
 * acknowledges the tablet's requests as the machine does: it reports its screen (App_AppState)
 * when asked or when a request changes it, echoes the opened programme and protocol, play, pause
 * and stop, acks each pushed file, returns the custom protocols it was given and echoes the
 * checkup steps. Everything a user at the machine causes (a login, sensor readings, the end of a
 * protocol...) is sent by the caller, with send() or the helpers below.
 */
public class MachineStandIn implements Closeable
{
	public static final String PROPERTY_HOST = "machine.host";
	public static final String PROPERTY_PORT = "machine.port";

	private final String mHost;
	private final int mPort;
	private Socket mSocket;
	private OutputStream mOutput;
	private final List<String> mReceived = new ArrayList<String>();
	private final Set<String> mSilent = new HashSet<String>();
	private volatile String mAppState = "Login_WaitDisplayScreen";
	private volatile String mCustomProtocols = "";

	public MachineStandIn()
	{
		this(System.getProperty(PROPERTY_HOST, "localhost"), Integer.getInteger(PROPERTY_PORT, 52000));
	}

	public MachineStandIn(String host, int port)
	{
		mHost = host;
		mPort = port;
	}

	/** Connects, trying again until timeoutMs while the tablet is not listening yet, and starts reading. */
	public void connect(long timeoutMs) throws IOException, InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (mSocket == null)
		{
			try
			{
				mSocket = new Socket(mHost, mPort);
			}
			catch (ConnectException e)
			{
				if (System.currentTimeMillis() > end)
				{
					throw e;
				}
				Thread.sleep(100);
			}
		}
		mOutput = mSocket.getOutputStream();
		final InputStream input = new BufferedInputStream(mSocket.getInputStream());
		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				read(input);
			}
		}, "MachineStandIn");
		reader.setDaemon(true);
		reader.start();
	}

	/** What the machine says once connected: its name and its version. */
	public void announce(String machineName, String version)
	{
		send(frame("App_MachineDescriptor", "MachineName", machineName));
		send(frame("App_Connected", "Version", version));
	}

	/** The machine shows another screen (AppStateId, e.g. Session_GuestMenu) and reports it. */
	public void setAppState(String appStateId)
	{
		mAppState = appStateId;
		send(frame("App_AppState", "AppStateId", appStateId));
	}

	/** A user logs in at the machine. */
	public void login(String userId, String password)
	{
		send(frame("Login_ConnectionRequested", "UserId", userId, "Password", password));
	}

	/** One reading of the two handles' strengths. */
	public void handle(double left, double right)
	{
		send(frame("Machine_Sensor_HandleStrength", "L", String.valueOf(left), "R", String.valueOf(right)));
	}

	/** One reading of the board: barycentre and weight. */
	public void board(double x, double y, double weight)
	{
		send(frame("Machine_Sensor_BoardBarycenter", "X", String.valueOf(x), "Y", String.valueOf(y), "W", String.valueOf(weight)));
	}

	/** The CustomProtocolDefinition elements the machine returns to CustomProtocol_GetProtocols. */
	public void setCustomProtocols(String... definitions)
	{
		StringBuilder sb = new StringBuilder();
		for (String definition : definitions)
		{
			sb.append(definition);
		}
		mCustomProtocols = sb.toString();
	}

	/** Stops (false) or resumes (true) the stand-in's own answer to a request, e.g. App_Ping. */
	public void setAnswering(String requestName, boolean answer)
	{
		synchronized (mSilent)
		{
			if (answer)
			{
				mSilent.remove(requestName);
			}
			else
			{
				mSilent.add(requestName);
			}
		}
	}

	/** Sends one frame, e.g. frame("Program_ProgramClosed") or a whole element with children. */
	public synchronized void send(String frame)
	{
		try
		{
			byte[] buf = (frame + "\0").getBytes("UTF-8");
			mOutput.write(buf, 0, buf.length);
			mOutput.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** Every frame received from the tablet, in order. */
	public List<String> received()
	{
		synchronized (mReceived)
		{
			return new ArrayList<String>(mReceived);
		}
	}

	/** The frames received whose element is named name. */
	public List<String> received(String name)
	{
		List<String> frames = new ArrayList<String>();
		for (String frame : received())
		{
			if (name(frame).equals(name))
			{
				frames.add(frame);
			}
		}
		return frames;
	}

	public void close() throws IOException
	{
		if (mSocket != null)
		{
			mSocket.close();
		}
	}

	/** An empty element: frame("App_AppState", "AppStateId", "Login_Displaying"). */
	public static String frame(String name, String... attributes)
	{
		StringBuilder sb = new StringBuilder("<").append(name);
		for (int i = 0; i + 1 < attributes.length; i += 2)
		{
			String value = attributes[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			sb.append(' ').append(attributes[i]).append("=\"").append(value).append('"');
		}
		return sb.append("/>").toString();
	}

	/** An attribute of a frame's element, or null. */
	public static String attribute(String frame, String name)
	{
		Element root = parse(frame);
		return root.hasAttribute(name) ? root.getAttribute(name) : null;
	}

	static String name(String frame)
	{
		int end = 1;
		while (end < frame.length() && " />\t\r\n".indexOf(frame.charAt(end)) < 0)
		{
			end++;
		}
		return frame.substring(1, end);
	}

	private static Element parse(String frame)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(frame))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(frame, e);
		}
	}

	private void read(InputStream input)
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		try
		{
			int c;
			while ((c = input.read()) != -1)
			{
				if (c != 0)
				{
					frame.write(c);
					continue;
				}
				String text = frame.toString("UTF-8").trim();
				frame.reset();
				synchronized (mReceived)
				{
					mReceived.add(text);
				}
				answer(text);
			}
		}
		catch (IOException e)
		{
			// the link is closed
		}
	}

	/** The machine's own acknowledgement of a request of the tablet. */
	private void answer(String frame)
	{
		String name = name(frame);
		synchronized (mSilent)
		{
			if (mSilent.contains(name))
			{
				return;
			}
		}
		switch (name)
		{
		case "App_Ping":
			send(frame("App_Pong"));
			break;
		case "App_GetAppState":
			send(frame("App_AppState", "AppStateId", mAppState));
			break;
		case "Login_DisplayScreen":
			setAppState("Login_Displaying");
			break;
		case "App_DisplayAppScreen":
			String screen = attribute(frame, "AppScreenId");
			setAppState(screen.equals("Login") ? "Login_WaitDisplayScreen" : screen);
			break;
		case "Login_Connect":
			setAppState("Session_UserMenu");
			break;
		case "Login_Disconnect":
			setAppState("Login_WaitDisplayScreen");
			break;
		case "Program_OpenProgram":
			send(frame("Program_ProgramOpened", "ProgramRefId", attribute(frame, "ProgramRefId")));
			setAppState("Session_Work");
			break;
		case "Program_OpenProtocol":
			send(frame("Program_ProtocolOpened", "ProtocolIndex", attribute(frame, "ProtocolIndex")));
			break;
		case "Program_PlayProtocol":
			send(frame("Program_ProtocolPlayed"));
			break;
		case "Program_PauseProtocol":
			send(frame("Program_ProtocolPaused"));
			break;
		case "Program_StopProtocol":
			send(frame("Program_ProtocolStopped"));
			break;
		case "Os_PushFileProp":
			send(frame("Os_PushFilePropAck", "FileId", attribute(frame, "FileId"), "PartSizeMax", "4096"));
			break;
		case "CustomProtocol_GetProtocols":
			send("<CustomProtocol_Protocols>" + mCustomProtocols + "</CustomProtocol_Protocols>");
			break;
		case "Checkup_Start":
			setAppState("Checkup_Work");
			break;
		case "Checkup_StartStep":
			send(frame("Checkup_StepStarted", "ProtocolId", attribute(frame, "ProtocolId")));
			break;
		case "Checkup_StartStepAction":
			send(frame("Checkup_StepActionStarted", "ProtocolId", attribute(frame, "ProtocolId"), "ActionId", attribute(frame, "ActionId")));
			break;
		case "Checkup_StopStep":
			send(frame("Checkup_StepStopped", "ProtocolId", attribute(frame, "ProtocolId")));
			break;
		default:
			break;
		}
	}
}
