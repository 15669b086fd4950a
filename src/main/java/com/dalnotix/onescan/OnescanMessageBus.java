package com.dalnotix.onescan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnotix.onescan.exceptions.EBadMessageException;
import com.dalnotix.onescan.exceptions.EHTTPException;
import com.dalnotix.onescan.intents.OnescanLocaleChangedIntent;
import com.dalnotix.onescan.messageprocessors.AbstractMessageProcessor;
import com.dalnotix.onescan.messageprocessors.CitrusPayMessageProcessor;
import com.dalnotix.onescan.messageprocessors.DeviceStartupRequestMessageProcessor;
import com.dalnotix.onescan.messageprocessors.DeviceWipeMessageProcessor;
import com.dalnotix.onescan.messageprocessors.FaceMessageProcessor;
import com.dalnotix.onescan.messageprocessors.GetUserDataMessageProcessor;
import com.dalnotix.onescan.messageprocessors.InitialisationMessageProcessor;
import com.dalnotix.onescan.messageprocessors.MessageBusStartMessageProcessor;
import com.dalnotix.onescan.messageprocessors.PINChallengeMessageProcessor;
import com.dalnotix.onescan.messageprocessors.PassthroughMessageProcessor;
import com.dalnotix.onescan.messageprocessors.PerformUpdateMessageProcessor;
import com.dalnotix.onescan.messageprocessors.RegisterUserMessageProcessor;
import com.dalnotix.onescan.messageprocessors.UpdateUserDataMessageProcessor;
import com.dalnotix.onescan.messageprocessors.VaultCreditCardMessageProcessor;
import com.dalnotix.onescan.networking.NetworkManager;
import com.dalnotix.onescan.sdk.AppEvent;
import com.dalnotix.onescan.sdk.AppEventCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the entry and exit point of all messaging through the system.
 * 
 *
 */

public class OnescanMessageBus implements OnescanInactivityTimeout.IIdleCallback
{
	public static final String CONST_PROCESS_TYPE_PROP = "ProcessType";
	public static final String CONST_MESSAGE_TYPE_PROP = "MessageType";
	public static final String CONST_CERTIFICATE_SIGNING_REQUEST = "CSR";	
	private static final String CONST_PROCESS_TYPE_ONESCAN_CLIENT = "OnescanClient";
	private static final String CONST_SIGNAL_INTERNAL_ERROR = "internalError";
	private static final String CONST_EVENT_LISTENER_NAME = "OnescanEvent";
	/**
	 * 5 * 60 * 1000 = 300000; this value is passed to the timer unchanged.
	 */
	private static final int CONST_INACTIVITY_TIMEOUT_MILLISECONDS = 5 * 60 *  1000;
	private static final String CONST_DEFAULT_TENANT_ID = "TENANT_ID_PLACEHOLDER";

	private static OnescanMessageBus _singleton = null;
	private AppEventCallback _appEventCallback = null;

	/** Developers should not touch this - it is for native wiretap for debugging the API. */
	private boolean enableNativeWiretap = false;
	/** Resource strings to override those bundled. */
	private JSONObject _resouceStringOverrides = new JSONObject();
	private Context context;
	private IOnescanRepository repository;
	private OnescanCertificateManager certificateManager;
	private OnescanMessageFactory messageFactory;
	private OnescanCrypto crypto;
	private OnescanConfiguration configuration;
	private OnescanSecureState secureState;

	private OnescanAppPreferences preferences;
	private String currentExtraState;

	private boolean preventNative = false;

	private OnescanDevice device;
	private boolean initialised = false;
	private boolean isLocked = true;
	/**
	 * isEmbedded compares against this placeholder, so setting any other tenant ID marks the app
	 * as embedded.
	 */
	private String tenantID = CONST_DEFAULT_TENANT_ID;
		
	/**
	 * Keyed by each processor's processorType(). Hashtable rejects null keys and values with
	 * NullPointerException.
	 */
	private Hashtable<String, AbstractMessageProcessor> messageProcessors = new Hashtable<String, AbstractMessageProcessor>();
	private Hashtable<String, Object> workingState = new Hashtable<String, Object>();
	private OnescanInactivityTimeout _inactivityTimer = new OnescanInactivityTimeout(CONST_INACTIVITY_TIMEOUT_MILLISECONDS, this);
	private InactivityHook _inactivityHook;
	private OnescanLocaleChangedIntent localeChangedIntent;
	
