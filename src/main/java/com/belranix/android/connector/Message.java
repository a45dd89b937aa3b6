/*
 * Models one chat message and builds it from direct arguments, a HashMap of stored fields, a
 * server JSON object or a SOAP object. Each path sets the ids, timestamp and text first and only
 * then derives the Type, because the type parsers read the text and the ADPARTNER parser reads it
 * as JSON. The picture, gift and audio URL setters also switch the type whenever given a non-empty
 * URL, so the last such setter called decides it. Ordering uses timestamp then id, equality uses
 * the message id, and groupMessagesByUser relies on that ordering to sort each conversation.
 */
package com.belranix.android.connector;

import android.net.Uri;
import android.text.Html;
import android.util.Xml;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import unnamed.AppContext;
import unnamed.AppResources.StringIds;
import unnamed.CurrentUser;
import unnamed.NetworkHelper;
import unnamed.DebugLog;

public class Message implements Serializable, Comparable<Message> {

	private static final long serialVersionUID = -3974066920956511557L;

	public enum Type {
		NORMAL,
		GIFT,
		PICTURE,
		ADD_TO_FAVORITES_PROMPT,
		RICH,
		AUDIO,
		FAKE_ANONYMOUS,
		ACCEPTED_CHAT_REQUEST,
		INTERESTED_MATCH,
		ADPARTNER;

		/**
		 * Maps a server type string to a Type; ADD_TO_FAVORITES_PROMPT is matched by its enum name
		 * rather than a TYPE_ constant, and any other string, including TYPE_TEXT and null, gives
		 * NORMAL.
		 */
		static Type fromServerType(String type) {
			return TYPE_GIFT.equals(type) ? GIFT :
						TYPE_IMAGE.equals(type) ? PICTURE :
						TYPE_AUDIO.equals(type) ? AUDIO :
						TYPE_RICH_CONTENT.equals(type) ? RICH :
						TYPE_ADPARTNER.equals(type) ? ADPARTNER :
						TYPE_ACCEPTED_CHAT_REQUEST.equals(type) ? ACCEPTED_CHAT_REQUEST :
						ADD_TO_FAVORITES_PROMPT.toString().equals(type) ? ADD_TO_FAVORITES_PROMPT :
						TYPE_INTERESTED_MATCH.equals(type) ? INTERESTED_MATCH :
					    NORMAL;
		}
	}

	public enum SendStatus {
		Sending,
		Failed,
		Successful,
	}

    public final static int AUDIO_ALREADY_PLAYED = -1;

	/**
	 * Origin codes stored in messageAddedFrom, which defaults to ADDED_FROM_HISTORY_CALL when no
	 * constructor or setter changes it.
	 */
	public static int ADDED_NEW_MESSAGE = 0;
	public static int ADDED_FROM_HISTORY_CALL = 1;
	public static int ADDED_FROM_GET_NEW_CALL = 2;
	public static int ADDED_FROM_LAST_MESSAGE_CALL = 3;
	public static int ADDED_FROM_CHAT_SERVICE = 4;
	public static int ADDED_FROM_BACKGROUND_CHAT_SERVICE = 5;
	public static int ADDED_FROM_PUSH = 6;
	public static final int ADDED_FROM_REQUESTS = 7;
	
	public static long LAST_MESSAGE = Long.MAX_VALUE;

	private long messageId;
	private long timestamp;
	private long fromUserId;
	private long toUserId;
	private String message;
	private int picUploadProgress = -1; 
	public static final String NEW_CHAT_MESSAGE_UPDATE_FROM_SERVER = "com.belranix.android.NEW_CHAT_MESSAGE_UPDATE_FROM_SERVER";
	public static final String NEW_CHAT_MESSAGE_ADDED_BY_USER = "com.belranix.android.NEW_CHAT_MESSAGE_ADDED";
	private String pictureUrl;
	private String giftUrl;
	private String audioUrl;
	private int audioDuration;
	private byte tempImageToUpload[];		
	private Type type = Type.NORMAL;
	private long audioPosition = 0;
	private long pictureId = -1;
	private boolean chatRequest = false;
	private boolean pictureInCache = true;
	private SendStatus sendStatus = SendStatus.Successful;
	private String giftClickableUrl = null;
	private boolean isPictureDownloadAllowed = true;
	private int messageAddedFrom = ADDED_FROM_HISTORY_CALL;
	private boolean ordered = false; //tracks if the message list has been ordered
	private boolean isLastMessage = false;
	private Uri rawUri;
	private AdPartnerMessage adPartnerMessage = null;
	
