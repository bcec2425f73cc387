/*
 * Gates use of a library agent on a per-machine key and supplies the hidden presentation and link
 * plumbing shared by its subclasses. At startup, f_getRequestKey runs an OS command to read a
 * hardware serial (Windows, macOS) or a network hardware address (Linux/Unix), hex-encodes it and
 * caches the result in v_RequestKey. f_TestObjectForMisuse checks only when running in the IDE for
 * a MODEL product. The licence prefix must be in the approved list and the cached key must be in
 * the developer list, with one extra key accepted until a fixed cutoff measured against network
 * time. doCreate fills the three allowlists and builds the hidden shapes, group, level and
 * presentation in a fixed order.
 */
package brilevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class GRL_Object extends Agent
{
	/**
	 * Cached machine key, read by isGRLDeveloper and f_IsUserExempt. It is written only by
	 * f_getRequestKey and onStartup, and in the cloud f_getRequestKey hands it back unchanged, so
	 * nothing in this class derives it there.
	 */
	private String v_RequestKey;
	
	/**
	 * Position and size constants exposed to subclasses; the 1920 by 1080 size matches the origin
	 * view area declared further down.
	 */
	protected static final double v_PosX_Popups = -5000;
	protected static final double v_PosY_Popups = -5000;
	
	protected static final double v_Width_Popups = 1920;
	protected static final double v_Height_Popups = 1080;
	
	
	/**
	 * All three lists start empty and are filled only in doCreate, so any check made before
	 * doCreate finds no match.
	 */
	protected ArrayList<String> col_GRLDevelopers = new ArrayList<String>();
	protected ArrayList<String> col_GRLApprovedModelPrefixes = new ArrayList<String>();
	protected ArrayList<String> col_UsersExemptFromChecks = new ArrayList<String>();

	
	/**
	 * The level is free text prefixed to the message, e.g. ("started", "INFO") logs "INFO:
	 * started".
	 */
	public void logMessage(String message, String level) 
	{
		Logger.logInfo(this, level + ": " + message);
	}
	
	
	/**
	 * Classifies the runtime from java.class.path, and the order of tests matters. A path starting
	 * with model.jar is a compiled app; otherwise, on Unix "x/jars/model.jar:lib/a.jar" is cloud
	 * and "lib/model.jar" is executable. A path with no model.jar at all means the IDE.
	 */
	public static OL_PlaceOfExecution getPlaceOfExecution()
	{
		String classPathInfo = System.getProperty("java.class.path");
		if(classPathInfo.contains("model.jar")) {
			if(classPathInfo.startsWith("model.jar")) {
				return OL_PlaceOfExecution.COMPILED_APP;
			}
			// Built from file.separator so the pattern also matches backslash paths on Windows.
			String extendedStringForCloud = "jars" + System.getProperty("file.separator") + "model.jar";
			if(classPathInfo.contains(extendedStringForCloud)) {
				return OL_PlaceOfExecution.MIREMEX_CLOUD;
			}
			return OL_PlaceOfExecution.EXECUTABLE;
		} else {
			return OL_PlaceOfExecution.MIREMEX_IDE;
		}
	}
	
	/**
	 * Derives the key at most once per agent outside the cloud, then returns the cached value; the
	 * cloud path returns the field as is.
	 */
	protected String f_getRequestKey()
	{
		if(getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_CLOUD)) {
			return v_RequestKey;
		}
		
		// An empty string counts as not yet derived; if the serial is null or empty the field is
		// left untouched and returned as it was.
		if(v_RequestKey == null || v_RequestKey.equals("")) {
			String serialNumber = f_getSerialNumber();
			if(serialNumber != null && serialNumber.length() > 0) {
				String serialToConvert = serialNumber;
				// 8/serialNumber.length() is integer division, so Math.ceil changes nothing. A
				// 4-character serial gets 2 extra copies (12 characters), a 5-character one gets 1
				// (10 characters), and a 10-character one gets none; each case ends with at least
				// eight characters.
				for(int i = 0; i < Math.ceil(8/serialNumber.length()); i++) {
					serialToConvert += serialNumber;
				}
				// Keeps the first 16 hex digits, i.e. the first eight bytes. For serial "AB", five
				// copies give "ABABABABAB", whose bytes encode as "41424142..." and truncate to
				// "4142414241424142".
				String requestKey = f_bytesToHex(serialToConvert.getBytes()).substring(0,16);
				v_RequestKey = requestKey;												
			}
		}
		return v_RequestKey;
	}
	
	/**
	 * Matches on the lower-cased os.name and tests "win" first. Linux and Unix hosts yield a
	 * network hardware address rather than a serial. Any other OS throws, and that exception
	 * travels out through f_getRequestKey and onStartup.
	 */
	private String f_getSerialNumber()
	{
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.indexOf("win") >= 0)
		{
			return f_getSerialNumber_Win();
		} else if (OS.indexOf("mac") >= 0){
			return f_getSerialNumber_Mac();
		} else if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0 ){
			return f_getMACAddress_Linux();
		} else {
			throw new RuntimeException("Could not identify your operating system. We only support Windows, MacOS and Linux distributions.");
		}		  
	}
	
	/**
	 * Two uppercase hex digits per byte, high nibble first; masking with 0xFF maps negative bytes
	 * into 0..255, so byte -1 becomes "FF".
	 */
	private String f_bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    char[] hexArray = "0123456789ABCDEF".toCharArray();
	    for (int j = 0; j < bytes.length; j++) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * Runs system_profiler for hardware data and returns the trimmed text after the "Serial Number
	 * (system):" label on the first line that carries it. It throws if the command cannot start or
	 * if no line has the label.
	 */
	private String f_getSerialNumber_Mac() 
	{
		String sn = null;
		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();
		
		Process process = null;
		try {
			process = runtime.exec(new String[] {"/usr/sbin/system_profiler","SPHardwareDataType"});		
		} catch (IOException e) {
			System.out.println("IO exception" + e.toString());
			throw new RuntimeException("Could not execute runtime-process statement in LicenseChecker.f_getSerialNumber_Mac(). Error: " + e);
		}
		
		// Closing the child's standard input up front tells the process no input will come before
		// its output is read.
		os = process.getOutputStream();
		is = process.getInputStream();
	    try {
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	    
		BufferedReader br = new BufferedReader(new InputStreamReader(is));    
		String line = null;
		String marker = "Serial Number (system):";
	    try {
			while ((line = br.readLine()) != null)
			{
				if (line.indexOf(marker) != -1)
				{
				    sn = line.substring(line.indexOf(marker) + marker.length()).trim();
				    break;
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// The input stream is closed in finally, so it is released even when reading fails.
			try {
				is.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	    
	    if (sn == null) throw new RuntimeException("Cannot find computer SN");
	    return sn;
	  }
	
	/**
	 * Tries wmic first, and only if launching it throws IOException does it fall back to a
	 * PowerShell CIM query, with windows11 recording which command ran. wmic prints a
	 * "SerialNumber" header and then the value, so the token after the header is taken; PowerShell
	 * prints only the value, so the first token is taken.
	 */
	private String f_getSerialNumber_Win() 
	{
		String sn = null;
		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();
		
		Process process = null;
		boolean windows11 = false;
		try {
			process = runtime.exec(new String[] {"wmic","bios","get","serialnumber"});		
		} catch (IOException e) {
			traceln("Could not execute runtime-process statement in LicenseChecker.f_getSerialNumber_Win(). Error: " + e);
			traceln("Most likely running Windows 11");
			windows11 = true;
			try {
				process = runtime.exec(new String[] { "powershell.exe", "-Command", "Get-CimInstance -ClassName Win32_BIOS | Select-Object -ExpandProperty SerialNumber" });
			} catch (IOException x) {
				throw new RuntimeException("Could not execute runtime-process statement in LicenseChecker.f_getSerialNumber_Win(). Error: " + x);
			}
		}
		
		os = process.getOutputStream();
		is = process.getInputStream();
	    try {
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	    
	    // Scanner splits on whitespace, so a serial containing spaces yields only its first word
	    // in either mode.
	    Scanner sc = new Scanner(is);
	    try {
	    	if(!windows11) {
	        	while (sc.hasNext()) {
	    			String next = sc.next();
	    			if ("SerialNumber".equals(next)) {
	    				sn = sc.next().trim();
	    				break;
	    			}
	    		}
	        } else {
	        	if (sc.hasNext()) sn = sc.next().trim();
	        }
	    } finally {
			try {
				is.close();
				sc.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	    
	    if (sn == null) throw new RuntimeException("Cannot find computer SN");
	    return sn;
	}
	
	
	/**
	 * Runs "ip link" and joins all output lines without separators. It then returns the text
	 * between the first "link/ether " marker and the last " brd" marker, which on a host with one
	 * ethernet interface is that interface's address token. A read error is traced, and whatever
	 * output was collected so far is still parsed.
	 */
	private String f_getMACAddress_Linux()
	{
		String sn = null;
		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();
		
		Process process = null;
		try {
			process = runtime.exec("ip link");		
		} catch (IOException e) {
			throw new RuntimeException("Could not execute runtime-process statement in LicenseChecker.f_getSerialNumber_Linux(). Error: " + e);
		}
		
		BufferedReader sNumReader = new BufferedReader(new InputStreamReader(process.getInputStream()));  
		String line = "";
		StringBuffer output = new StringBuffer();
		try {
			while((line = sNumReader.readLine()) != null) {
				   output.append(line);
				} 
		} catch (IOException err) {
			traceln(err);
		} 
		String iPLinkResult = output.toString();  
		
		// extract the MAC address between the start and end markers
		String startBracket = "link/ether ";
		String endBracket = " brd";
		int indexOfStartString = iPLinkResult.indexOf(startBracket) + startBracket.length();
		int indexOfEndString = iPLinkResult.lastIndexOf(endBracket);
		String mACAddress = iPLinkResult.substring(indexOfStartString, indexOfEndString);
		return mACAddress ;  
	}
	
	
	@MireMexInternalCodegenAPI
	final protected static int _STATECHART_COUNT_xjal = 0;

	/**
	 * Reports through error() only in the IDE for a MODEL product; every other place of execution
	 * or product type returns without checking. The prefix is tested before the machine key, so an
	 * unapproved prefix is reported without looking at the key.
	 */
	@com.miremex.engine.MireMexInternalAPI
	protected void f_TestObjectForMisuse(String licensePrefix, OL_TypeProduct typeProduct)
	{
		if (getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_IDE) && typeProduct.equals(OL_TypeProduct.MODEL)) {
			if (!f_IsGRLModel(licensePrefix)){
				error("You are trying to use the element " + getName() + " from the GRL library for a non-approved model product. Please contact GRL to add your new model product's license prefix to the list of approved models to use GRL elements for this model.");
				return;
			} else {
				if (!isGRLDeveloper()){
					error("You are trying to use the element " + getName() + " from the GRL library from a non-approved machine. Please contact GRL to add your machine to the list of approved machines to use GRL elements on your machine.");
					return;
				}
			}    
		}
		return;
	}

	/**
	 * Exact, case-sensitive lookup against the prefixes added in doCreate; a null prefix is simply
	 * not found.
	 */
	@com.miremex.engine.MireMexInternalAPI
	protected boolean f_IsGRLModel(String licensePrefix)
	{
		if(col_GRLApprovedModelPrefixes.contains(licensePrefix)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when the cached key is a listed developer key. Otherwise a single hard-coded key passes
	 * only while f_getActualDateSpecial is strictly before a fixed cutoff. On this fallback path
	 * v_RequestKey must be non-null, because equals is called on it.
	 */
	public boolean isGRLDeveloper() {
		if(col_GRLDevelopers.contains(v_RequestKey)) {
			return true;
		} else {
			// Time-limited access for one additional request key
			boolean mireMexSupportVersion = false;
			
			if(v_RequestKey.equals("54384E3043583030") || mireMexSupportVersion) {
				// Create a Calendar instance
			    Calendar calendar = Calendar.getInstance();

			    // Set the specific date
			    calendar.set(Calendar.YEAR, 2026);
			    // Calendar.getInstance starts from the current moment, and only year, month and
			    // day are overwritten, so the cutoff carries the time of day at which this call
			    // runs.
			    calendar.set(Calendar.MONTH, Calendar.FEBRUARY); // January is 0, December is 11
			    calendar.set(Calendar.DAY_OF_MONTH, 28);

			    // Get the Date object
			    Date specificDate = calendar.getTime();
			    
			    Date currentDateTime = f_getActualDateSpecial();
			    if (currentDateTime.before(specificDate)) {
			    	return true;
			    } else {
			    	return false;
			    }
			} else {
				return false;
			}
		}
		
	}
	
	/**
	 * Exact membership of the cached key in the exempt list; a null key just yields false.
	 */
	@com.miremex.engine.MireMexInternalAPI
	protected boolean f_IsUserExempt()
	{
		if(col_UsersExemptFromChecks.contains(v_RequestKey)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Public entry that triggers derivation on first use, the same way onStartup does.
	 */
	public String getRequestKey()
	{
		return f_getRequestKey();
	}

	/**
	 * In the cloud it uses the server's own clock. Elsewhere it asks the NTP host named by the
	 * brilevia.timeServer system property, falling back to a public pool default, with a
	 * one-second timeout. Any Exception or Error, such as an unknown host or a timeout, falls back
	 * to the local clock.
	 */
	private Date f_getActualDateSpecial()
	{
		if(getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_CLOUD)) {
			Date serverDate = new Date();
			return serverDate;
		} else {
			try {
				NTPUDPClient timeClient = new NTPUDPClient();
		        timeClient.setDefaultTimeout(1000);
		        InetAddress inetAddress = InetAddress.getByName(System.getProperty("brilevia.timeServer", "pool.ntp.org"));
		        TimeInfo timeInfo = timeClient.getTime(inetAddress);
		        // Uses the server's transmit timestamp as is, without correcting for network
		        // delay.
		        long serverTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
		        Date serverDate = new Date(serverTime);
		        return serverDate;
			} catch (Exception | Error e) {
				traceln(e);
				traceln("We were not able to connect to the internet - using local computer time");
				  Date currentDate = new Date();
			        System.out.println("The current system date and time is: " + currentDate);
				return currentDate;
			}
		}
		
	}
	




	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final com.miremex.engine.Scale scale = new com.miremex.engine.Scale(10.0);
	
	/**
	 * Returns the one static scale shared by all instances.
	 */
	public com.miremex.engine.Scale getScale()
	{
		return scale;
	}
	
	
	

	/**
	 * Single view area at the origin covering 1920 by 1080, registered under "_origin_VA".
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.000, 0.000, 1920.000, 1080.000);
	
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> _output){
		// A null map still counts this view area, so callers can ask for the total without
		// collecting the areas.
		if(_output != null){
			_output.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(_output);
	}

	private double _datasetUpdateTime_xjal() {return time();}


	// Shapes in the agent presentation
	@MireMexInternalCodegenAPI
	final protected static int _rec_FrameMain_Parent = 1;
	@MireMexInternalCodegenAPI
	final protected static int _rec_FrameFunctions_Parent = 2;
	@MireMexInternalCodegenAPI
	final protected static int _text_Title_Functions_Parent = 3;
	@MireMexInternalCodegenAPI
	final protected static int _text_Frame_Heading_Parent = 4;
	@MireMexInternalCodegenAPI
	final protected static int _text_Description_Parent = 5;
	@MireMexInternalCodegenAPI
	final protected static int _rec_FrameVariables_Parent = 6;
	@MireMexInternalCodegenAPI
	final protected static int _text_Title_Variables_Parent = 7;
	@MireMexInternalCodegenAPI
	final protected static int _rec_FrameParameters_Parent = 8;
	@MireMexInternalCodegenAPI
	final protected static int _text_Title_Parameters_Parent = 9;
	@MireMexInternalCodegenAPI
	final protected static int _gr_SetupElements_Parent = 10;
	@MireMexInternalCodegenAPI
	final protected static int _text_Title_Functions_Parent1 = 11;
	@MireMexInternalCodegenAPI
	final protected static int _text_Title_Functions_Parent2 = 12;
	/**
	 * One past the highest shape id above, which is 12.
	 */
	@MireMexInternalCodegenAPI
	final protected static int _SHAPE_NEXT_ID_xjal = 13;
	
	


	// Shapes in the agent presentation
	@MireMexInternalCodegenAPI
	final protected static Font _text_Title_Functions_Parent_Font = new Font("SansSerif",Font.BOLD,16);
	@MireMexInternalCodegenAPI
	final protected static Font _text_Frame_Heading_Parent_Font = new Font("SansSerif",Font.BOLD,24);
	@MireMexInternalCodegenAPI
	final protected static Font _text_Description_Parent_Font = new Font("SansSerif",Font.ITALIC,14);
	/**
	 * The variables, parameters and both extra titles reuse the same bold 16-point font instance.
	 */
	@MireMexInternalCodegenAPI
	final protected static Font _text_Title_Variables_Parent_Font = _text_Title_Functions_Parent_Font;
	@MireMexInternalCodegenAPI
	final protected static Font _text_Title_Parameters_Parent_Font = _text_Title_Functions_Parent_Font;
	@MireMexInternalCodegenAPI
	final protected static Font _text_Title_Functions_Parent1_Font = _text_Title_Functions_Parent_Font;
	@MireMexInternalCodegenAPI
	final protected static Font _text_Title_Functions_Parent2_Font = _text_Title_Functions_Parent_Font;

/**
 * Built hidden in _createPersistentElementsBP0_xjal; nine of these shapes are later gathered into
 * gr_SetupElements_Parent.
 */
protected ShapeRoundedRectangle rec_FrameMain_Parent;

	
protected ShapeRoundedRectangle rec_FrameFunctions_Parent;

	
protected ShapeText text_Title_Functions_Parent;

	
protected ShapeText text_Frame_Heading_Parent;

	
protected ShapeText text_Description_Parent;

	
protected ShapeRoundedRectangle rec_FrameVariables_Parent;

	
protected ShapeText text_Title_Variables_Parent;

	
protected ShapeRoundedRectangle rec_FrameParameters_Parent;

	
protected ShapeText text_Title_Parameters_Parent;

	
protected ShapeGroup gr_SetupElements_Parent;

	
protected ShapeText text_Title_Functions_Parent1;

	
protected ShapeText text_Title_Functions_Parent2;

	
	
	
	/**
	 * The only level of this agent; _getLevels_xjal wraps it as a one-element array for getLevels.
	 */
	protected com.miremex.engine.markup.Level level;
	
	private com.miremex.engine.markup.Level[] _getLevels_xjal;
	
	@MireMexInternalCodegenAPI
	private void _initialize_level_xjal()
	{
		// gr_SetupElements_Parent must already exist, which is why doCreate builds the group
		// before calling this.
		level.addAll(gr_SetupElements_Parent, text_Title_Functions_Parent1, text_Title_Functions_Parent2);
	}
	
	public com.miremex.engine.markup.Level[] getLevels()
	{
		return _getLevels_xjal;
	}
	
	protected ShapeTopLevelPresentationGroup presentation;
	
	protected ShapeModelElementsGroup icon;
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBP0_xjal(){
		

		// Every shape is created hidden. The nine that go into the group are positioned relative
		// to the group origin, so the main frame at (-590,-280) lands at (20,-480) once the group
		// sits at (610,-200). The last two texts go straight onto the level.
		rec_FrameMain_Parent = new ShapeRoundedRectangle(false, -590.000,-280.000,0.000 , ColorConstants.black, ColorConstants.silver, 920.000,460.000,10.000
		,1, LINE_STYLE_SOLID);
		
		rec_FrameMain_Parent.setVisible(false);

		rec_FrameFunctions_Parent = new ShapeRoundedRectangle(false, -580.000,-180.000,0.000 , ColorConstants.black, ColorConstants.lightSkyBlue, 290.000,350.000,10.000
		,1, LINE_STYLE_SOLID);
		
		rec_FrameFunctions_Parent.setVisible(false);

		text_Title_Functions_Parent = new ShapeText(SHAPE_DRAW_2D, false, -440.000,-170.000,0.000, 0.000, ColorConstants.black, "Functions", _text_Title_Functions_Parent_Font, ALIGNMENT_CENTER);
		text_Title_Functions_Parent.setVisible(false);

		text_Frame_Heading_Parent = new ShapeText(SHAPE_DRAW_2D, false, -130.000,-270.000,0.000, 0.000, ColorConstants.black, "GRL object (abstract parent class only)", _text_Frame_Heading_Parent_Font, ALIGNMENT_CENTER);
		text_Frame_Heading_Parent.setVisible(false);

		text_Description_Parent = new ShapeText(SHAPE_DRAW_2D, false, -570.000,-230.000,0.000, 0.000, ColorConstants.black, "This is an abstract agent class that should not be instantiated.\nContains methods that some GRL-library elements share.", _text_Description_Parent_Font, ALIGNMENT_LEFT);
		text_Description_Parent.setVisible(false);

		rec_FrameVariables_Parent = new ShapeRoundedRectangle(false, -280.000,-180.000,0.000 , ColorConstants.black, ColorConstants.lemonChiffon, 290.000,350.000,10.000
		,1, LINE_STYLE_SOLID);
		
		rec_FrameVariables_Parent.setVisible(false);

		text_Title_Variables_Parent = new ShapeText(SHAPE_DRAW_2D, false, -140.000,-170.000,0.000, 0.000, ColorConstants.black, "Variables & constants", _text_Title_Variables_Parent_Font, ALIGNMENT_CENTER);
		text_Title_Variables_Parent.setVisible(false);

		rec_FrameParameters_Parent = new ShapeRoundedRectangle(false, 20.000,-180.000,0.000 , ColorConstants.black, ColorConstants.lightSteelBlue, 290.000,350.000,10.000
		,1, LINE_STYLE_SOLID);
		
		rec_FrameParameters_Parent.setVisible(false);

		text_Title_Parameters_Parent = new ShapeText(SHAPE_DRAW_2D, false, 160.000,-170.000,0.000, 0.000, ColorConstants.black, "Parameters", _text_Title_Parameters_Parent_Font, ALIGNMENT_CENTER);
		text_Title_Parameters_Parent.setVisible(false);

		text_Title_Functions_Parent1 = new ShapeText(SHAPE_DRAW_2D, false, 40.000,-340.000,0.000, 0.000, ColorConstants.black, "Private/protected", _text_Title_Functions_Parent1_Font, ALIGNMENT_LEFT);
		text_Title_Functions_Parent1.setVisible(false);

		text_Title_Functions_Parent2 = new ShapeText(SHAPE_DRAW_2D, false, 40.000,-130.000,0.000, 0.000, ColorConstants.black, "Public", _text_Title_Functions_Parent2_Font, ALIGNMENT_LEFT);
		text_Title_Functions_Parent2.setVisible(false);

	}
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsAP0_xjal(){
		
		
		// Takes the nine shapes created earlier, so _createPersistentElementsBP0_xjal must run
		// before this.
		gr_SetupElements_Parent = new ShapeGroup(this, SHAPE_DRAW_2D, false, 610.000,-200.000,0.000, 0.000, 
			rec_FrameMain_Parent, rec_FrameFunctions_Parent, text_Title_Functions_Parent, text_Frame_Heading_Parent
			, text_Description_Parent, rec_FrameVariables_Parent, text_Title_Variables_Parent, rec_FrameParameters_Parent
			, text_Title_Parameters_Parent);
		gr_SetupElements_Parent.setVisible(false);

		
	}
	
	@MireMexInternalCodegenAPI
	private void _createPersistentElementsBS0_xjal(){
	}
	
	/**
	 * Creates the level and the loose shapes only; the group and the level contents follow in
	 * doCreate.
	 */
	private void instantiatePersistentElements_xjal(){
		level = new com.miremex.engine.markup.Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		_getLevels_xjal = new com.miremex.engine.markup.Level[]{level};
		
		_createPersistentElementsBP0_xjal();
		
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}
	
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}
	
	/**
	 * Builds the level and shapes at construction, so doCreate can later group them.
	 */
	public GRL_Object(com.miremex.engine.Engine _engine, com.miremex.engine.Agent _owner, com.miremex.engine.AgentList<? extends GRL_Object> _ownerPopulation)
	{
		super(_engine, _owner, _ownerPopulation);		
		instantiateBaseStructureThis_xjal();
	}
	
	/**
	 * setupReferences_xjal has an empty body here, so this only adds the super call's effect.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}
	
	/**
	 * Runs the same creation as the constructor, replacing the level and shape objects.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();		
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		instantiatePersistentElements_xjal();
		setupReferences_xjal();		
	}
	
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}
	
	/**
	 * Builds nothing; doCreate dereferences level, so on this path level must already have been
	 * created through instantiateBaseStructure_xjal.
	 */
	public GRL_Object()
	{
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		setupPlainVariables_GRL_Object_xjal();
		// Fetches the root agent's "UsdCollections" object, creating an empty LinkedHashMap the
		// first time.
		Map<String, Set<?>> usdMapping = getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());		
		_createPersistentElementsAP0_xjal();
		_initialize_level_xjal();
		// The level is filled and initialized before the presentation group wraps it.
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this, true,0.000,0.000,0.000,0.000 , 
			level);
		
		// Entries are compared as exact strings against v_RequestKey, which holds 16 uppercase hex
		// digits when derived here.
		UtilitiesCollection.addAll(col_GRLDevelopers,
				"4330324651304134", "4B59373343305856"
				);
		
		UtilitiesCollection.addAll(col_GRLApprovedModelPrefixes,
				"f7k3j1h3k2l4c4m6", "l3ks1j9s3j3z5mss7a3", "a5d2g4v8v6e5e2r9", "a5s2d8d9f6v2x7s8", "asdfwe89ad0naqiq92b"
				, "j5k3n56n78n", "oh4h8hb3sn45", "rjssk28dlsl389aksd", "jfkk38jjdls2838sad", "hd8dh4gc6cgwbw"
				, "kjewoi34h3jpj", "oiuoie7rhk3bk0", "hjf9874h3gd7hoiucb3", "wELsD2lCL4ooVhiC", "ThungelaTruckLoadOutStation", "uiu2384f", "niasd7689y23gi24pgy"
				);
		
		UtilitiesCollection.addAll(col_UsersExemptFromChecks,
				"4330325638303632", "4330324433303138", "464B585432355434"
				);
		
		// Builds the icon from the element property "brilevia.GRL_Object.icon" cast to
		// descriptors, with no offset.
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptor[]) getElementProperty("brilevia.GRL_Object.icon", "modelElementDescriptors") );
		icon.setIconOffsets(0, 0);
		double _x_xjal = 500.000;
		double _y_xjal = 500.000;
		double _z_xjal = 0.000;
		// Places the agent in a 500 by 500 space, turns off steps and uses user-defined network
		// and layout.
		setupSpace(_x_xjal, _y_xjal, _z_xjal);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal(GRL_Object.class);
		_createPersistentElementsBS0_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		
	}
	
	
	
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup(){
		super.onStartup();
		// Derives and caches the key at startup; an unrecognized OS or a failing command throws
		// from here. In the cloud this reassigns the same value.
		v_RequestKey = f_getRequestKey();
	}
	
	
	// setup variables outside of library elements
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		setupPlainVariables_GRL_Object_xjal();
	}
	// setup variables inside all library elements 
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_GRL_Object_xjal(){
		
	}
	
	
	// for embedded shapes
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		boolean ret;
		// Adds nothing to the inherited visibility rule.
		ret = super.isEmbeddedAgentPresentationVisible(_a);
		return ret;
	}
	

	
	// LinkToAgent Cluster Collections
		@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, 
		ColorConstants.black, 1.0, 
		LINE_STYLE_SOLID, ARROW_NONE, 0.0); 

	/**
	 * Default link collection; the double cast through a wildcard type lets it be exposed as
	 * Agent-to-Agent.
	 */
	public LinkToAgentCollection<Agent,Agent> connections =
	(LinkToAgentCollection<Agent,Agent>)
	(LinkToAgentCollection<?,?>)
		new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal
		);
	
	
	public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal(){
		return connections;
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean _underAgents_xjal, com.miremex.engine.presentation.LinkToAgentAnimator _animator_xjal){
		super.drawLinksToAgents(_underAgents_xjal, _animator_xjal);
		// Links are drawn only in the pass under the agents, with both drawing flags set.
		if(_underAgents_xjal){_animator_xjal.drawLink(this,connections,true,true);}

	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID= -6725983354504821161L;
	
	
	
	
	
	@Override
	public AgentList<? extends GRL_Object> getPopulation() {
		// Narrows the element type for subclasses; the list itself comes from the superclass.
		return super.getPopulation();
	}
	@Override
	public List<? extends GRL_Object> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

    /**
     * Built once when the class loads and shared by every instance through getElementDesciptors.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDesciptors_xjal =
            createElementDescriptors(GRL_Object.class);

    @com.miremex.engine.MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDesciptors_xjal;
    }

}