	/**
	 * Runs the whole initialise sequence inside getInstance's lock. The class monitor is
	 * reentrant, so initialise can take the same lock again.
	 */
	private OnescanMessageBus(Context context)
	{
		this.context = context;		
		initialise();
	}

	/**
	 * Lets the app callback inspect an SDK event. A nextAction of 1 swallows the event and returns
	 * an empty string. Any other value is written back as NextAction and the JSON is
	 * re-serialised. Malformed JSON or a missing "event" field returns the input unchanged.
	 */
	public String ProcessSDKEvent(String eventAsJson) {

		try {
			JSONObject eventJson = new JSONObject(eventAsJson);
			AppEvent event = new AppEvent();
			event.event = eventJson.getString("event");
			event.nextAction = 0;
			if (_appEventCallback !=null) {
				_appEventCallback.outcome(event);
			}
			if (event.nextAction == 1 ) return "";

			eventJson.put("NextAction", event.nextAction);
			eventAsJson = eventJson.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eventAsJson;
	}


	@Override
	/**
	 * Called when excessive inactivity is detected by the system.
	 */
	public void inactivityDetected() 
	{
	
		// lock the message bus.
		lockMessageBus();
		// The bus is already locked at this point, so anything submitted in response to the kill
		// broadcast is filtered by allowThrough.
		killNativeActivities();
		
		// notify the client of the fact
		boolean fireMessage = true;
		
		// if a hook is available - a sub-class of OnescanMessageBus has foreknowledge
		// of a scenario where firing this message is unecessary - such as a login process.
		if (_inactivityHook != null)
			fireMessage = _inactivityHook.onInactivity();
		
		if (fireMessage == true)
			fireMessageBusLocked();
	}
	
	public void setPreventNative(boolean value) 
	{
		preventNative = value;
	}
	
	public boolean getPreventNative()
	{
		return preventNative;
	}
	
	/**
	 * Broadcasts directly rather than through broadcastMessage, so no extraState is attached and
	 * the stored extra state is not cleared.
	 */
	public void killNativeActivities()
	{
		try
		{
			OnescanMessage killNativeMessage = new OnescanMessage();		
			killNativeMessage.setProcessType(CONST_PROCESS_TYPE_ONESCAN_CLIENT);
			killNativeMessage.setMessageType("KillNative");

			Intent intent = new Intent(CONST_EVENT_LISTENER_NAME);
			intent.putExtra("onescanMessage", killNativeMessage.getAsJSONObject().toString());
			intent.putExtra("KillNative", true);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();			
		}
	}

	/**
	 * Allows for subclasses to gain insight to the inactivity event. Typical scenarios include
	 * allowing a login process to continue.
	 * @param hook
	 */
	public void setInactivityHook(InactivityHook hook)
	{
		this._inactivityHook = hook;
	}

	public void unlockMessageBus() 
	{
		isLocked = false;
	}
	
	public void lockMessageBus() 
	{
		isLocked = true;
	}
	
	public boolean getIsLocked()
	{
		return this.isLocked;
	}
	
	/**
	 * Goes through sendToHost, so the message is sanitised and broadcastMessage adds the
	 * MessageBusLocked flag extra.
	 */
	private void fireMessageBusLocked()
	{
		try
		{
			OnescanMessage inactivity = new OnescanMessage();		
			inactivity.setProcessType(CONST_PROCESS_TYPE_ONESCAN_CLIENT);
			inactivity.setMessageType("MessageBusLocked");
			this.sendToHost(inactivity);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();			
		}	
	}

	/**
	 * Get the singleton instance of the class
	 * @return
	 */
	public static OnescanMessageBus getInstance(Context context)
	{
		// The context from the first call is kept for the life of the singleton. Later contexts
		// are ignored until wipe clears the instance.
		synchronized (OnescanMessageBus.class) 
		{
			if (_singleton == null)
				_singleton = new OnescanMessageBus(context);
			
			return _singleton;
		}
	}

	
	/**
	 * Public interface to read certain aspects of the device state
	 * @throws JSONException 
	 */
	public JSONObject getDeviceStatus() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		OnescanLocale locale = new OnescanLocale(context);
		jsonObj.put("LocaleCountry", locale.getCountry());
		jsonObj.put("LocaleLanguage", locale.getLanguage());
		// Only a status read while unlocked restarts the timer. Reads while locked leave the timer
		// alone.
		boolean authorised = !this.getIsLocked();
		if (authorised == true)
			restartInactivityTimeout(); // looks like device is being used again
		jsonObj.put("Authorised", authorised);
		jsonObj.put("HasRepository", this.getRepository().repositoryExists(context));
		return jsonObj;
	}
	
