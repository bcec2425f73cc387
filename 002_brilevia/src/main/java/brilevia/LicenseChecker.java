package brilevia;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptor;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTextField;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LicenseChecker extends GRL_Object
{	
	// Defining the parameters of the LicenseChecker
	@MireMexInternalAPI public ModelSettings p_ModelSettings;
	@MireMexInternalAPI public String p_FileName;
	@MireMexInternalAPI public String p_URL_Buy;
	@MireMexInternalAPI public String p_URL_Download_Windows;
	@MireMexInternalAPI public String p_URL_Download_Mac;
	
	@MireMexInternalAPI public Set<String> p_UsersExceptFromLicenseCheck;
	@MireMexInternalAPI public boolean p_ApplyTrial;
	@MireMexInternalAPI public Date p_TrialEndDate;
	
	public boolean p_TestMode;
	public String[] p_ProductCodes;
	
	// Defining the variables of the LicenseChecker
	private OL_TypeLicense v_LicenseState;
	private License v_LicenseFromServer;
	private Date v_LicenceExpirationDate;
	private Date v_RealDate; // actual date (time server or local computer)
	public String v_DefaultText_LicenseKey;
	public String v_DefaultText_EnterEmail;
	private boolean v_busyCheckingLicense;
	
	// Defining a collection for the usage of premium blocks
	private ArrayList<String> col_PremiumElements = new ArrayList<>();
	
	public LicenseChecker() {}
	
	// Constructor of license checker
	public LicenseChecker(ModelSettings p_ModelSettings, String p_FileName, String p_URL_Buy, String p_URL_Download_Windows, String p_URL_Download_Mac
	    			          , Set<String> p_UsersExceptFromLicenseCheck, boolean p_ApplyTrial, Date p_TrialEndDate, boolean p_TestMode, String[] p_ProductCodes) {
		markParametersAreSet();
		this.p_ModelSettings = p_ModelSettings;
		this.p_FileName = p_FileName;
		this.p_URL_Buy = p_URL_Buy;
		this.p_URL_Download_Windows = p_URL_Download_Windows;
		this.p_URL_Download_Mac = p_URL_Download_Mac;
		this.p_UsersExceptFromLicenseCheck = p_UsersExceptFromLicenseCheck;
		this.p_ApplyTrial = p_ApplyTrial;
		this.p_TrialEndDate = p_TrialEndDate;
		this.p_TestMode = p_TestMode;
		this.p_ProductCodes = p_ProductCodes;
	}
	
	@MireMexInternalCodegenAPI public ModelSettings _p_ModelSettings_DefaultValue_xjal()	{LicenseChecker self = this;return null;}
	@MireMexInternalCodegenAPI public String _p_FileName_DefaultValue_xjal()	{LicenseChecker self = this;return "license_xxx";}
	@MireMexInternalCodegenAPI public String _p_URL_Buy_DefaultValue_xjal()	{LicenseChecker self = this;return "https://www.partner.example/";}
	@MireMexInternalCodegenAPI public String _p_URL_Download_Windows_DefaultValue_xjal()	{LicenseChecker self = this;return "https://www.partner.example/";}
	@MireMexInternalCodegenAPI public String _p_URL_Download_Mac_DefaultValue_xjal()	{LicenseChecker self = this;return "https://www.partner.example/";}
	@MireMexInternalCodegenAPI public Set<String> _p_UsersExceptFromLicenseCheck_DefaultValue_xjal()	{LicenseChecker self = this;return Set.of("");}
	@MireMexInternalCodegenAPI public boolean _p_ApplyTrial_DefaultValue_xjal()	{LicenseChecker self = this;return false;}
	@MireMexInternalCodegenAPI public Date _p_TrialEndDate_DefaultValue_xjal()	{LicenseChecker self = this;return null;}
	@MireMexInternalCodegenAPI public boolean _p_TestMode_DefaultValue_xjal()	{LicenseChecker self = this;return false;}
	@MireMexInternalCodegenAPI public String[] _p_ProductCodes_DefaultValue_xjal()	{LicenseChecker self = this;return null;}

	public void set_p_ModelSettings(ModelSettings value) {
		if(value==p_ModelSettings) return;
		ModelSettings _oldValue_xjal = p_ModelSettings;
		p_ModelSettings = value;
		onChange_p_ModelSettings_xjal(_oldValue_xjal);
		onChange();
	}
		
	protected void onChange_p_ModelSettings()
	{
		onChange_p_ModelSettings_xjal(p_ModelSettings);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_ModelSettings_xjal(ModelSettings oldValue) {}
	
	public void set_p_FileName(String value) {
		if(value==p_FileName) return;
		String _oldValue_xjal = p_FileName;
		p_FileName = value;
		onChange_p_FileName_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_FileName()
	{
		onChange_p_FileName_xjal(p_FileName);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_FileName_xjal(String oldValue) {}
			
	public void set_p_URL_Buy(String value) {
		if(value==p_URL_Buy) return;
		String _oldValue_xjal = p_URL_Buy;
		p_URL_Buy = value;
		onChange_p_URL_Buy_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_URL_Buy()
	{
		onChange_p_URL_Buy_xjal(p_URL_Buy);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_URL_Buy_xjal(String oldValue) {}
	
	public void set_p_URL_Download_Windows(String value) {
		if(value==p_URL_Download_Windows) return;
		String _oldValue_xjal = p_URL_Download_Windows;
		p_URL_Download_Windows = value;
		onChange_p_URL_Download_Windows_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_URL_Download_Windows()
	{
		onChange_p_URL_Download_Windows_xjal(p_URL_Download_Windows);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_URL_Download_Windows_xjal(String oldValue) {}

	public void set_p_URL_Download_Mac(String value) {
		if(value==p_URL_Download_Mac) return;
		String _oldValue_xjal = p_URL_Download_Mac;
		p_URL_Download_Mac = value;
		onChange_p_URL_Download_Mac_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_URL_Download_Mac()
	{
		onChange_p_URL_Download_Mac_xjal(p_URL_Download_Mac);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_URL_Download_Mac_xjal(String oldValue) {}
	
	public void set_p_UsersExceptFromLicenseCheck(Set<String> value) {
		if(value==p_UsersExceptFromLicenseCheck) return;
		Set<String> _oldValue_xjal = p_UsersExceptFromLicenseCheck;
		p_UsersExceptFromLicenseCheck = value;
		onChange_p_UsersExceptFromLicenseCheck_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_UsersExceptFromLicenseCheck()
	{
		onChange_p_UsersExceptFromLicenseCheck_xjal(p_UsersExceptFromLicenseCheck);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_UsersExceptFromLicenseCheck_xjal(Set<String> oldValue) {}

	public void set_p_ApplyTrial(boolean value) {
		if(value==p_ApplyTrial) return;
		boolean _oldValue_xjal = p_ApplyTrial;
		p_ApplyTrial = value;
		onChange_p_ApplyTrial_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_ApplyTrial()
	{
		onChange_p_ApplyTrial_xjal(p_ApplyTrial);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_ApplyTrial_xjal(boolean oldValue) {}
	
	public void set_p_TrialEndDate(Date value) {
		if(value==p_TrialEndDate) return;
		Date _oldValue_xjal = p_TrialEndDate;
		p_TrialEndDate = value;
		onChange_p_TrialEndDate_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_TrialEndDate()
	{
		onChange_p_TrialEndDate_xjal(p_TrialEndDate);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_TrialEndDate_xjal(Date oldValue) {}
	
	@MireMexInternalAPI
	public void p_Action_LicenseActive(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseExpired(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseFileCorrupted(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseWrongFile(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseNoFileFound(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseCloud(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseTrialActive(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseTrialExpired(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_LicenseNotNeeded(){LicenseChecker self = this;}

	@MireMexInternalAPI
	public void p_Action_NoInternet(){LicenseChecker self = this;}
	
	public void set_p_TestMode(boolean value) {
		if(value==p_TestMode) return;
		boolean _oldValue_xjal = p_TestMode;
		p_TestMode = value;
		onChange_p_TestMode_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_TestMode()
	{
		onChange_p_TestMode_xjal(p_TestMode);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_TestMode_xjal(boolean oldValue) {}

	public void set_p_ProductCodes(String[] value) {
		if(value==p_ProductCodes) return;
		String[] _oldValue_xjal = p_ProductCodes;
		p_ProductCodes = value;
		onChange_p_ProductCodes_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_p_ProductCodes()
	{
		onChange_p_ProductCodes_xjal(p_ProductCodes);
	}
	
	@MireMexInternalCodegenAPI protected void onChange_p_ProductCodes_xjal(String[] oldValue) {}

	@Override
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		p_ModelSettings = _p_ModelSettings_DefaultValue_xjal();
		p_FileName = _p_FileName_DefaultValue_xjal();
		p_URL_Buy = _p_URL_Buy_DefaultValue_xjal();
		p_URL_Download_Windows = _p_URL_Download_Windows_DefaultValue_xjal();
		p_URL_Download_Mac = _p_URL_Download_Mac_DefaultValue_xjal();
		p_UsersExceptFromLicenseCheck = _p_UsersExceptFromLicenseCheck_DefaultValue_xjal();
		p_ApplyTrial = _p_ApplyTrial_DefaultValue_xjal();
		p_TrialEndDate = _p_TrialEndDate_DefaultValue_xjal();
		p_TestMode = _p_TestMode_DefaultValue_xjal();
		p_ProductCodes = _p_ProductCodes_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal)
	{
		switch(_name_xjal)
		{
			case "p_ModelSettings": if(_callOnChange_xjal) set_p_ModelSettings((ModelSettings) _value_xjal); else p_ModelSettings = (ModelSettings) _value_xjal; return true;
			case "p_FileName": if(_callOnChange_xjal) set_p_FileName((String) _value_xjal); else p_FileName = (String) _value_xjal; return true;
			case "p_URL_Buy": if(_callOnChange_xjal) set_p_URL_Buy((String) _value_xjal); else p_URL_Buy = (String) _value_xjal; return true;
			case "p_URL_Download_Windows": if(_callOnChange_xjal) set_p_URL_Download_Windows((String) _value_xjal); else p_URL_Download_Windows = (String) _value_xjal; return true;
			case "p_URL_Download_Mac": if(_callOnChange_xjal) set_p_URL_Download_Mac((String) _value_xjal); else p_URL_Download_Mac = (String) _value_xjal; return true;
			case "p_UsersExceptFromLicenseCheck": if(_callOnChange_xjal) set_p_UsersExceptFromLicenseCheck((Set<String>) _value_xjal); else p_UsersExceptFromLicenseCheck = (Set<String>) _value_xjal; return true;
			case "p_ApplyTrial": if(_callOnChange_xjal) set_p_ApplyTrial((boolean) _value_xjal); else p_ApplyTrial = (boolean) _value_xjal; return true;
			case "p_TrialEndDate": if(_callOnChange_xjal) set_p_TrialEndDate((Date) _value_xjal); else p_TrialEndDate = (Date) _value_xjal; return true;
			case "p_TestMode": if(_callOnChange_xjal) set_p_TestMode((boolean) _value_xjal); else p_TestMode = (boolean) _value_xjal; return true;
			case "p_ProductCodes": if(_callOnChange_xjal) set_p_ProductCodes((String[]) _value_xjal); else p_ProductCodes = (String[]) _value_xjal; return true;
		}
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
			
	}

	@Override
	public <T> T getParameter(String _name_xjal)
	{
		Object _result_xjal;
		switch(_name_xjal)
		{
			case "p_ModelSettings": _result_xjal = p_ModelSettings; return (T) _result_xjal;
			case "p_FileName": _result_xjal = p_FileName; return (T) _result_xjal;
			case "p_URL_Buy": _result_xjal = p_URL_Buy; return (T) _result_xjal;
			case "p_URL_Download_Windows": _result_xjal = p_URL_Download_Windows; return (T) _result_xjal;
			case "p_URL_Download_Mac": _result_xjal = p_URL_Download_Mac; return (T) _result_xjal;
			case "p_UsersExceptFromLicenseCheck": _result_xjal = p_UsersExceptFromLicenseCheck; return (T) _result_xjal;
			case "p_ApplyTrial": _result_xjal = p_ApplyTrial; return (T) _result_xjal;
			case "p_TrialEndDate": _result_xjal = p_TrialEndDate; return (T) _result_xjal;
			case "p_TestMode": _result_xjal = p_TestMode; return (T) _result_xjal;
			case "p_ProductCodes": _result_xjal = p_ProductCodes; return (T) _result_xjal;
		}
		_result_xjal = super.getParameter(_name_xjal);
		return (T) _result_xjal;
	}
	
	@MireMexInternalCodegenAPI private static String[] _parameterNames_xjal;

	@Override
	public String[] getParameterNames()
	{
		String[] result = _parameterNames_xjal;
		if (result == null)
		{
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("p_ModelSettings");list.add("p_FileName");list.add("p_URL_Buy");list.add("p_URL_Download_Windows");list.add("p_URL_Download_Mac");list.add("p_UsersExceptFromLicenseCheck");list.add("p_ApplyTrial");list.add("p_TrialEndDate");list.add("p_TestMode");list.add("p_ProductCodes");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}
	
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors(LicenseChecker.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		return elementDesciptors_xjal;
	}
	
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10.0);
	
	@Override
	public Scale getScale()
	{
		return scale;
	}
	
	
	
	
	
	
	
	
	
	// DEFINE THE EVENTS ==================================================================================================
	public EventTimeout e_CheckLibraryLicense = new EventTimeout(this);
	
	@SuppressWarnings("unused")
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout _e)
	{
		if(_e==e_CheckLibraryLicense) return "e_CheckLibraryLicense";
		return super.getNameOf(_e);
	}

	@SuppressWarnings("unused")
	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout _e)
	{
		if(_e==e_CheckLibraryLicense) return EVENT_TIMEOUT_MODE_ONCE;
		return super.getModeOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout _e)
	{
		if(_e==e_CheckLibraryLicense){
		double _t = 0; // 0 milliseconds
		_t=toModelTime(_t, MILLISECOND);
		return _t;
		}
		return super.getFirstOccurrenceTime(_e);
	}

	@SuppressWarnings("unused")
	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout _e)
	{
		return super.evaluateTimeoutOf(_e);
	}

	@SuppressWarnings("unused")
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout _e)
	{
		if(_e==e_CheckLibraryLicense){
		
			EventTimeout self = _e;
			
		 	if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.LIBRARY)) 
		 	{
			 try {
				
				v_LicenseState = ac_CheckLicense();
		 	 	 }  catch (Exception e) {
				Logger.logError("We could not check your license, there is an error in trying to run LicenseChecker.e_CheckLibraryLicense. Please contact support@acme.example.");
			}
			
		 	 activatePremiumContent();
		 	}
		 	return;
		}
		super.executeActionOf(_e);	
	}
	
	

		
	// FUNCTION TO DETERMINE THE LICENSE STATE ==================
	OL_TypeLicense ac_CheckLicense(){
		
		/* 
		NOT TIMING-CRITICAL 
		========================================================================================================  */	
		if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.MODEL)) {
			// CHECK FOR AUTHORIZED DEVELOPERS IN LOCAL IDE EXECUTION
			if(p_TestMode  || !getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_IDE)) {
				
				// NO DEVELOPER CHECK FOR TEST MODE EXECUTION OR EXECUTION OUTSIDE THE IDE
				// Cloud model may have a trial version or not, if not, no premium features would be able to run anyway
			}
			else {
				// CHECK IF DEVELOPER HAS CLEARANCE TO CONTINUE
				if(f_IsGRLModel(p_ModelSettings.p_LicensePrefix) && isGRLDeveloper()){
				logMessage("You are a ACME developer executing a ACME product in the MireMex IDE. No license check required, have fun.", "INFO (" + p_ModelSettings.p_ModelName + "): ");
				return OL_TypeLicense.NOT_NEEDED;
			}
			else {
				error("You are trying to use the LicenseChecker " + getName() + " from the ACME library from a non-approved machine or for a non-approved model."
							+  " Please contact ACME to add your machine to the list of approved machines or to add your model to the list of approved models for IDE development.");
				return null;
				}
			}
			
			// CHECK IF YOU ARE EXECUTING MODEL IN CLOUD
			if(getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_CLOUD)) { // FIXME does this point need to be checked? Then premium content wouldnt be accesible anyway?
				if(p_ApplyTrial) {  // TRIAL VERSION IS AVAILABLE, NEED TO TEST EXPIRATION DATE
					if(v_RealDate.before(p_TrialEndDate)) {
						return OL_TypeLicense.TRIAL_ACTIVE; 
						}
					else { // TRIAL VERSION EXPIRED
					String trialExpired = "Trial expired";
					String trialExpiredMsg = "Your trial period expired on " +  f_getDateFormatted(getTrialExpirationDate()) + ". Premium features are no longer available." + System.lineSeparator() +"Please download the full app to activate access to premium features."	;
					f_ShowPopup_Cloud(true, trialExpired, trialExpiredMsg);
						return OL_TypeLicense.CLOUD;
					}
					}
				else {
				String noPremiumCloud = "No premium features in the cloud"; 
				String noPremiumCloudMsg = "Premium features are not available in the cloud due to license restrictions."  + System.lineSeparator() +"Please download the App version to access the full functionality.";
				f_ShowPopup_Cloud(true, noPremiumCloud, noPremiumCloudMsg);
					return OL_TypeLicense.CLOUD;
				}
			}
		}
		else if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.LIBRARY)) {
			/* 
			TIMING-CRITICAL
			========================================================================================================  */
			// CHECK IF YOU EXECUTING LIBRARY IN TEST MODE
			if(p_TestMode) {
				return OL_TypeLicense.NOT_NEEDED;
			} 
 			else {
				// CHECK IF YOU ARE EXECUTING MODEL IN IDE IS POSSIBLE
				if(!getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_IDE)) {
					return OL_TypeLicense.NOT_NEEDED;
 				} 
				else {
					// CHECK IF DEVELOPER HAS CLEARANCE TO CONTINUE
					if(f_IsGRLModel(p_ModelSettings.p_LicensePrefix) && isGRLDeveloper()){ // FIXME can preload this values for speed up
						return OL_TypeLicense.NOT_NEEDED;
					}
					else {
						// NO LIBRARY BLOCKS HAVE BEEN USED, NO NEED TO CHECK LICENSE
						if(col_PremiumElements.size()<=0) {
							return OL_TypeLicense.NOT_NEEDED;
							} 
					}
				}
			}
		}	
		else {
			error("You are trying to use the LicenseChecker " + getName() + " from the ACME library for an unreckognized product type " + p_ModelSettings.p_TypeProduct.toString());
			return null;
		}
		
		
		
		/* 
		NOT TIMING-CRITICAL 
		========================================================================================================  */	
		// CHECKING IF USER IS EXEMPT FROM THE LICENSE CHECK
		if(f_IsUserExempt()) {
			logMessage("You are a ACME user with a compiled model. No license check required, have fun.", "INFO (" + p_ModelSettings.p_ModelName + "): ");
			return OL_TypeLicense.ACTIVE;
		}
		else{
			String licenseKeyWithPrefix = f_getLicenseKeyFromFile();
			String licensePrefix;
			
			if(licenseKeyWithPrefix != null && !licenseKeyWithPrefix.equals("")) { // EXISTING LICENSE KEY (WITH PREFIX) 
				licensePrefix  = licenseKeyWithPrefix.substring(0, p_ModelSettings.p_LicensePrefix.length());
				
				if(licensePrefix.equals(p_ModelSettings.p_LicensePrefix)) { // GOOD EXISTING PREFIX
					String licenseKeyNoPrefix = licenseKeyWithPrefix.substring(p_ModelSettings.p_LicensePrefix.length(), licenseKeyWithPrefix.length());
					Date licenseExpirationDate = f_computeExpirationDate(licenseKeyNoPrefix);
		
					if(licenseExpirationDate != null) { // LICENSE DATE IS READ
						
						// License stays valid through the whole expiration day
						Calendar expiration_cal = java.util.Calendar.getInstance();
						expiration_cal.setTime(licenseExpirationDate);
						expiration_cal.add(java.util.Calendar.DATE, 1); // Move to the next day
						licenseExpirationDate = expiration_cal.getTime();
						
						if(v_RealDate == null) { // COULD NOT READ ACTUAL DATE
							String noInternetTitle = "No internet connection";
							String noInternetSubtitle = "We cannot access the server at 'pool.ntp.org'. This prevents us from checking your"  + System.lineSeparator() +"license and we cannot activate any premium features."	;
							if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.MODEL)) {
								f_ShowPopup_NoInternet(true, noInternetTitle, noInternetSubtitle);			
							}
							return OL_TypeLicense.NO_INTERNET;
						}
						else {
							if(v_RealDate.before(licenseExpirationDate)) {
								return OL_TypeLicense.ACTIVE; 
								}
							else {
								return OL_TypeLicense.EXPIRED;
							}
						}
					}
					else {
						return OL_TypeLicense.CORRUPTED_FILE_FOUND;
					}
				}
				else {
					return OL_TypeLicense.WRONG_FILE_FOUND;
				}
			}
			else {// NO EXISTING LICENSE KEY (WITH PREFIX)
				if(p_ApplyTrial) {  // TRIAL VERSION IS AVAILABLE, NEED TO TEST EXPIRATION DATE
					if(v_RealDate == null) { // COULD NOT READ ACTUAL DATE
						String noInternetTitle = "Trial license: No internet connection";
						String noInternetSubtitle = "We cannot access the server at 'pool.ntp.org'. This prevents us from checking your"  + System.lineSeparator() +"trial license and we cannot activate any premium features."	;
						if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.MODEL)) {
							f_ShowPopup_NoInternet(true, noInternetTitle, noInternetSubtitle);
						}
						return OL_TypeLicense.NO_INTERNET;
					} 
					else {
						if(v_RealDate.before(p_TrialEndDate)) {
							return OL_TypeLicense.TRIAL_ACTIVE; 
						}
						else { // TRIAL VERSION EXPIRED
							return OL_TypeLicense.TRIAL_EXPIRED;
						}
					}
				}
				else {
					return OL_TypeLicense.NO_FILE_FOUND;
				}
			}
		}
	}
	
	// PARAMETER CHECK FUNCTION ====================================================================

	
	private void f_SanityCheck()
	{
		if(p_ModelSettings == null)
		{
			error("No Model-settings entry found for LicenseChecker " + getName() + ". Please link it to the relevant ModelSettings element (must be on same parent agent as LicenseChecker instance).");
		}

		// Important forbidden parameters
		f_TestObjectForMisuse(p_ModelSettings.p_LicensePrefix, p_ModelSettings.p_TypeProduct);

		if(p_FileName == null || p_FileName.equals(""))
		{
			error("Unexpected file name in LicenseChecker " + getName() + ". Please specify a valid file name if you want to check the license."); 
		}
		else {
			if(p_FileName.endsWith(".lic")) {
				error("Unexpected file name extension in LicenseChecker " + getName() + ". Please do not specify the file extension '.lic' explicitly, it will be added automatically."); 
			}
			else {
				if(p_FileName.contains(".")) {
					error("Unexpected file name format in LicenseChecker " + getName() + ". It contains a '.'. Please do not include that or any file extension explicitly, it will be added automatically."); 
				}
			}
		}
		
		if(p_ApplyTrial)
		{
			if(p_TrialEndDate == null)
			{
				error("You must specify a trial-end-date in LicenseChecker " + getName() + " since you want to provide a trial version. Make sure it is not in the past but also not too distant in the future ;-) ");
			}
		}
		
		if(p_URL_Buy == null || p_URL_Buy.equals("")) // FIXME catch other issues with link
		{
			error("Unexpected URL in LicenseChecker " + getName() + ". Please specify a valid URL if you want to check the license."); 
		}
	
	
	}
	
	// FUNCTION TO RETURN THE ACTUAL DATE (AND USE IT CONSISTENTLY ACROSS THE APP)
	private Date f_getActualDate() {
        
		// If we are running the model from the mireMex cloud, we use the server time
		if(getPlaceOfExecution().equals(OL_PlaceOfExecution.MIREMEX_CLOUD)) {
			Date serverDate = new Date();
			return serverDate;
		} else { // IF WE ARE RUNNING ANY OTHER PLACE EXECUTIO, WE ARE USING THE NTP SERVER FOR PRECISE TIME MEASUREMENT
		// Measure real date / time using NTPUDPClient (takes ~1 sec)
		
		try {
	          NTPUDPClient timeClient = new NTPUDPClient();
	          timeClient.setDefaultTimeout(1000); // Set timeout to 1 second
	          InetAddress inetAddress = InetAddress.getByName(System.getProperty("brilevia.timeServer", "pool.ntp.org"));
	          TimeInfo timeInfo = timeClient.getTime(inetAddress);
	          
	          long serverTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
	          Date serverDate = new Date(serverTime);
	          
	          return serverDate;
	          

  		  } catch(Exception | Error e) { // FIXME: Determine what to do if the container has no NTP server access; Cannot connect locally behind firewall
  			  traceln(e);
  			traceln("We were not able to connect to the internet - using local computer time");
  			Date currentDate = new Date();
  			System.out.println("The current system date and time is: " + currentDate); // use local machine as fall-back
  			return currentDate;
		  }
		}
	}
	 
	// HELPER FUNCTIONS ===================================================================================================
	private String f_getLicenseKeyFromFile() {
        String licenseKeyWithPrefix = null;
        
        try {
            File licenseFile = new File(p_FileName);
            BufferedReader br;
            br = new BufferedReader(new FileReader(licenseFile)); // this Throws and error -> if reader don't find the file
            licenseKeyWithPrefix = br.readLine();
            br.close();
        } catch (Exception ex) { // a missing license file leaves the key null
        }
        
        return(licenseKeyWithPrefix);
    }
	
	private byte[] f_convertFromDictionaryString(String s) {
        final String dictionary = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/";
        char[] symbols = s.toCharArray();
        byte[] result = new byte[symbols.length * 6 / 8];
        byte[] bytes = new byte[symbols.length];
        
        for (int i = 0; i < symbols.length; i++) {
            bytes[i] = (byte)dictionary.indexOf(symbols[i]);
        }
        
        for (int index = 0; index < (symbols.length * 6 / 8); index++) {
            int pos = index * 8 / 6;
            int offset = (index * 8) % 6;
            int b = 0;
            
            if (offset == 0) {
                b = (bytes[pos] << 2) | (bytes[pos + 1] >> 4);
            } else if (offset == 2) {
                b = ((bytes[pos] & 0xF) << 4) | (bytes[pos + 1] >> 2);
            } else if (offset == 4) {
                b = ((bytes[pos] & 0x3) << 6) | bytes[pos + 1];
            }
            result[index] = (byte)(b - 128);
        }
        return result;
    }
	
	private Date f_computeExpirationDate(String licenseKey) {
        Date expirationDate = null;
        byte[] data = f_convertFromDictionaryString(licenseKey);
        String xmlText = "";
        
        try {
            Cipher cipher = Cipher.getInstance("AES");
            String encryptionKey = f_getRequestKey().replaceAll("-","");
            Key key = new SecretKeySpec(encryptionKey.getBytes(), "AES");
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            xmlText = new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
        }
        
        Document doc = null;
        
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // no DTDs or external entities in license data
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource(); is.setCharacterStream(new StringReader(xmlText));
            doc = documentBuilder.parse(is);
        } catch (Exception e) {
        }

        if (doc != null) {
            Element rootElement = doc.getDocumentElement();  
            NodeList edList = rootElement.getElementsByTagName("ExpirationDate");
            
            if (edList.getLength() == 1) {
                try {
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yy");
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    cal.clear();
                    cal.set(2000, 0, 1);
                    sdf.set2DigitYearStart(cal.getTime());
                    expirationDate = sdf.parse(edList.item(0).getTextContent());
                    v_LicenceExpirationDate = expirationDate;
                } catch (Exception e) {
                }
            }
        }
        
        return expirationDate;
    }
	
	// METHODS ========================================================================
	
	// SUPPORT FOR PREMIUM LIBRARY CONTENT (MULTIPLE ELEMENTS CAN/WILL BUT INSTANCE THE SAME LICENSECHECKER - NOT PER BLOCK)==============================================
	public void addPremiumLibraryBlocks(String elementName) { 
		col_PremiumElements.add(elementName); 
	}
	
	// FUNCTIONS FOR LICENSE CHECKING ACROSS IDES =================================================================
	public OL_TypeLicense getLicenseState() {
		return v_LicenseState;
	}
	
	// FUNCTION: LAUNCH LICENSE WIZARD / CONTINUE RUNNING PROGRAM
	public boolean activatePremiumContent() {
		
		switch(v_LicenseState){
		
		case NOT_NEEDED:
			logMessage("A license check has been carried out and found that no license is needed.", "INFO (" + p_ModelSettings.p_ModelName + "): ");
			if(p_TestMode) {
				logMessage("This model's license checker is running in test mode and it will not return true, instead we will activatePremium content.", "INFO (" + p_ModelSettings.p_ModelName + "): ");
				gr_Help_Activation.setVisible(true); // FIXME inspect that all the frames are really showing
				// THEN WILL RETURN FALSE TO ALLOW TO CHOOSE AN ACTIVATE PREMIUM CONTENT
			} 
			else {
				return true;
			}
				break;
				
		case TRIAL_ACTIVE:		
			logMessage("You are running an active trial version with full functionality. Your trial is valid until " + p_TrialEndDate.toString(), "INFO (" + p_ModelSettings.p_ModelName + "): ");
			return true;
			
		case TRIAL_EXPIRED:
			text_Activation_Title.setText("Trial expired");
			text_Activation_Subtitle.setText("Your trial version expired on " +  f_getDateFormatted(getTrialExpirationDate()) + "." + System.lineSeparator() +"To access this premium content, please obtain a full license below.");
			gr_Help_Activation.setVisible(true);
			break;
			
		case ACTIVE:	
			logMessage("License active for " + p_ModelSettings.p_ModelName + ". Thank you for using this ACME product. "
					+ "Your license is valid " + (v_LicenceExpirationDate!=null?"until " + f_getDateFormatted(v_LicenceExpirationDate): "forever."), "INFO (" + p_ModelSettings.p_ModelName + "): ");
			return true;
				
		case EXPIRED:
			text_Activation_Title.setText("License expired");
			text_Activation_Subtitle.setText("Your license expired on " +  (v_LicenceExpirationDate!=null?f_getDateFormatted(v_LicenceExpirationDate): "infinity") + "." + System.lineSeparator() +"Please follow these steps to re-activate your license.");
			gr_Help_Activation.setVisible(true);
			break;
		
		case NO_FILE_FOUND: // license checker active but no license file available
			text_Activation_Title.setText("License missing"); // FIXME NEEDS UPDATE ON RUNTIME
			text_Activation_Subtitle.setText("You are trying to access premium content that requires an active license." + System.lineSeparator() +"Please follow these steps to purchase and activate your license.");
			gr_Help_Activation.setVisible(true);
			break;
			
		case WRONG_FILE_FOUND: // file exists but its license is for the wrong model
			text_Activation_Title.setText("Wrong license file");
			text_Activation_Subtitle.setText("We found a license file in your model folder, but not the one needed for " + p_ModelSettings.p_ModelName +"." 
											+ System.lineSeparator() +"Please follow these steps to re-create a valid license file." 
											+ System.lineSeparator() +"You may skip steps 1 and 2 if you have a license key already."); 
			gr_Help_Activation.setVisible(true);
			break;
			
		case CORRUPTED_FILE_FOUND: // file exists but is unreadable
			text_Activation_Title.setText("License file corrupted");
			text_Activation_Subtitle.setText("We cannot extract important details from your license file " + p_FileName + "."
					+ System.lineSeparator() +"Please follow these steps to re-create a valid license file."
					+ System.lineSeparator() +"You may skip steps 1 and 2 if you have a license key already."); 
			gr_Help_Activation.setVisible(true);
			break;
			
		case CLOUD: // license checker active but in Miremex Cloud and using a product needing a license (no trial version)
			String noPremiumTitle = "Premium content not available";
			String noPremiumSubtitle = "Premium content cannot be used from the cloud." + System.lineSeparator()
											+ "Please download the App version to activate full functionality";
			f_ShowPopup_Cloud(false, noPremiumTitle, noPremiumSubtitle);
			return false;
					
		case NO_INTERNET: // license checker active but NTP server inaccessible // NEEDS TO BE REALLY TESTED
			String noInternetTitle = "No internet connection";
			String noInternetSubtitle = "We could not access the server at 'pool.ntp.org' to validate your license."  + System.lineSeparator() 
											+ "We had to finish this model run. Please follow these steps and restart your model.";
			f_ShowPopup_NoInternet(false, noInternetTitle, noInternetSubtitle);
			return false;
			
		default: // unknown error
			error("Unexpected license state " + v_LicenseState.toString() + " found in start of LicenseChecker " + getName() + ".showResults()."
					       + " Ensure this cannot happen."); 
			// KEEP EXECUTING TO LET USER HAVE A LOOK AT PROGRAM
			break;
		}
		
		// Navigate the app to the right panel 
		va_ActivationWizards.navigateTo();
		getEngine().finish();
		
		return false;
	}
	
	private void f_WriteLicenseFile(String licenseKey) {

		try {
			File licenseFile = new File(p_FileName); // FIXME add check for file open??
			OutputStreamWriter outputStreamWriter = null;
			outputStreamWriter = new OutputStreamWriter(
			          new FileOutputStream(licenseFile), "UTF8");
		    outputStreamWriter.write(licenseKey);
		    outputStreamWriter.close();
		    
		} catch (Exception ex) {
			traceln("Error while writing license file to your model folder: " + ex.toString());
		}
		
	}
	
	public boolean canRunPremiumContent() {  
		// DISCLAIMER: This function should be called in the actions of the LicenseChecker frame + from the ModelProperties actions
		// VERY IMPRTANT -> THE USER MUST BE ABLE TO SEE THE CONSEQUING BLOCK / TOGGLE, THUS ERROR NEEDS TO BE THROWN IN BASE_BLOCK WHEN POSSIBLE
		if(v_LicenseState == null) {
			return false; // NOT TO RUN THE MODEL
			}
		switch(v_LicenseState) {
			case NOT_NEEDED:
				if(p_TestMode) {
					return false;
				} else {
					return true;
				}
			case TRIAL_ACTIVE:
				return true;
			case ACTIVE:
				return true;
			case TRIAL_EXPIRED:
				return false;
			case EXPIRED:
				return false;
			case NO_FILE_FOUND:
				return false;
			case WRONG_FILE_FOUND:
				return false;
			case CORRUPTED_FILE_FOUND:
				return false;
			case CLOUD:
				return false;
			case NO_INTERNET:
				return false;
			default:
				error("Unexpected license type " + v_LicenseState.toString() + " found in LicenseChecker " + getName() + ".canRunPremiumContent().");
				return false;
			}
	}
	
	// FUNCTION THAT RETURNS THE LICENSE EXPIRATION DATE IF IT EXISTS
	public Date getExpirationDate() {
		return v_LicenceExpirationDate;
	}
	
	// FUNCTION THAT RETURNS THE LICENSE RUNTIME END DATE (IF EXISTS)
	public Date getTrialExpirationDate() {
		if(p_ApplyTrial) {
			return p_TrialEndDate;
		}
		else {
			return null;
		}
	}
	
	private String f_getDateFormatted(Date dateToFormat) {
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy"); 
		return dateFormat.format(dateToFormat);		
	}
	
	private void f_ShowPopup_NoInternet(boolean allowContinuedUsage, String title, String subtitle){ // FIXME page up 720 pixels when starting model and introduction panel
		// FIXME : it still went into the panel
	
		text_NoInternet_Title.setText(title);
		text_NoInternet_Subtitle.setText(subtitle);
		
		if(p_ModelSettings.p_TypeProduct.equals(OL_TypeProduct.MODEL)) {
			// store initial viewpoint of the user - create a new VA on main agent
			ViewArea pageViewArea = new ViewArea(this.getRootAgent(), "irrelevant", -5000, -5000, 1920, 1080); // Page size setup in templates
			ShapeTopLevelPresentationGroup shapeTL = gr_Help_NoInternet.getPresentable().getPresentationShape();
			shapeTL.remove(gr_Help_NoInternet);
			pageViewArea.navigateTo();
			getRootAgent().getPresentationShape().insert(getRootAgent().getPresentationShape().size(), gr_Help_NoInternet);
			gr_Help_NoInternet.setPos(-4400, -4850); //FIXME: Initiate this using the size of the NoInternet frame and the PageViewArea
			gr_Help_NoInternet.setVisible(true);
			
			if(allowContinuedUsage)
			{
				p_ModelSettings.f_RegisterPopup();
				gr_Help_NoInternet_ButtonContinue.setVisible(true);
				pageViewArea.navigateTo();
			}
			else
			{
				gr_Help_NoInternet_ButtonContinue.setVisible(false);
				getEngine().finish();
			}
		}
		else {
			gr_Help_NoInternet.setY(0.0);
			gr_Help_NoInternet.setVisible(true);
			gr_Help_NoInternet_ButtonContinue.setVisible(false);
			va_ActivationWizards.navigateTo();
			getEngine().finish();
		}
		
	}
	
	
	private void f_ShowPopup_Cloud(boolean allowContinuedUsage, String title, String subtitle){ // FIXME page up 720 pixels when starting model and introduction panel
		// FIXME : it still went into the panel
	
		text_Cloud_Title.setText(title);
		text_Cloud_Subtitle.setText(subtitle);
		

		// store initial viewpoint of the user - create a new VA on main agent
		ViewArea pageViewArea = new ViewArea(this.getRootAgent(), "irrelevant", -5000, -5000, 1920, 1080); // Page size setup in templates
		ShapeTopLevelPresentationGroup shapeTL = gr_Help_Cloud.getPresentable().getPresentationShape();
		shapeTL.remove(gr_Help_Cloud);
		pageViewArea.navigateTo();
		getRootAgent().getPresentationShape().insert(getRootAgent().getPresentationShape().size(), gr_Help_Cloud);
		gr_Help_Cloud.setPos(-4400, -4850); // FIXME: move in such a way that it is always centered and visible no matter which is the loaction and size of the PageViewArea-> init if initalized in the correct ViewArea??
		gr_Help_Cloud.setVisible(true);
		
		if(allowContinuedUsage)
		{
			// Let the user continue with the free version
			p_ModelSettings.f_RegisterPopup();
			gr_Help_Cloud_ContinueButton.setVisible(true);
			pageViewArea.navigateTo();
		}
		else
		{
			// Stop the model run
			gr_Help_Cloud_ContinueButton.setVisible(false);
			getEngine().finish();
		}
	}
	
	private void f_ExecuteAdditionalUserCode() {
		/* 
		Actions to be executed here can call LicenseChecker-functions.
		 */
		if(v_LicenseState == null) { // license state could not be determined
			error("It appears your license file has been corrupted. Please delete the file named " + p_FileName + " from your model folder and re-activate your license."); 
		}
		
		switch(v_LicenseState){
		case NOT_NEEDED:
			p_Action_LicenseNotNeeded();
			break;
		case TRIAL_ACTIVE:
			p_Action_LicenseTrialActive();
			break;
		case TRIAL_EXPIRED:
			p_Action_LicenseTrialExpired();
			break;
		case ACTIVE:
			p_Action_LicenseActive();
			break;
		case EXPIRED:
			p_Action_LicenseExpired();
			break;
		case NO_FILE_FOUND: // license checker active but no license available
			p_Action_LicenseNoFileFound();
			break;
		case WRONG_FILE_FOUND: // license other than this one found in folder
			p_Action_LicenseWrongFile();
			break;
		case CORRUPTED_FILE_FOUND: // license file found but unreadable
			p_Action_LicenseFileCorrupted();
			break;
		case CLOUD: // license checker active but in Miremex Cloud and using a product needing a license (no trial version)
			p_Action_LicenseCloud();
			break;
		case NO_INTERNET: // license checker active but NTP server inaccessible
			p_Action_NoInternet();
			break;
		default: // unknown error
			error("It appears your license file has been corrupted. Please delete the file named " + p_FileName + " from your model folder and re-activate your license."); 
			break;
		}
		
	}
	void f_DeleteLicenseFile() {
		try {
			File licenseFile = new File(p_FileName); // FIXME add check for file open? Read or write permissions?
			licenseFile.delete();
		} catch (Exception ex) {
			Logger.logError("Error while deleting license file from your model folder: " + ex.toString());
		}
	}
	// BUTTON ACTIONS =================================================================================
	
	void f_ActivateLicense() { 
		// From the button event on the activate panel
		
		if(!eb_emailAddress.getText().isEmpty()) {
			v_busyCheckingLicense=true;
			
			if(eb_emailAddress.getText().equals(v_DefaultText_EnterEmail)) {
				getExperimentHost().showMessageDialog("You did not enter a valid email address. Please enter a valid email address then click enter");
			}
			else {
				String responseFromServer = f_GetLicenseFromServer(); // FIXME add a message that we are working on it 
				traceln(responseFromServer);
				f_WriteLicenseFile(responseFromServer);
			
				if(v_RealDate == null) { // COULD NOT READ ACTUAL DATE
					String noInternetTitle = "No internet connection";
					String noInternetSubtitle = "We could not establish a connection to 'pool.ntp.org'. Please follow these steps, "  + System.lineSeparator() 
													+ "then restart your model. Only then can we finish license activation.";
					f_ShowPopup_NoInternet(false, noInternetTitle, noInternetSubtitle);
										
				} else {
						try {
							
							v_LicenseState = ac_CheckLicense();
					  	 	 }  catch (Exception e) {
							Logger.logError("We could not check your license, there is an error in trying to run LicenseChecker.ac_CheckLicense() in rec_ButtonActivate. Please contact support@acme.example");
						}
						
						
						if(v_LicenseState != null && v_LicenseState.equals(OL_TypeLicense.ACTIVE)) {
							getExperimentHost().showMessageDialog("Thank you for activating your license for " + p_ModelSettings.p_ModelName +". You can find the license file named '" + p_FileName + "' in your model folder." + System.lineSeparator()
									+ "Please restart this model to start using " + p_ModelSettings.p_ModelName + ". Enjoy.");
						}
						else {
							getExperimentHost().showMessageDialog("This license key seems invalid (License state found as " + (v_LicenseState!=null?v_LicenseState.toString():"ACTIONCHART_ERROR") + "). Please try again.");
							f_DeleteLicenseFile();
						}			
				}
			}
		}
		else {
			getExperimentHost().showMessageDialog("Please enter a valid license key first under step '3'.");
		}
		getEngine().finish();
		v_busyCheckingLicense=false;
		

		
	
	 	}

	// REQUEST FUNCTION =================================================================================
	
	String f_GetLicenseFromServer()  // FIXME : we user RealDate -> Is the onClick of the button happening outside the EngineCallback? Then we get null date too + any internet controls need to be outside engine callback to avoid double error messages
	{
	    if (p_ProductCodes == null || p_ProductCodes.length == 0) {
	        traceln("Product codes are empty - license checker cannot continue");
	        return "X";
	    }

	    String requestKey = f_getRequestKey();

	    // 1. Plain request key
	    // 2. Request key with a dash after every 4 characters
	    LinkedHashSet<String> computerCodeCandidates = new LinkedHashSet<>();
	    computerCodeCandidates.add(requestKey);
	    
	    computerCodeCandidates.add(addDashesEvery4(requestKey));

	    for (String computerCode : computerCodeCandidates) {

	        traceln("Trying ComputerCode: " + computerCode);

	        for (String productCode : p_ProductCodes) {
	            traceln("Checking license for PRODUCT CODE" + productCode);
	            try (CloseableHttpClient client = HttpClients.createDefault()) {

	                JSONObject inputJson = new JSONObject()
	                        .put("Email", eb_emailAddress.getText())
	                        .put("ModelCode", productCode)
	                        .put("ComputerCode", computerCode);

	                traceln("License check input data: " + inputJson.toString());

	                HttpGetWithEntity request = new HttpGetWithEntity(
	                        System.getProperty("brilevia.licenseServer", "https://api.partner.example") + "/api/v1/SimulatorLicense/GetSimulatorLicense"
	                );

	                request.setHeader("Content-Type", "application/json");
	                request.setHeader("Accept", "application/json");

	                request.setEntity(
	                        new StringEntity(
	                                inputJson.toString(),
	                                "UTF-8"
	                        )
	                );

	                String returnValue = f_SendLicenseRequest(request, client);

	                if (returnValue != null) {
	                    return returnValue; // success -> stop immediately
	                }

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    return "No License found";
	}	
	
	private String f_SendLicenseRequest(
	        HttpGetWithEntity request,
	        CloseableHttpClient client
	) {

	    try (CloseableHttpResponse response = client.execute(request)) {

	        String body = EntityUtils.toString(
	                response.getEntity(),
	                "UTF-8"
	        );

	        int statusCode = response.getStatusLine().getStatusCode();

	        System.out.println("Status: " + statusCode);
	        System.out.println("Response Body: " + body);

	        JSONObject json = new JSONObject(body);

	        if ("Success".equalsIgnoreCase(json.optString("status"))
	                && json.optInt("statusCode") == 200) {

	            JSONArray dataArray = json.getJSONArray("data");

	            if (dataArray.length() > 0) {

	                v_LicenseFromServer = new License(dataArray.getJSONObject(0));

	                System.out.println("\u2705 License loaded successfully:");
	                System.out.println(v_LicenseFromServer.toString());

					LocalDateTime realDateAsLocal = v_RealDate.toInstant()
							.atZone(ZoneId.systemDefault())
							.toLocalDateTime();
		            if (v_LicenseFromServer.getExpirationDate().isAfter(realDateAsLocal)) {
		            	
		                return v_LicenseFromServer.getLicenseKey();
		            }
		            else
		            {
		                System.out.println("\u26a0\ufe0f License found - but expiration date is in the past");
		            }
	            } else {
	                System.out.println("\u26a0\ufe0f No license data found.");
	            }

	        } else {
	            System.out.println("\u26a0\ufe0f Server returned error: "
	                    + json.optString("message"));
	        }

	    } catch (Exception e) {
	        System.err.println("\u274c Failed to parse license JSON");
	        e.printStackTrace();
	    }
	    return null;
	}
	
	String addDashesEvery4(String input) { // same key, with a dash after every 4 characters
	    if (input == null) return null;

	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < input.length(); i++) {
	        if (i > 0 && i % 4 == 0) {
	            sb.append("-");
	        }
	        sb.append(input.charAt(i));
	    }

	    return sb.toString();
	}


	
	// generated elements --- DO NOT EDIT IN THIS SECTION ---

	private double _datasetUpdateTime_xjal() {
		return time();
	}
	
	public ViewArea va_ActivationWizards = new ViewArea(this, null, -20.0, -20.0, 860.0, 720.0);
	
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> _output)
	{
		if(_output!=null){
			_output.put("va_ActivationWizards", va_ActivationWizards);
		}
		return 1+super.getViewAreas(_output);
	}
	
	
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		super.isPublicPresentationDefined();
		return true;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a)
	{
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	@MireMexInternalCodegenAPI
	private void _initialize_level_xjal()
	{
		level.addAll(new LevelElement[]{ gr_SetupElements, gr_Help_Activation, gr_Help_Cloud, text_Title_Functions1, text_Title_Functions2, gr_Help_NoInternet, text283 });
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky)
	{
		switch(_shape)
		{
			case _roundRectangle151:
			{
				ShapeRoundedRectangle self = roundRectangle151;
				getExperimentHost().openWebSite(p_URL_Buy);
				break;
			}
			case _rec_ButtonActivate:
			{
				ShapeRoundedRectangle self = rec_ButtonActivate;
				// license activation runs in its own thread
				new Thread(() -> {
					System.out.println("Starting license check in a new thread");
					f_ActivateLicense();
				}).start();
				break;
			}
			case _rec_Background2:
			{
				ShapeRoundedRectangle self = rec_Background2;
				return false;
			}
			case _roundRectangle155:
			{
				ShapeRoundedRectangle self = roundRectangle155;
				getExperimentHost().openWebSite(p_URL_Download_Windows);
				break;
			}
			case _roundRectangle162:
			{
				ShapeRoundedRectangle self = roundRectangle162;
				gr_Help_Cloud_ContinueButton.setVisible(false);
				p_ModelSettings.f_ClosePopup(gr_Help_Cloud);
				break;
			}
			case _roundRectangle156:
			{
				ShapeRoundedRectangle self = roundRectangle156;
				getExperimentHost().openWebSite(p_URL_Download_Mac);
				break;
			}
			case _roundRectangle159:
			{
				ShapeRoundedRectangle self = roundRectangle159;
				gr_Help_NoInternet_ButtonContinue.setVisible(false);
				p_ModelSettings.f_ClosePopup(gr_Help_NoInternet);
				break;
			}
			case _roundRectangle160:
			{
				ShapeRoundedRectangle self = roundRectangle160;
				getEngine().stop();
				break;
			}
			default:
				return super.onShapeClick(_shape, index, clickx, clicky);
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeShapeControlAction(int _shape, int index, String value)
	{
		switch(_shape)
		{
			case _eb_emailAddress:
			{
				ShapeTextField self = eb_emailAddress;
				if(value.equals(v_DefaultText_LicenseKey)) {
					getExperimentHost().showMessageDialog("Please enter the license key you obtained upon purchase.");
				}
				break;
			}
			default:
				super.executeShapeControlAction(_shape, index, value);
				break;
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getShapeControlDefaultValueString(int _shape, int index)
	{
		switch(_shape)
		{
			case _eb_emailAddress: return v_DefaultText_EnterEmail;
			default: return super.getShapeControlDefaultValueString(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	private void _rec_ButtonActivate_SetDynamicParams_xjal(ShapeRoundedRectangle shape)
	{
		shape.setFillColor(!eb_emailAddress.getText().isEmpty() && !v_busyCheckingLicense ? new Color(138, 3, 10) : ColorConstants.silver);
	}

	@MireMexInternalCodegenAPI
	private void _text275_SetDynamicParams_xjal(ShapeText shape)
	{
		shape.setColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void _text_Activation_ModelName_SetDynamicParams_xjal(ShapeText shape)
	{
		shape.setText(p_ModelSettings.p_ModelName);
	}

	@MireMexInternalCodegenAPI
	private void _gr_Help_Activation_SetDynamicParams_xjal(ShapeGroup shape)
	{
		shape.setY(0.0);
	}

	@MireMexInternalCodegenAPI
	private void _text_TrialExpired_ModelName1_SetDynamicParams_xjal(ShapeText shape)
	{
		shape.setText(p_ModelSettings.p_ModelName);
	}

	@MireMexInternalCodegenAPI
	private void _text_NoInternet_ModelName_SetDynamicParams_xjal(ShapeText shape)
	{
		shape.setText(p_ModelSettings.p_ModelName);
	}

	@MireMexInternalCodegenAPI
	private void _text283_SetDynamicParams_xjal(ShapeText shape)
	{
		boolean _visible = v_busyCheckingLicense;
		shape.setVisible(_visible);
	}

	@Override
	public Level[] getLevels()
	{
		return _getLevels_xjal;
	}


	protected Level level;
	private Level[] _getLevels_xjal;
	
	@MireMexInternalCodegenAPI protected static final Font _eb_emailAddress_Font = new Font("Roboto", Font.PLAIN , 14);
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Functions_Font = new Font("SansSerif", Font.BOLD , 16);
	@MireMexInternalCodegenAPI protected static final Font _text_Frame_Heading_Font = new Font("SansSerif", Font.BOLD , 24);
	@MireMexInternalCodegenAPI protected static final Font _text_Description_Font = new Font("SansSerif", Font.ITALIC , 14);
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Variables_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Parameters_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Variables1_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Activation_Title_Font = new Font("Roboto", Font.PLAIN , 34);
	@MireMexInternalCodegenAPI protected static final Font _text_Activation_Subtitle_Font = new Font("Roboto", Font.PLAIN , 16);
	@MireMexInternalCodegenAPI protected static final Font _text200_Font = new Font("Roboto", Font.PLAIN , 24);
	@MireMexInternalCodegenAPI protected static final Font _text202_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text213_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text214_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text272_Font = new Font("Roboto Medium", Font.PLAIN , 14);
	@MireMexInternalCodegenAPI protected static final Font _text275_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Activation_ModelName_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Subtitle2_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Subtitle3_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Cloud_Title_Font = _text_Activation_Title_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Cloud_Subtitle_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text276_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_TrialExpired_ModelName1_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text282_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text277_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Functions1_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Title_Functions2_Font = _text_Title_Functions_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_NoInternet_Title_Font = _text_Activation_Title_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_NoInternet_Subtitle_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text195_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text203_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text204_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text205_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text216_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_NoInternet_ModelName_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Subtitle5_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Subtitle7_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text206_Font = _text200_Font;
	@MireMexInternalCodegenAPI protected static final Font _text_Subtitle6_Font = _text_Activation_Subtitle_Font;
	@MireMexInternalCodegenAPI protected static final Font _text279_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text280_Font = _text272_Font;
	@MireMexInternalCodegenAPI protected static final Font _text283_Font = _text272_Font;
	
	protected static final Color _roundRectangle151_Fill_Color = new Color(-7732470, true);
	protected static final Color _rec_ButtonActivate_Fill_Color = new Color(-7732470, true);
	protected static final Color _roundRectangle155_Fill_Color = new Color(-7732470, true);
	protected static final Color _roundRectangle162_Line_Color = new Color(-4112078, true);
	@MireMexInternalCodegenAPI protected static final Color _text282_Color = new Color(-7732470, true);
	protected static final Color _roundRectangle156_Fill_Color = new Color(-7732470, true);
	protected static final Color _roundRectangle159_Line_Color = new Color(-7732470, true);
	@MireMexInternalCodegenAPI protected static final Color _text279_Color = new Color(-7732470, true);
	protected static final Color _roundRectangle160_Fill_Color = new Color(-7732470, true);
	
	public LicenseChecker(Engine engine, Agent owner, AgentList<? extends LicenseChecker> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	
	@MireMexInternalCodegenAPI private void instantiateBaseStructureThis_xjal() {
		instantiatePersistentElements_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI private void setupReferences_xjal() {
	}

	/*
	* Declarations of persistent objects
	*/
	protected ShapeRoundedRectangle rec_FrameMain;
	protected ShapeRoundedRectangle rec_FrameFunctions;
	protected ShapeText text_Title_Functions;
	protected ShapeText text_Frame_Heading;
	protected ShapeText text_Description;
	protected ShapeRoundedRectangle rec_FrameVariables;
	protected ShapeText text_Title_Variables;
	protected ShapeRoundedRectangle rec_FrameParameters;
	protected ShapeText text_Title_Parameters;
	protected ShapeRoundedRectangle rec_FrameVariables1;
	protected ShapeText text_Title_Variables1;
	protected ShapeGroup gr_SetupElements;
	protected ShapeRoundedRectangle rec_Background;
	protected ShapeText text_Activation_Title;
	protected ShapeImage image43;
	protected ShapeText text_Activation_Subtitle;
	protected ShapeOval oval16;
	protected ShapeText text200;
	protected ShapeOval oval17;
	protected ShapeText text202;
	protected ShapeText text213;
	protected ShapeText text214;
	protected ShapeRoundedRectangle roundRectangle151;
	protected ShapeText text272;
	protected ShapeRoundedRectangle rec_ButtonActivate;
	protected ShapeText text275;
	protected ShapeText text_Activation_ModelName;
	protected ShapeText text_Subtitle2;
	protected ShapeText text_Subtitle3;
	protected ShapeGroup gr_Help_Activation;
	protected ShapeRoundedRectangle rec_Background2;
	protected ShapeRoundedRectangle rec_Background1;
	protected ShapeText text_Cloud_Title;
	protected ShapeImage image44;
	protected ShapeText text_Cloud_Subtitle;
	protected ShapeRoundedRectangle roundRectangle155;
	protected ShapeText text276;
	protected ShapeText text_TrialExpired_ModelName1;
	protected ShapeRoundedRectangle roundRectangle162;
	protected ShapeText text282;
	protected ShapeGroup gr_Help_Cloud_ContinueButton;
	protected ShapeRoundedRectangle roundRectangle156;
	protected ShapeText text277;
	protected ShapeGroup gr_Help_Cloud;
	protected ShapeText text_Title_Functions1;
	protected ShapeText text_Title_Functions2;
	protected ShapeImage im_Icon;
	protected ShapeRoundedRectangle rec_Background5;
	protected ShapeText text_NoInternet_Title;
	protected ShapeImage image46;
	protected ShapeText text_NoInternet_Subtitle;
	protected ShapeOval oval15;
	protected ShapeText text195;
	protected ShapeOval oval18;
	protected ShapeText text203;
	protected ShapeText text204;
	protected ShapeOval oval19;
	protected ShapeText text205;
	protected ShapeText text216;
	protected ShapeText text_NoInternet_ModelName;
	protected ShapeText text_Subtitle5;
	protected ShapeText text_Subtitle7;
	protected ShapeImage image;
	protected ShapeText text206;
	protected ShapeText text_Subtitle6;
	protected ShapeRoundedRectangle roundRectangle159;
	protected ShapeText text279;
	protected ShapeGroup gr_Help_NoInternet_ButtonContinue;
	protected ShapeRoundedRectangle roundRectangle160;
	protected ShapeText text280;
	protected ShapeGroup gr_Help_NoInternet;
	protected ShapeText text283;
	protected ShapeTextField eb_emailAddress;
	
	@MireMexInternalCodegenAPI protected static final int _rec_FrameMain = 14;
	@MireMexInternalCodegenAPI protected static final int _rec_FrameFunctions = 15;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Functions = 16;
	@MireMexInternalCodegenAPI protected static final int _text_Frame_Heading = 17;
	@MireMexInternalCodegenAPI protected static final int _text_Description = 18;
	@MireMexInternalCodegenAPI protected static final int _rec_FrameVariables = 19;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Variables = 20;
	@MireMexInternalCodegenAPI protected static final int _rec_FrameParameters = 21;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Parameters = 22;
	@MireMexInternalCodegenAPI protected static final int _rec_FrameVariables1 = 23;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Variables1 = 24;
	@MireMexInternalCodegenAPI protected static final int _gr_SetupElements = 25;
	@MireMexInternalCodegenAPI protected static final int _rec_Background = 26;
	@MireMexInternalCodegenAPI protected static final int _text_Activation_Title = 27;
	@MireMexInternalCodegenAPI protected static final int _image43 = 28;
	@MireMexInternalCodegenAPI protected static final int _text_Activation_Subtitle = 29;
	@MireMexInternalCodegenAPI protected static final int _oval16 = 30;
	@MireMexInternalCodegenAPI protected static final int _text200 = 31;
	@MireMexInternalCodegenAPI protected static final int _oval17 = 32;
	@MireMexInternalCodegenAPI protected static final int _text202 = 33;
	@MireMexInternalCodegenAPI protected static final int _text213 = 34;
	@MireMexInternalCodegenAPI protected static final int _text214 = 35;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle151 = 36;
	@MireMexInternalCodegenAPI protected static final int _text272 = 37;
	@MireMexInternalCodegenAPI protected static final int _rec_ButtonActivate = 38;
	@MireMexInternalCodegenAPI protected static final int _text275 = 39;
	@MireMexInternalCodegenAPI protected static final int _text_Activation_ModelName = 40;
	@MireMexInternalCodegenAPI protected static final int _text_Subtitle2 = 41;
	@MireMexInternalCodegenAPI protected static final int _text_Subtitle3 = 42;
	@MireMexInternalCodegenAPI protected static final int _gr_Help_Activation = 43;
	@MireMexInternalCodegenAPI protected static final int _rec_Background2 = 44;
	@MireMexInternalCodegenAPI protected static final int _rec_Background1 = 45;
	@MireMexInternalCodegenAPI protected static final int _text_Cloud_Title = 46;
	@MireMexInternalCodegenAPI protected static final int _image44 = 47;
	@MireMexInternalCodegenAPI protected static final int _text_Cloud_Subtitle = 48;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle155 = 49;
	@MireMexInternalCodegenAPI protected static final int _text276 = 50;
	@MireMexInternalCodegenAPI protected static final int _text_TrialExpired_ModelName1 = 51;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle162 = 52;
	@MireMexInternalCodegenAPI protected static final int _text282 = 53;
	@MireMexInternalCodegenAPI protected static final int _gr_Help_Cloud_ContinueButton = 54;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle156 = 55;
	@MireMexInternalCodegenAPI protected static final int _text277 = 56;
	@MireMexInternalCodegenAPI protected static final int _gr_Help_Cloud = 57;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Functions1 = 58;
	@MireMexInternalCodegenAPI protected static final int _text_Title_Functions2 = 59;
	@MireMexInternalCodegenAPI protected static final int _im_Icon = 60;
	@MireMexInternalCodegenAPI protected static final int _rec_Background5 = 61;
	@MireMexInternalCodegenAPI protected static final int _text_NoInternet_Title = 62;
	@MireMexInternalCodegenAPI protected static final int _image46 = 63;
	@MireMexInternalCodegenAPI protected static final int _text_NoInternet_Subtitle = 64;
	@MireMexInternalCodegenAPI protected static final int _oval15 = 65;
	@MireMexInternalCodegenAPI protected static final int _text195 = 66;
	@MireMexInternalCodegenAPI protected static final int _oval18 = 67;
	@MireMexInternalCodegenAPI protected static final int _text203 = 68;
	@MireMexInternalCodegenAPI protected static final int _text204 = 69;
	@MireMexInternalCodegenAPI protected static final int _oval19 = 70;
	@MireMexInternalCodegenAPI protected static final int _text205 = 71;
	@MireMexInternalCodegenAPI protected static final int _text216 = 72;
	@MireMexInternalCodegenAPI protected static final int _text_NoInternet_ModelName = 73;
	@MireMexInternalCodegenAPI protected static final int _text_Subtitle5 = 74;
	@MireMexInternalCodegenAPI protected static final int _text_Subtitle7 = 75;
	@MireMexInternalCodegenAPI protected static final int _image = 76;
	@MireMexInternalCodegenAPI protected static final int _text206 = 77;
	@MireMexInternalCodegenAPI protected static final int _text_Subtitle6 = 78;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle159 = 79;
	@MireMexInternalCodegenAPI protected static final int _text279 = 80;
	@MireMexInternalCodegenAPI protected static final int _gr_Help_NoInternet_ButtonContinue = 81;
	@MireMexInternalCodegenAPI protected static final int _roundRectangle160 = 82;
	@MireMexInternalCodegenAPI protected static final int _text280 = 83;
	@MireMexInternalCodegenAPI protected static final int _gr_Help_NoInternet = 84;
	@MireMexInternalCodegenAPI protected static final int _text283 = 85;
	@MireMexInternalCodegenAPI protected static final int _eb_emailAddress = 86;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 87;
	
	@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542803813237915L;
	
	
	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

	private void instantiatePersistentElements_xjal() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		_getLevels_xjal = (Level[]) UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level });
		_createPersistentElementsBP0_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	@MireMexInternalCodegenAPI private void _createPersistentElementsBP0_xjal() {
		eb_emailAddress = new ShapeTextField(this, true, 95.0, 422.0, 525.0, 40.0, controlDefault, controlDefault, true, _eb_emailAddress_Font)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807084881039L;
			@Override
			@MireMexInternalCodegenAPI
			public void action()
			{
				executeShapeControlAction(_eb_emailAddress, 0, value);
			}
			
			@Override
			public void setValueToDefault()
			{
				setText(getShapeControlDefaultValueString(_eb_emailAddress, 0));
			}
        };
		
		rec_FrameMain = new ShapeRoundedRectangle(false, -590.0, -180.0, 0.0, black, silver, 1210.0, 710.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rec_FrameMain.setVisible(false);
		rec_FrameFunctions = new ShapeRoundedRectangle(false, -580.0, -80.0, 0.0, black, lightSkyBlue, 290.0, 600.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rec_FrameFunctions.setVisible(false);
		text_Title_Functions = new ShapeText(SHAPE_DRAW_2D, false, -440.0, -70.0, 0.0, 0.0, black, "Functions", _text_Title_Functions_Font, ALIGNMENT_CENTER);
		text_Title_Functions.setVisible(false);
		text_Frame_Heading = new ShapeText(SHAPE_DRAW_2D, false, 10.0, -170.0, 0.0, 0.0, black, "License checker", _text_Frame_Heading_Font, ALIGNMENT_CENTER);
		text_Frame_Heading.setVisible(false);
		text_Description = new ShapeText(SHAPE_DRAW_2D, false, -570.0, -130.0, 0.0, 0.0, black, "Should be added once to every model on Main.\nSetup a license check for your model.", _text_Description_Font, ALIGNMENT_LEFT);
		text_Description.setVisible(false);
		rec_FrameVariables = new ShapeRoundedRectangle(false, -280.0, -80.0, 0.0, black, lemonChiffon, 290.0, 600.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rec_FrameVariables.setVisible(false);
		text_Title_Variables = new ShapeText(SHAPE_DRAW_2D, false, -140.0, -70.0, 0.0, 0.0, black, "Variables & constants", _text_Title_Variables_Font, ALIGNMENT_CENTER);
		text_Title_Variables.setVisible(false);
		rec_FrameParameters = new ShapeRoundedRectangle(false, 20.0, -80.0, 0.0, black, lightSteelBlue, 290.0, 600.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rec_FrameParameters.setVisible(false);
		text_Title_Parameters = new ShapeText(SHAPE_DRAW_2D, false, 160.0, -70.0, 0.0, 0.0, black, "Parameters", _text_Title_Parameters_Font, ALIGNMENT_CENTER);
		text_Title_Parameters.setVisible(false);
		rec_FrameVariables1 = new ShapeRoundedRectangle(false, 320.0, -80.0, 0.0, black, gold, 290.0, 600.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rec_FrameVariables1.setVisible(false);
		text_Title_Variables1 = new ShapeText(SHAPE_DRAW_2D, false, 470.0, -70.0, 0.0, 0.0, black, "Events", _text_Title_Variables1_Font, ALIGNMENT_CENTER);
		text_Title_Variables1.setVisible(false);
		rec_Background = new ShapeRoundedRectangle(true, 0.0, 0.0, 0.0, gray, white, 810.0, 680.0, 10.0, 1.0, LINE_STYLE_SOLID);
		text_Activation_Title = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 60.0, 0.0, 0.0, black, "License activation text", _text_Activation_Title_Font, ALIGNMENT_LEFT);
		image43 = new ShapeImage(this, SHAPE_DRAW_2D3D, true, 34.0, 60.0, 0.0, 0.0, 89.0, 89.0, "/brilevia/", new String[]{"icon_LicenseChecker_96x96.png"});
		text_Activation_Subtitle = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 105.0, 0.0, 0.0, gray, "Some subtitle text updated in canRunPremumContent().\nPlease follow these steps to re-activate your license. ", _text_Activation_Subtitle_Font, ALIGNMENT_LEFT);
		oval16 = new ShapeOval(SHAPE_DRAW_2D3D, true, 60.5, 374.5, 0.0, 0.0, black, white, 20.5, 20.5, 10.0, 1.0, LINE_STYLE_SOLID);
		text200 = new ShapeText(SHAPE_DRAW_2D, true, 60.0, 360.0, 0.0, 0.0, black, "B", _text200_Font, ALIGNMENT_CENTER);
		oval17 = new ShapeOval(SHAPE_DRAW_2D3D, true, 60.5, 224.5, 0.0, 0.0, black, white, 20.5, 20.5, 10.0, 1.0, LINE_STYLE_SOLID);
		text202 = new ShapeText(SHAPE_DRAW_2D, true, 60.0, 209.0, 0.0, 0.0, black, "A", _text202_Font, ALIGNMENT_CENTER);
		text213 = new ShapeText(SHAPE_DRAW_2D, true, 95.0, 212.0, 0.0, 0.0, black, "Don't have a license? Purchase one online", _text213_Font, ALIGNMENT_LEFT);
		text214 = new ShapeText(SHAPE_DRAW_2D, true, 95.0, 362.0, 0.0, 0.0, black, "Already have a license? Activate your product", _text214_Font, ALIGNMENT_LEFT);
		roundRectangle151 = new ShapeRoundedRectangle(true, 235.0, 282.0, 0.0, null, _roundRectangle151_Fill_Color, 190.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807084881051L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle151, 0, clickx, clicky);
			}
		};
		text272 = new ShapeText(SHAPE_DRAW_2D, true, 331.0, 294.0, 0.0, 0.0, white, "BUY YOUR LICENSE", _text272_Font, ALIGNMENT_CENTER);
		rec_ButtonActivate = new ShapeRoundedRectangle(true, 260.0, 480.0, 0.0, null, _rec_ButtonActivate_Fill_Color, 130.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807084881039L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_rec_ButtonActivate_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_rec_ButtonActivate, 0, clickx, clicky);
			}
		};
		text275 = new ShapeText(SHAPE_DRAW_2D, true, 326.0, 492.0, 0.0, 0.0, white, "ACTIVATE", _text275_Font, ALIGNMENT_CENTER)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807084881035L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_text275_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
		text_Activation_ModelName = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 30.0, 0.0, 0.0, gray, "<Model name>", _text_Activation_ModelName_Font, ALIGNMENT_LEFT)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807084881039L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_text_Activation_ModelName_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
		text_Subtitle2 = new ShapeText(SHAPE_DRAW_2D, true, 95.0, 242.0, 0.0, 0.0, gray, "Click below to purchase a license in case you dont have one", _text_Subtitle2_Font, ALIGNMENT_LEFT);
		text_Subtitle3 = new ShapeText(SHAPE_DRAW_2D, true, 95.0, 392.0, 0.0, 0.0, gray, "Enter the email address you used when purchasing your license to activate", _text_Subtitle3_Font, ALIGNMENT_LEFT);
		rec_Background2 = new ShapeRoundedRectangle(true, 0.0, 0.0, 0.0, gray, white, 810.0, 680.0, 10.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807080686031L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_rec_Background2, 0, clickx, clicky);
			}
		};
		rec_Background1 = new ShapeRoundedRectangle(true, 30.0, 220.0, 0.0, gray, white, 740.0, 200.0, 10.0, 1.0, LINE_STYLE_SOLID);
		text_Cloud_Title = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 260.0, 0.0, 0.0, black, "Premium content not available", _text_Cloud_Title_Font, ALIGNMENT_LEFT);
		image44 = new ShapeImage(this, SHAPE_DRAW_2D3D, true, 34.0, 250.0, 0.0, 0.0, 89.0, 89.0, "/brilevia/", new String[]{"icon_LicenseChecker_96x96.png"});
		text_Cloud_Subtitle = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 305.0, 0.0, 0.0, gray, "Premium content cannot be used from the cloud. \nPlease download the App version to access the full functionality.", _text_Cloud_Subtitle_Font, ALIGNMENT_LEFT);
		roundRectangle155 = new ShapeRoundedRectangle(true, 570.0, 370.0, 0.0, null, _roundRectangle155_Fill_Color, 190.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542807080686047L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle155, 0, clickx, clicky);
			}
		};
		text276 = new ShapeText(SHAPE_DRAW_2D, true, 665.0, 382.0, 0.0, 0.0, white, "DOWNLOAD (WINDOWS)", _text276_Font, ALIGNMENT_CENTER);
		text_TrialExpired_ModelName1 = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 240.0, 0.0, 0.0, gray, "<Model name>", _text_TrialExpired_ModelName1_Font, ALIGNMENT_LEFT)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542804064977100L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_text_TrialExpired_ModelName1_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
		roundRectangle162 = new ShapeRoundedRectangle(true, -100.0, -20.0, 0.0, _roundRectangle162_Line_Color, white, 190.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542803058590160L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle162, 0, clickx, clicky);
			}
		};
		text282 = new ShapeText(SHAPE_DRAW_2D, true, -4.0, -8.0, 0.0, 0.0, _text282_Color, "CONTINUE FREE VERSION", _text282_Font, ALIGNMENT_CENTER);
		roundRectangle156 = new ShapeRoundedRectangle(true, 410.0, 370.0, 0.0, null, _roundRectangle156_Fill_Color, 150.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542785823954128L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle156, 0, clickx, clicky);
			}
		};
		text277 = new ShapeText(SHAPE_DRAW_2D, true, 485.0, 382.0, 0.0, 0.0, white, "DOWNLOAD (MAC)", _text277_Font, ALIGNMENT_CENTER);
		text_Title_Functions1 = new ShapeText(SHAPE_DRAW_2D, false, 1080.0, 160.0, 0.0, 0.0, black, "Private / protected", _text_Title_Functions1_Font, ALIGNMENT_LEFT);
		text_Title_Functions1.setVisible(false);
		text_Title_Functions2 = new ShapeText(SHAPE_DRAW_2D, false, 1080.0, 530.0, 0.0, 0.0, black, "Public", _text_Title_Functions2_Font, ALIGNMENT_LEFT);
		text_Title_Functions2.setVisible(false);
		im_Icon = new ShapeImage(this, SHAPE_DRAW_2D, true, 1010.0, 0.0, 0.0, 0.0, 32.0, 32.0, "/brilevia/", new String[]{"icon_LicenseChecker_32x32.png"});
		rec_Background5 = new ShapeRoundedRectangle(true, 0.0, 0.0, 0.0, gray, white, 810.0, 680.0, 10.0, 1.0, LINE_STYLE_SOLID);
		text_NoInternet_Title = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 60.0, 0.0, 0.0, black, "No internet connection", _text_NoInternet_Title_Font, ALIGNMENT_LEFT);
		image46 = new ShapeImage(this, SHAPE_DRAW_2D3D, true, 34.0, 60.0, 0.0, 0.0, 96.0, 96.0, "/brilevia/", new String[]{"icon_NoInternet.png"});
		text_NoInternet_Subtitle = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 105.0, 0.0, 0.0, gray, "We cannot access the server at \"pool.ntp.org\". This prevents us from checking your\nlicense and we cannot activate any premium features.", _text_NoInternet_Subtitle_Font, ALIGNMENT_LEFT);
		oval15 = new ShapeOval(SHAPE_DRAW_2D3D, true, 65.5, 202.5, 0.0, 0.0, black, white, 20.5, 20.5, 10.0, 1.0, LINE_STYLE_SOLID);
		text195 = new ShapeText(SHAPE_DRAW_2D, true, 60.0, 190.0, 0.0, 0.0, black, "1", _text195_Font, ALIGNMENT_LEFT);
		oval18 = new ShapeOval(SHAPE_DRAW_2D3D, true, 65.5, 542.5, 0.0, 0.0, black, white, 20.5, 20.5, 10.0, 1.0, LINE_STYLE_SOLID);
		text203 = new ShapeText(SHAPE_DRAW_2D, true, 60.0, 530.0, 0.0, 0.0, black, "3", _text203_Font, ALIGNMENT_LEFT);
		text204 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 190.0, 0.0, 0.0, black, "Check your internet connection.", _text204_Font, ALIGNMENT_LEFT);
		oval19 = new ShapeOval(SHAPE_DRAW_2D3D, true, 65.5, 282.5, 0.0, 0.0, black, white, 20.5, 20.5, 10.0, 1.0, LINE_STYLE_SOLID);
		text205 = new ShapeText(SHAPE_DRAW_2D, true, 60.0, 270.0, 0.0, 0.0, black, "2", _text205_Font, ALIGNMENT_LEFT);
		text216 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 270.0, 0.0, 0.0, black, "Allow Firewall internet access", _text216_Font, ALIGNMENT_LEFT);
		text_NoInternet_ModelName = new ShapeText(SHAPE_DRAW_2D, true, 150.0, 30.0, 0.0, 0.0, gray, "<Model name>", _text_NoInternet_ModelName_Font, ALIGNMENT_LEFT)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542802991437008L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_text_NoInternet_ModelName_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
		text_Subtitle5 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 220.0, 0.0, 0.0, gray, "Is your Internet working? If you just turned it on now, RESTART this model.", _text_Subtitle5_Font, ALIGNMENT_LEFT);
		text_Subtitle7 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 300.0, 0.0, 0.0, gray, "On Windows, you may be asked to allow Internet access for this model as below.\nPlease click \"Allow access\".\nNOTE: You may also have to setup a manual exception for \"pool.ntp.org\" in your firewall settings.", _text_Subtitle7_Font, ALIGNMENT_LEFT);
		image = new ShapeImage(this, SHAPE_DRAW_2D3D, true, 100.0, 360.0, 0.0, 0.0, 200.0, 144.633, "/brilevia/", new String[]{"im_WindowsFirewall.png"});
		text206 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 530.0, 0.0, 0.0, black, "Contact IT support", _text206_Font, ALIGNMENT_LEFT);
		text_Subtitle6 = new ShapeText(SHAPE_DRAW_2D, true, 100.0, 560.0, 0.0, 0.0, gray, "In rare circumstances, your company IT might still block Internet access from this app.\nThey should be able to to grant an exception if you check with them.", _text_Subtitle6_Font, ALIGNMENT_LEFT);
		roundRectangle159 = new ShapeRoundedRectangle(true, -40.0, -20.0, 0.0, _roundRectangle159_Line_Color, white, 190.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542802991437008L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle159, 0, clickx, clicky);
			}
		};
		text279 = new ShapeText(SHAPE_DRAW_2D, true, 56.0, -8.0, 0.0, 0.0, _text279_Color, "CONTINUE FREE VERSION", _text279_Font, ALIGNMENT_CENTER);
		roundRectangle160 = new ShapeRoundedRectangle(true, 670.0, 630.0, 0.0, null, _roundRectangle160_Fill_Color, 130.0, 40.0, 20.0, 1.0, LINE_STYLE_SOLID)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542802992202911L;
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickx, double clicky)
			{
				return onShapeClick(_roundRectangle160, 0, clickx, clicky);
			}
		};
		text280 = new ShapeText(SHAPE_DRAW_2D, true, 736.0, 642.0, 0.0, 0.0, white, "CLOSE MODEL", _text280_Font, ALIGNMENT_CENTER);
		text283 = new ShapeText(SHAPE_DRAW_2D, true, 325.0, 520.0, 0.0, 0.0, silver, "Checking for licence...", _text283_Font, ALIGNMENT_CENTER)
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500543064997085343L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_text283_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
	}
	
	@MireMexInternalCodegenAPI private void _createPersistentElementsAP0_xjal() {
		gr_SetupElements = new ShapeGroup(this, SHAPE_DRAW_2D, false, 1650.0, 180.0, 0.0, 0.0, new Object[]{
			rec_FrameMain,
			rec_FrameFunctions,
			text_Title_Functions,
			text_Frame_Heading,
			text_Description,
			rec_FrameVariables,
			text_Title_Variables,
			rec_FrameParameters,
			text_Title_Parameters,
			rec_FrameVariables1,
			text_Title_Variables1
		});
		gr_SetupElements.setVisible(false);
		gr_Help_Activation = new ShapeGroup(this, SHAPE_DRAW_2D3D, true, 0.0, 0.0, 0.0, 0.0, new Object[]{
			rec_Background,
			text_Activation_Title,
			image43,
			text_Activation_Subtitle,
			oval16,
			text200,
			oval17,
			text202,
			text213,
			text214,
			roundRectangle151,
			text272,
			rec_ButtonActivate,
			text275,
			eb_emailAddress,
			text_Activation_ModelName,
			text_Subtitle2,
			text_Subtitle3
		})
		{
			@MireMexInternalCodegenAPI private static final long serialVersionUID = -8500542804078854620L;
			@Override
			@MireMexInternalCodegenAPI
			public void updateDynamicProperties()
			{
				_gr_Help_Activation_SetDynamicParams_xjal(this);
				super.updateDynamicProperties();
			}
		};
		gr_Help_Activation.setVisible(false);
		gr_Help_Cloud_ContinueButton = new ShapeGroup(this, SHAPE_DRAW_2D, true, 310.0, 390.0, 0.0, 0.0, new Object[]{
			roundRectangle162,
			text282
		});
		gr_Help_Cloud_ContinueButton.setVisible(false);
		gr_Help_Cloud = new ShapeGroup(this, SHAPE_DRAW_2D3D, true, 0.0, 740.0, 0.0, 0.0, new Object[]{
			rec_Background2,
			rec_Background1,
			text_Cloud_Title,
			image44,
			text_Cloud_Subtitle,
			roundRectangle155,
			text276,
			text_TrialExpired_ModelName1,
			gr_Help_Cloud_ContinueButton,
			roundRectangle156,
			text277
		});
		gr_Help_Cloud.setVisible(false);
		gr_Help_NoInternet_ButtonContinue = new ShapeGroup(this, SHAPE_DRAW_2D, true, 510.0, 650.0, 0.0, 0.0, new Object[]{
			roundRectangle159,
			text279
		});
		gr_Help_NoInternet_ButtonContinue.setVisible(false);
		gr_Help_NoInternet = new ShapeGroup(this, SHAPE_DRAW_2D3D, false, 0.0, 1490.0, 0.0, 0.0, new Object[]{
			rec_Background5,
			text_NoInternet_Title,
			image46,
			text_NoInternet_Subtitle,
			oval15,
			text195,
			oval18,
			text203,
			text204,
			oval19,
			text205,
			text216,
			text_NoInternet_ModelName,
			text_Subtitle5,
			text_Subtitle7,
			image,
			text206,
			text_Subtitle6,
			gr_Help_NoInternet_ButtonContinue,
			roundRectangle160,
			text280
		});
		gr_Help_NoInternet.setVisible(false);
	}

	@MireMexInternalCodegenAPI private void _createPersistentElementsBS0_xjal() {
	}

	@Override
	@MireMexInternalCodegenAPI public void doCreate() {
		super.doCreate();
		setupPlainVariables_LicenseChecker_xjal();
		
		Map<String, Set<?>> usdMapping = (Map<String, Set<?>>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		
		_createPersistentElementsAP0_xjal();
		_initialize_level_xjal();
		level.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level});
		icon.initialize_xjal((ModelElementDescriptor[]) getElementProperty("brilevia.LicenseChecker.icon", "modelElementDescriptors"), false, true, new Object[]{ im_Icon });
		icon.setIconOffsets(1010.0, 0.0);
		setupInitialConditions_xjal(LicenseChecker.class);
		_createPersistentElementsBS0_xjal();
		
		eb_emailAddress.setValueToDefault();
		
		

		
	}

	@Override
	@MireMexInternalCodegenAPI public void doStart() {
		super.doStart();
		
		e_CheckLibraryLicense.start();
		
		
	}

	@Override
	@MireMexInternalCodegenAPI public void onStartup() {
		super.onStartup();
		f_SanityCheck();
		
		v_RealDate = f_getActualDate();
		
		try {
			
			v_LicenseState = ac_CheckLicense();
	  	 	 }  catch (Exception e) {
			Logger.logError("We could not check your license, there is an error in trying to run LicenseChecker.ac_CheckLicense() on start. Please contact support@acme.example");
		}
		
		
		f_ExecuteAdditionalUserCode();
		
	}

	@Override
	@MireMexInternalCodegenAPI public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		setupPlainVariables_LicenseChecker_xjal();
	}

	@MireMexInternalCodegenAPI private void setupPlainVariables_LicenseChecker_xjal()
	{
		v_LicenceExpirationDate = null;
		v_RealDate = null;
		v_DefaultText_LicenseKey = "Enter the license key you received after purchase.";
		v_DefaultText_EnterEmail = "Enter the email address you used during purchasing your license.";
		v_busyCheckingLicense=false;
	}

	@Override
	@MireMexInternalCodegenAPI public void onDestroy()
	{
		e_CheckLibraryLicense.onDestroy();
		super.onDestroy();
		
	}

	@Override
	public AgentList<? extends LicenseChecker> getPopulation()
	{
		return (AgentList<? extends LicenseChecker>) super.getPopulation();
	}
	
	@Override
	public List<? extends LicenseChecker> agentsInRange(double distance)
	{
		return (List<? extends LicenseChecker>) super.agentsInRange(distance);
	}
    
}