	public Message() { }

	/**
	 * The text must be set before resolveMessageType, which scans it for markup, and
	 * parseAdPartnerMessage must run last because it acts only once the type is ADPARTNER.
	 */
	public Message(String msg, long timestamp, long sender, long receiver, long id, String type, boolean isUserMessage) {
		setMessage(msg);
		setTimestamp(timestamp);
		setFromUserId(sender);
		setToUserId(receiver);
		setMessageId(id);
		resolveMessageType(type, isUserMessage);
		parseAdPartnerMessage();
	}

	/**
	 * Create a message object based on the input HashMap
	 */
	public Message(HashMap<String, Object> map){
		
		// A null or empty map leaves every field at its default.
		if ( map==null || map.size()==0){
			return;
			
		}
		
		// Every key is expected to be present with these boxed types; a missing Long, Integer or
		// Boolean entry fails when unboxed, and a missing "type" fails at type.equals.
		setMessageId((Long)map.get("messageID"));
		setTimestamp((Long)map.get("timestamp"));
		setFromUserId((Long)map.get("fromUserID"));
		setToUserId((Long)map.get("toUserID"));
		setMessage((String)map.get("message"));
		setMessageAddedFrom((Integer)map.get("addedFrom"));
		setChatRequest((Boolean) map.get("chatRequest"));
		// These setters may already switch the type to PICTURE or GIFT; the stored type name below
		// then overrides that.
		setPictureUrl((String)map.get("pictureUrl"));
		setGiftUrl((String)map.get("giftUrl"));
		ordered = (Boolean)map.get("messageOrdered");
		
		String type= (String)map.get("type");
		if ( type.equals(Type.NORMAL.toString())){
			setMessageType(Type.NORMAL);
			
		}
		else if ( type.equals(Type.GIFT.toString()) ){
			setMessageType(Type.GIFT);
		}
		else if ( type.equals(Type.PICTURE.toString()) ){
			setMessageType(Type.PICTURE );
			
		}
		else if ( type.equals(Type.ADD_TO_FAVORITES_PROMPT.toString())){
			setMessageType(Type.ADD_TO_FAVORITES_PROMPT  );
			
		}
		else if ( type.equals(Type.RICH.toString())){
			setMessageType(Type.RICH  );
			
		}
		else if ( type.equals(Type.AUDIO.toString())){
			setMessageType(Type.AUDIO  );
			
		}
		else if ( type.equals(Type.FAKE_ANONYMOUS.toString())){
			setMessageType(Type.FAKE_ANONYMOUS  );
			
		}
		else if ( type.equals(Type.ADPARTNER.toString())){
			setMessageType(Type.ADPARTNER  );
			//parsing adpartner messages
			parseAdPartnerMessage();
		}
		
		//let's make sure we set all the other values here - especially gift_url and picture_url
		resolveMessageType(getMessageType().toString(), false);	

	}
	