	/**
	 * Ensures that the message bus is initialised before anything else -
	 */
	private void checkInitialised()
	{
		// The initialised flag is set only through setInitialised, so until then every call reruns
		// initialise.
		synchronized(OnescanMessageBus.class)
		{
			if (initialised == false)
				initialise();
		}
	}
	
	/**
	 * Registers the system intents required for the service
	 */
	private void registerSystemIntents()
	{
		localeChangedIntent = new OnescanLocaleChangedIntent();	    
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
	    getApplicationContext().registerReceiver(localeChangedIntent, intentFilter);
	}

	private void unregisterSystemIntents()
	{
		getApplicationContext().unregisterReceiver(localeChangedIntent);
	}
	
	/**
	 * Provides access to the initialised property, where clients and others need to-know
	 * in progessing.
	 * 
	 * @return
	 */
	public boolean getInitialised()
	{
		return this.initialised;
	}

	public void setInitialised()
	{
		this.initialised = true;
	}
	
	/**
	 * Initialise the container
	 */
	private void initialise()
	{
		synchronized(OnescanMessageBus.class)
		{
			try
			{
				// Steps run in order, and the first exception skips the rest. Fields assigned
				// before it keep their new values, and the failure is broadcast as an internal
				// error.
				startInactivityTimeout();
				
				secureState = new OnescanSecureState();
				certificateManager = new OnescanCertificateManager();
				configuration = new OnescanConfiguration();
				crypto = new OnescanCrypto();
				device = new OnescanDevice(context);
				messageFactory = new OnescanMessageFactory();
				repository =  new OnescanRepositoryRealm(this);
				preferences = new OnescanAppPreferences(this);
		
				// Processors must be registered before fireStartupMessages, which routes its
				// message through lookupMessageProcessor.
				registerMessageProcessors();
				
				registerSystemIntents();
				
				start();
				// This is processed synchronously, not via the service. The bus starts locked, so
				// the message passes only because InitialiseCrypto from OnescanClient is on the
				// allowThrough list.
				fireStartupMessages();
			}
			catch (Exception ex)
			{
				signalInternalError(ex);
			}	
		}
	}
	
	
	/**
	 * Get the application context of the host application
	 * 
	 * @return
	 */
	public Context getApplicationContext()
	{
		Context context = null;
		
		try
		{
			// On failure the error is reported and null is returned, so callers can receive null.
			context = this.context.getApplicationContext();
		}
		catch (Exception ex)
		{
			signalInternalError(ex);
		}
		
		return context;
	}

	/**
	 * Get the service context of the host application
	 * @return
	 */
	public Context getServiceContext()
	{
		return this.context;
	}
	
	
	
	/**
	 * Get the working state hashtable
	 * @return
	 */
	public Hashtable<String, Object> getWorkingState()
	{
		// Returns the live table shared by everything using the bus, not a copy.
		return workingState;
	}

	/**
	 * Get the messageFactory
	 * @return
	 */
	public OnescanMessageFactory getMessageFactory()
	{
		return this.messageFactory;
	}
	
	public OnescanDevice getDevice()
	{
		return this.device;
	}
	
	/**
	 * Repository manager instance association with message bus
	 * @return
	 */
	public IOnescanRepository getRepository()
	{
		return this.repository;
	}
	
	/**
	 * Obtain the cerficate manager instance for the message bus
	 * @return
	 */
	public OnescanCertificateManager getCertificateManager()
	{
		return this.certificateManager;
	}

	public OnescanCrypto getCrypto()
	{
		return this.crypto;
	}

	public OnescanConfiguration getConfiguration()
	{
		return this.configuration;
	}
	
	public OnescanSecureState getSecureState()
	{
		return this.secureState;
	}
	
	public OnescanAppPreferences getPreferences()
	{
		return this.preferences;
	}

	/**
	 * Gets the Tenant ID associated with the application.
	 * 
	 * @return
	 */
	public String getTenantID()
	{
		return tenantID;
	}

	/**
	 * Sets the tenant ID associated with the application running in the container.
	 * 
	 * @param tenantID
	 */
	public void setTenantID(String tenantID)
	{
		this.tenantID = tenantID;
	}
	
	/**
	 * Signal that an unrecoverable condition has occurred with the container
	 */
	public void signalInternalError(Exception exception)
	{
		try
		{
			// broadcast this problem so that the activity is aware 
			int errorCode = mapToErrorCode(exception);

			// Create a message for a broadcast to allow Activities etc to pick up on the error if need be
			OnescanMessage errorMessage = new OnescanMessage();
			errorMessage.setProcessType(CONST_PROCESS_TYPE_ONESCAN_CLIENT);
			errorMessage.setMessageType(CONST_SIGNAL_INTERNAL_ERROR);
			
			JSONObject jsBody = new JSONObject();
			// A null exception message leaves out the Message key, because JSONObject.put with a
			// null value removes the key.
			jsBody.put("Message", exception.getMessage());
			jsBody.put("ErrorCode", errorCode);
			
			OnescanMessagePayloadItem errPayload = new OnescanMessagePayloadItem(CONST_SIGNAL_INTERNAL_ERROR, jsBody);
				         
	        errorMessage.addPayloadItem(errPayload);
	        // Calls broadcastMessage directly rather than sendToHost, whose catch block would call
	        // back into this method.
	        broadcastMessage(errorMessage);
		}
		
		catch (Exception eex)
		{
			// well, we tried, but there's nothing further we can do about it
	        OnescanLogger.log(this, "Unexpected exception: " + eex.getMessage());
		}
	}
	
	/**
	 * Map generated internal exception to a standardised error code
	 * @param exception
	 * @return
	 */
	private int mapToErrorCode(Exception exception)
	{
		// Codes are as follows. 1 is an HTTP or unknown-host failure while offline. An
		// EHTTPException while online gives its own ErrorCode. 2 is an EBadMessageException. 0
		// covers everything else, including an UnknownHostException while online.
		int errorCode = 0;
		
		if ((exception instanceof EHTTPException) || (exception instanceof UnknownHostException))
		{
			NetworkManager nm = new NetworkManager();
			nm.initialize(this);
			
			if (nm.isOnline() == false) 
			{
				// not online
				EHTTPException ehttp = new EHTTPException(exception.getMessage());
				ehttp.setErrorCode(EHTTPException.HTTPErrorIsOffline);
				errorCode = ehttp.ErrorCode;
			}
			else if (exception instanceof EHTTPException)
			{
				EHTTPException ehttp = (EHTTPException)exception;
				errorCode = ehttp.ErrorCode;
			}		
		}
		else if (exception instanceof EBadMessageException)
		{
			// bad message
			EHTTPException ehttp = new EHTTPException(exception.getMessage());
			ehttp.setErrorCode(EHTTPException.HTTPBadMessage);
			errorCode = ehttp.ErrorCode;			
		}
		
		return errorCode;
	}
	
	/**
	 * Clears the container ready for destruction
	 * @throws Exception 
	 */
	public void wipe() throws Exception
	{		
		// wipe the repository. This will ensure all device state is irretrievably lost
		// and the regenerated on the next app life cycle.
		this.getRepository().wipeRepository(this.getApplicationContext());
		
		// clear the singleton so that the OnescanMessageBus is recreated on next use.
		OnescanMessageBus._singleton = null;
	}

	/**
	 * Designed to configure the inactivity timer as required
	 */
	public void startInactivityTimeout()
	{
		_inactivityTimer.startIdleTimer();
	}

	/**
	 * Designed to configure the inactivity timer as required
	 */
	public void stopInactivityTimeout()
	{
		_inactivityTimer.stopIdleTimer();
	}
	
	
	public void restartInactivityTimeout() 
	{
		_inactivityTimer.restartIdleTimer();
	}
	
	
	/**
	 * Add message processors known to, <i>and handled by</i> the message bus.
	 */
	private void registerMessageProcessors()
	{		
		// A later registration with the same processorType() replaces the earlier one.
		// lookupMessageProcessor falls back to the "Passthrough" key as the last resort.
		registerMessageProcessor(new InitialisationMessageProcessor());
		registerMessageProcessor(new MessageBusStartMessageProcessor());
		registerMessageProcessor(new PassthroughMessageProcessor());
		registerMessageProcessor(new DeviceStartupRequestMessageProcessor());
		registerMessageProcessor(new RegisterUserMessageProcessor());
		registerMessageProcessor(new PINChallengeMessageProcessor());
		registerMessageProcessor(new UpdateUserDataMessageProcessor());
		registerMessageProcessor(new GetUserDataMessageProcessor());		
		registerMessageProcessor(new VaultCreditCardMessageProcessor());		
		registerMessageProcessor(new DeviceWipeMessageProcessor());		
		registerMessageProcessor(new CitrusPayMessageProcessor());	
		registerMessageProcessor(new PerformUpdateMessageProcessor(this));	
		registerMessageProcessor(new FaceMessageProcessor());
	}
	