	public Message(JSONObject json) {
		// Any missing id, to, from or dt key throws and is caught here, leaving the fields read so
		// far set and the rest at their defaults.
		try {
			messageId = json.getLong("id");
			toUserId = json.getLong("to");
			fromUserId = json.getLong("from");
			timestamp = json.getLong("dt");
			
			if(json.has("text")){
				message = json.getString("text");
			}else{
				message = "";
			}

			// Runs after the text is set because the ADPARTNER branch parses that text.
			applyServerFields(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public Message(SoapObject soapObject) {
        // Carriage returns become newlines; absent ids default to 0 and an absent dateTime to -1.
        setMessage(NetworkHelper.getSoapStringProperty(soapObject, "description").replace("\r", "\n"));
        // parse from userId
        setFromUserId(NetworkHelper.getSoapLongProperty(soapObject, "fromUserId", 0L));
        setToUserId(NetworkHelper.getSoapLongProperty(soapObject, "toUserId", 0L));
        setMessageId(NetworkHelper.getSoapLongProperty(soapObject, "id", 0L));
        setTimestamp(NetworkHelper.getSoapLongProperty(soapObject, "dateTime", -1L));
        setChatRequest(NetworkHelper.getSoapBooleanProperty(soapObject, "chatRequest", false));
        resolveMessageType(NetworkHelper.getSoapStringProperty(soapObject, "type"), false);
        parseAdPartnerMessage();
    }

	/**
	 * @return the type
	 */
	public Type getMessageType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setMessageType(Type type) {
		this.type = type;
	}
	
	public boolean isPictureReadyForDownload()
	{
		return isPictureDownloadAllowed;
	}
	public void setPictureReadyForDownload(boolean isPictureDownloadAllowed)
	{
		this.isPictureDownloadAllowed = isPictureDownloadAllowed;
	}

	public static final String TYPE_ACCEPTED_CHAT_REQUEST = "message.type.accepted_chat_request";
	public static final String TYPE_TEXT = "message.type.text";
	public static final String TYPE_IMAGE = "message.type.image";
	public static final String TYPE_GIFT = "message.type.gift";
	public static final String TYPE_RICH_CONTENT = "message.type.richcontent";
	public static final String TYPE_AUDIO = "message.type.audio";
	public static final String TYPE_ADPARTNER = "message.type.adpartner";
	public static final String TYPE_INTERESTED_MATCH = "message.type.interested_match";

	/**
	 * For GIFT both image_url and action_url are required; a missing key throws out to the JSON
	 * constructor's catch, after the type has already been set.
	 */
	private void applyServerFields(JSONObject json) throws JSONException {
		Type type = Type.fromServerType(json.getString("type"));
		setMessageType(type);
		
		switch (type) {
		case PICTURE:
			setPictureUrl(json.getString("image_url"));
			break;
		case GIFT:
			setGiftUrl(json.getString("image_url"));
			setGiftClickableUrl(json.getString("action_url"));
			break;
		case AUDIO:
			applyAudioJson(json);
			break;
		case ADPARTNER:
			parseAdPartnerMessage();
			break;

		}

		
	}

	/**
	 * The text of an ADPARTNER message is itself a JSON object with a URL-encoded "message",
	 * "install_link", "image" and an optional "button_text". On a JSON error adPartnerMessage
	 * stays null, and getDescriptionText then shows the raw text stripped of HTML; on a decoding
	 * error the decoded text stays "".
	 */
	private void parseAdPartnerMessage() {
		if (getMessageType().equals(Type.ADPARTNER)) {
			try {
				JSONObject adPartnerJson = new JSONObject(getMessage());
				String message =adPartnerJson.getString("message");
				
			
				String decodedMessage = "";
				try {
					decodedMessage = URLDecoder.decode(message, Xml.Encoding.UTF_8.name());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String install_link = adPartnerJson.getString("install_link");
				String imageUrl = adPartnerJson.getString("image");
				String buttonText = adPartnerJson.optString("button_text");
				
				adPartnerMessage = new AdPartnerMessage(decodedMessage, install_link, imageUrl, buttonText);
				if (getAdPartnerMessage() != null) 
				{ 
				
				}

			}catch (JSONException e) {
				e.printStackTrace();
			} 
			
		}
	}

	private void resolveMessageType(String type, boolean isUserMessage) {
	    String msg = getMessage();
	    // Markup sniffing applies only to user messages whose type is USERCHAT, in any letter
	    // case.
	    final boolean isUserChat = isUserMessage && "USERCHAT".equalsIgnoreCase(type);
	    if (isUserChat && msg != null) {
	    	if (msg.contains("type=\"audio\"")) {
	    		//changing the message type so an existing branch handles it
	    		type = Message.TYPE_AUDIO;
	    	}
		    // The checks run in sequence and each one overrides the last, so text containing both
		    // type="img" and type="gift" ends up as TYPE_GIFT.
		    if (msg.contains("type=\"img\"")) {
		    	type = Message.TYPE_IMAGE;
		    }
		    if (msg.contains("type=\"gift\"")) {
		    	type = Message.TYPE_GIFT;
		    }
	    }
		
	    // Both server constants and enum names are accepted, so the HashMap constructor's
	    // "PICTURE", "GIFT" and "AUDIO" reach the same parsers; for rich content only the server
	    // constant is matched, and unmatched strings leave the type unchanged.
	    if (Message.TYPE_IMAGE.equals(type) || Type.PICTURE.toString().equals(type)) {
	        parsePictureMessage(msg);
        } else if (Message.TYPE_GIFT.equals(type) || Type.GIFT.toString().equals(type)) {
            parseGiftMessage(msg);
        } else if (Message.TYPE_RICH_CONTENT.equals(type)) {
			setMessageType(Type.RICH);
        } else if (Message.TYPE_AUDIO.equals(type) || Type.AUDIO.toString().equals(type)) {
	    	parseAudioMessage(msg);
	    } else if (Message.TYPE_ADPARTNER.equals(type)) {
	    	setMessageType(Type.ADPARTNER);
	    }  else if (Message.TYPE_ACCEPTED_CHAT_REQUEST.equals(type)) {
	    	setMessageType(Type.ACCEPTED_CHAT_REQUEST);
	    }
	    else if(Message.TYPE_INTERESTED_MATCH.equals(type)){
	    	setMessageType(Type.INTERESTED_MATCH);
	    }
	    	 
	}

	private void parseGiftMessage(String msg) {
		String url = "";
		String clickUrl = null;
		// Only the first src attribute is used. Without one an existing URL is kept, else it
		// becomes "", which does not switch the type to GIFT.
		Pattern p = Pattern.compile("src=\"([^\"]*)\"");
		Matcher m = p.matcher(msg);
		if (m.find()) {
			url = m.group(1);
		} else {
			if( DebugLog.debugEnabled)
                DebugLog.logVerbose("skoutchat", "gift url not found: " + msg);
		}
		// Looks for the attribute named by Gift.TAG_CLICK_URL; when it is absent the click URL is
		// reset to null.
		p = Pattern.compile(Gift.TAG_CLICK_URL + "=\"([^\"]*)\"");
		m = p.matcher(msg);
		if (m.find()) {
			clickUrl = m.group(1);
		}
		if (url.length() > 0 || getGiftUrl() == null)
			setGiftUrl(url);
		setGiftClickableUrl(clickUrl);
	}

	private void parsePictureMessage(String msg) {
		String url;
		Pattern p = Pattern.compile("src=\"([^\"]*)\"");
		Matcher m = p.matcher(msg);
		// Without a src attribute the picture URL and the type keep their earlier values.
		if (m.find()) {
			url = m.group(1);
			setPictureUrl(url);
		} else {
			if( DebugLog.debugEnabled)
                DebugLog.logVerbose("skoutchat", "pic url not found: " + msg);
		}
	}

	private void parseAudioMessage(String msg) {
		String url = "";
		Pattern p = Pattern.compile("src=\"([^\"]*)\"");
		Matcher m = p.matcher(msg);
		if (m.find()) {
			url = m.group(1);
		} else {
			if( DebugLog.debugEnabled)
                DebugLog.logVerbose("skoutchat", "audio url not found: " + msg);
		}
		// The suffix is added even when no src was found, so the URL becomes ".m4a", which is
		// non-empty and still switches the type to AUDIO; src="abc" gives "abc.m4a".
		setAudioUrl(url + ".m4a");
		
		int dur = -1;
		p = Pattern.compile("duration=\"([^\"]*)\"");
		m = p.matcher(msg);
		if (m.find()) {
			// A non-numeric duration makes Integer.parseInt throw NumberFormatException, which
			// this method does not catch; an absent duration is stored as -1.
			dur = Integer.parseInt(m.group(1));
		} else {
			if( DebugLog.debugEnabled)
                DebugLog.logVerbose("skoutchat", "audio duration not found: " + msg);
		}
		setAudioDuration(dur);
	}

	private void applyAudioJson(JSONObject json) {
		try {
			// If audio_url is missing neither field is set; if only audio_duration is missing the
			// URL is set and the duration keeps its earlier value.
			this.setAudioUrl(json.getString("audio_url") + ".m4a");
			this.setAudioDuration(json.getInt("audio_duration"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setGiftClickableUrl(String clickUrl) { 
		this.giftClickableUrl = clickUrl;
	}

	@Override
	public String toString() {
		return getFromUserId() + ": " + getMessage();
	}
	
	public void setPictureInCache(boolean inCache){ 
		pictureInCache = inCache;
	}
	public boolean isPictureInCache (){
		return pictureInCache;
	}
	public void setRawUri(Uri uri) {
		this.rawUri = uri;
	}
	
	public Uri getRawUri() {
		return rawUri;
	}
	
	/**
	 * @return the sendStatus
	 */
	public SendStatus getSendStatus() {
		return sendStatus;
	}

	/**
	 * @param sendStatus the sendStatus to set
	 */
	public void setSendStatus(SendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setTempImageToUpload(byte[] imageToUpload){ 
		tempImageToUpload = imageToUpload;
	}

	public byte[] getTempImageToUpload (){
		return tempImageToUpload;
	}

	public long getPictureId() {
		return pictureId; 
	}
	
	public void setPictureId(long id) {
		this.pictureId = id; 
	}

	public String getGiftClickableUrl() {
		return giftClickableUrl;
	}

	public int getMessageAddedFrom() {
		return messageAddedFrom;
	}

	public void setMessageAddedFrom(int messageAddedFrom) {
		this.messageAddedFrom = messageAddedFrom;
	}
	
	public void setOrdered(boolean ordered){
		this.ordered = ordered;
	}
	
	public boolean isOrdered(){
		return this.ordered;
	}
	
	/**
	 * Keys each message by the other party: the sender, unless the sender is the current user, in
	 * which case the recipient. A message from user 5 to the current user and one from the current
	 * user to 5 both land under 5, and each list is then sorted with compareTo.
	 */
	public static HashMap<Long, ArrayList<Message>> groupMessagesByUser( Iterable<Message> msgHistory ){
		HashMap<Long,ArrayList<Message>>  groupedMessages = new HashMap<Long,ArrayList<Message>>();
		
		for (Message message : msgHistory) {
			Long frinedId = message.getFromUserId();
			
			if( frinedId  == CurrentUser.getUser().getId()) //this message was sent by current user
				frinedId  = message.getToUserId();
				

			ArrayList<Message> friendMessages = groupedMessages.get(frinedId);
			//create an empty list if doesnt exist
			if (friendMessages==null){ 
				friendMessages = new ArrayList<Message>();
				groupedMessages.put(frinedId, friendMessages);
			} 
			friendMessages.add(message);
		}
		for (ArrayList<Message> friendMessages : groupedMessages.values()) {
			Collections.sort(friendMessages);
			
		}
		
		return groupedMessages;
	}

	public void setLastMessage(boolean isLastMessage) {
		this.isLastMessage = isLastMessage;
	}
	
	public boolean isLastMessage() {
		return isLastMessage;
	}
	
	public String getText() {
		return getMessage();
	}
	
	public long getId() {
		return getMessageId();
	}
	
	public boolean isChatRequest() {
		return chatRequest;
	}

	public void setChatRequest(boolean chatRequest) {
		this.chatRequest = chatRequest;
	}
	
	public String getDescriptionText() {
		return getDescriptionText(false);
	}
	
	/**
	 * asPlain affects only NORMAL messages; RICH text is always stripped through Html.fromHtml,
	 * and types not handled here, such as ADD_TO_FAVORITES_PROMPT and FAKE_ANONYMOUS, return "".
	 */
	public String getDescriptionText(boolean asPlain) {
		String text = "";
		
		if (getMessageType().equals(Message.Type.NORMAL)) {
			text = asPlain ? Html.fromHtml(getMessage()).toString() : getMessage();
		} else if (getMessageType().equals(Message.Type.ACCEPTED_CHAT_REQUEST)) {
			text = AppContext.getContext().getResources().getString(StringIds.chat_request_accepted);
		} else if (getMessageType().equals(Message.Type.GIFT)) {
			text = AppContext.getContext().getResources().getString(StringIds.sent_gift);
		} else if (getMessageType().equals(Message.Type.PICTURE)) {
			text = AppContext.getContext().getResources().getString(StringIds.sent_picture);
		} else if (getMessageType().equals(Message.Type.RICH)) {
			text = Html.fromHtml(getMessage()).toString();
		} else if (getMessageType().equals(Message.Type.AUDIO)) {
			text = AppContext.getContext().getResources().getString(StringIds.sent_voice_message);
		} else if (getMessageType().equals(Message.Type.ADPARTNER)) {
			if (getAdPartnerMessage()!=null) {
				text = getAdPartnerMessage().getMessage();
			} else {
				text = Html.fromHtml(getMessage()).toString();
			}
		} else if (getMessageType().equals(Message.Type.INTERESTED_MATCH)) {
			text = getMessage();
		} 

		return text;
	}

	public AdPartnerMessage getAdPartnerMessage() {
		return adPartnerMessage;
	}

	/**
	 * @return the messageId
	 */
	public long getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the fromUserId
	 */
	public long getFromUserId() {
		return fromUserId;
	}

	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	/**
	 * @return the toUserId
	 */
	public long getToUserId() {
		return toUserId;
	}

	/**
	 * @param toUserId the toUserId to set
	 */
	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null or empty URL stores the value but keeps the current type; the gift and audio setters
	 * below follow the same rule.
	 */
	public void setPictureUrl(String url) {
		this.pictureUrl = url;
		if (url != null && url.length() > 0)
			type = Type.PICTURE;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
	
	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
		if (giftUrl != null && giftUrl.length() > 0)
			type = Type.GIFT;
	}

	public String getGiftUrl() {
		return giftUrl;
	}
	
	public void setAudioUrl(String url) {
		this.audioUrl = url;
		if (url != null && url.length() > 0)
			type = Type.AUDIO;
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}
	
	public void setAudioDuration(int duration) {
		this.audioDuration = duration;
	}
	
	public int getAudioDuration() {
		return audioDuration;
	}
	
	public void setAudioPosition(long position) {
		this.audioPosition = position;
	}
	
	public long getAudioPosition() {
		return audioPosition;
	}

	@Override
	public int compareTo(Message other) {
		// Messages with equal ids compare as 0 even when their timestamps differ; otherwise the
		// earlier timestamp sorts first (100 against 200 gives -1), and equal timestamps fall back
		// to the smaller id.
		if (other == null) {
			return 1;
		} else if (other.getId() == getId()) {
			return 0;
		} else if (timestamp == other.getTimestamp()) {
			return (int) Math.signum(getId() - other.getId());
		} else {
			return (int) Math.signum(timestamp - other.getTimestamp());
		}
	}

	@Override
	public boolean equals(Object o) {
		// Only the message id counts, matching hashCode, which casts that id to int.
		return o instanceof Message && getMessageId() == ((Message) o).getMessageId();
	}

	@Override
	public int hashCode() {
		return (int) getMessageId();
	}

}