	/**
	 * Find an appropriate AbstractMessageProcessor
	 * @param onescanMessage
	 * @return
	 */
	private AbstractMessageProcessor lookupMessageProcessor(OnescanMessage onescanMessage) throws Exception
	{
		AbstractMessageProcessor anInstance = null;
		
		// Lookup order: first the message type (OnescanClient messages only), then the message's
		// processor type, then Passthrough.
		if (onescanMessage.getProcessType().equals(CONST_PROCESS_TYPE_ONESCAN_CLIENT))
		{
			String messageType = onescanMessage.getMessageType();
			anInstance = messageProcessors.get(messageType);
		}

		if (anInstance == null)
		{
			// look in the message processor instance
			String processorType = onescanMessage.getMessageProcessorType();
			anInstance = messageProcessors.get(processorType);			
		}
		
		// default to passthrough for everything else
		if (anInstance == null)
			anInstance = messageProcessors.get("Passthrough");
				
		// The assert runs only when assertions are enabled, so callers still check for null.
		assert(anInstance != null);
		return anInstance;
	}

	
	/**
	 * Register a message processor
	 * @param aMessageProcessor
	 */
	private void registerMessageProcessor(AbstractMessageProcessor aMessageProcessor)
	{
		// initialise runs after the processor is in the table, so the processor can already be
		// looked up from inside it.
		messageProcessors.put(aMessageProcessor.processorType(), aMessageProcessor);
		aMessageProcessor.initialise(this);
	}
	
	/**
	 * Start the message bus
	 */
	private void start()
	{
		// everything is started elsewhere
	}
	
	/**
	 * Generates the startup messages for the Onescan Client.
	 * @throws Exception 
	 */
	private void fireStartupMessages() throws Exception
	{	
		// Background CSR generation is requested only when no repository exists yet.
		boolean includeBackgroundCSRGeneration = !getRepository().repositoryExists(getApplicationContext());
		OnescanMessage initialiseCryptoMessage = getMessageFactory().createInitialiseCryptoMessage(includeBackgroundCSRGeneration);

		processMessage(initialiseCryptoMessage);
	}
	
	/**
	 * Puts a message into the messaging system to be processed by a service
	 * @param onescanMessage
	 * @throws Exception
	 */
	public void submitMessage(OnescanMessage onescanMessage) throws Exception
	{
		checkInitialised();
		
		// Create an intent with an action description that will make the system create us
		Intent msgIntent = new Intent(getApplicationContext(), OnescanService.class);
		msgIntent.setAction("handleMessage");

		// Place the message into the intent data as a payload, then wake up the service
		// and execute the processMessage method
		msgIntent.putExtra("message", onescanMessage.getAsJSONObject().toString());		
		// startService queues the intent, and this returns before the message is handled.
		getApplicationContext().startService(msgIntent);
	}
	

	/**
	 * Handle an "unknown" message plucked from an intent. 
	 * @param jsonSerialisation
	 * @throws Exception 
	 */
	public void handleMessage(String jsonSerialisation, String state) throws Exception
	{
		// An empty state keeps the stored extra state. Any other value, including null, replaces
		// it.
		if (!"".equals(state)) currentExtraState = state;
			
		OnescanMessage onescanMessage = new OnescanMessage(jsonSerialisation);
		onescanMessage.setExtraState(state);
		processMessage(onescanMessage);
	}
	
	/**
	 * Send a message to the host <i>via</i> the event broadcaster
	 * @param message
	 */
	public void sendToHost(OnescanMessage message)
	{
		try
		{
			// take the message and sanitise it for host consumption
			message.sanitiseForHost();
			
			OnescanLogger.log(this,message.getAsJSONObject().toString());
			
			// pass the message to the host.
			broadcastMessage(message);
		}
		catch (Exception ex)
		{
			signalInternalError(ex);
		}
	}
	
	/**
	 * Does this message should be permitted through the message processing system
	 * @return
	 */
	private boolean allowThrough(OnescanMessage onescanMessage)
	{
		// While unlocked, every message passes. While locked, only the listed message types under
		// DeviceAuthority or OnescanClient pass. A JSONException while reading the types blocks
		// the message.
		boolean result = !isLocked;
		
		if (result == false)
		{
			// check for idiosyncrasies
			ArrayList<String> allowedProcessTypes = new ArrayList<String>();
			allowedProcessTypes.add("DeviceAuthority");
			allowedProcessTypes.add("OnescanClient");
			
			try 
			{
				if (allowedProcessTypes.contains(onescanMessage.getProcessType()))
				{
					ArrayList<String> allowedMessageTypes = new ArrayList<String>();
					allowedMessageTypes.add("InitialiseCrypto");
					allowedMessageTypes.add("MessageBusStart");
					allowedMessageTypes.add("PINChallenge");
					allowedMessageTypes.add("DeviceStartup");
					allowedMessageTypes.add("RegisterUser");
					allowedMessageTypes.add("PerformUpdate");
					
					result = allowedMessageTypes.contains(onescanMessage.getMessageType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Process a message
	 * @param onescanMessage
	 */
	private void processMessage(OnescanMessage onescanMessage)
	{
		try
		{
			// Blocked messages are answered with MessageBusLocked rather than an error, and they
			// do not restart the inactivity timer.
			if (allowThrough(onescanMessage) == false)
			{
				// the client must learn that the message bus is locked.
				fireMessageBusLocked();
			}

			else
			{
				// shout out in debug what has taken place...
				restartInactivityTimeout();
				OnescanLogger.log(this,onescanMessage.getAsJSONObject().toString());
				
				AbstractMessageProcessor messageProcessor = lookupMessageProcessor(onescanMessage);
	
				// give something to process the message
				if (messageProcessor != null)
				{
					messageProcessor.processMessage(this, onescanMessage);
				}
			}
		}
		catch (Exception ex)
		{
			signalInternalError(ex);
		}
	}	
		
	/**
	 * Broadcasts a message to the host
	 * @param onescanMessage
	 * @throws Exception 
	 */
	private void broadcastMessage(OnescanMessage onescanMessage) throws Exception
	{		
		// Sets extraState to the current message state.
		String extraState = currentExtraState;
		// If the onescan message has the state then extraState is evaluated.
		if(!"".equals(onescanMessage.getExtraState())) extraState = onescanMessage.getExtraState();

		// Finds the source message from the current message and checks whether
		// the state exists for it, if do then extraState is assigned it's value
		// of the Source Message state.
		if (onescanMessage.getSourceMessage() != null){
			if (!"".equals(onescanMessage.getSourceMessage().getExtraState())) {
				extraState = onescanMessage.getSourceMessage().getExtraState();
			}
		}
		// Creates an intent to broadcast the Onescan Message.
		Intent intent = new Intent(CONST_EVENT_LISTENER_NAME);

		// Putting the message and extra state to the intent.
		intent.putExtra("onescanMessage", onescanMessage.getAsJSONObject().toString());
		// extraState precedence runs from the source message's non-empty state, to this message's
		// non-empty state, to the stored currentExtraState. The stored state is cleared after
		// every broadcast, so it applies to one outgoing message only.
		intent.putExtra("extraState", extraState);

		if (onescanMessage.getMessageType().equals("MessageBusLocked")) {
			// flag the locked state for receivers.
			intent.putExtra("MessageBusLocked", true);
		}
		// resets extraState
		currentExtraState = "";

		// Sends the broadcast.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Override resource strings for a locale.
	 * @param resourceLocale resource locale
	 * @param map resource names and values
	 */
	public void setResourceStrings(String resourceLocale, Map<String, String> map) {

		JSONObject jsonObject = new JSONObject(map);
		try {
			// Replaces any earlier overrides for the same locale rather than merging with them.
			_resouceStringOverrides.put(resourceLocale, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getResourceStringOverrides() {
		return _resouceStringOverrides;
	}
	
	/** Developers should not touch this - it is for native wiretap for debugging the API. */
	public void setEnableNativeWiretap(boolean value)
	{
		this.enableNativeWiretap= value;	
	}
	
	/** Developers should not touch this - it is for native wiretap for debugging the API. */ 
	public boolean getEnableNativeWiretap()
	{
		return this.enableNativeWiretap;
	}
	
	public boolean isEmbedded() {
		return !tenantID.equals(CONST_DEFAULT_TENANT_ID);

	}

	public void setAppEventCallback(AppEventCallback appEventCallback) {
		this._appEventCallback = appEventCallback;
	}

}
