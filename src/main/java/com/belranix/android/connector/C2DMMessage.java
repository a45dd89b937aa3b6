/*
 * A serializable push notification payload. Alert, badge, view, customId and typeId come from the
 * constructor, and view and customId have no setters. Chat message, user details, tracking and
 * grouping are set afterwards. The sound value also decides both mute flags.
 */
package com.belranix.android.connector;

import java.io.Serializable;

public class C2DMMessage implements Serializable
{

    private static final long serialVersionUID = 4317925942662580691L;

    private String alert;
    private int badge;
    private String view;
    private String customId;
    private long typeId;
    /**
     * Null unless set; isChatMessage reports whether one is attached.
     */
    private Message chatMessage = null;
    private String userPictureUrl = null;
    private boolean userIsFriend = false;
    private boolean userIsFavorite = false;
    private boolean isHandshake = false;
    /**
     * Defaults to true, so a message is shown unless a caller clears it.
     */
    private boolean shouldShow = true;
    private String trackingString = null;
    /**
     * Defaults to "default", so a new message is not muted.
     */
    private String sound = "default";
    private String userName;
    private long time;
    private String messageGroup;
    
    public C2DMMessage(String alert, int badge, String view, String customId, long typeId)
    {
        super();
        this.alert = alert;
        this.badge = badge;
        this.view = view;
        this.customId = customId;
        this.typeId = typeId;
        // Creation time in milliseconds since the epoch; it has no setter.
        time = System.currentTimeMillis();

    }

    public String getAlert()
    {
        return alert;
    }

    public void setAlert(String alert)
    {
        this.alert = alert;
    }

    public int getBadge()
    {
        return badge;
    }

    public void setBadge(int badge)
    {
        this.badge = badge;
    }

    public String getView()
    {
        return view;
    }

    public String getCustomId()
    {
        return customId;
    }

    public long getTypeId()
    {
        return typeId;
    }

    public void setTypeId(long typeId)
    {
        this.typeId = typeId;
    }

    public Message getChatMessage()
    {
        return chatMessage;
    }

    public void setChatMessage(Message chatMessage)
    {
        this.chatMessage = chatMessage;
    }

    public boolean isChatMessage()
    {
        return chatMessage != null;
    }

    public boolean isHandshake()
    {
        return isHandshake;
    }

    public void setHandshake(boolean isHandshake)
    {
        this.isHandshake = isHandshake;
    }

    public boolean isShouldShow()
    {
        return shouldShow;
    }

    public void setShouldShow(boolean shouldShow)
    {
        this.shouldShow = shouldShow;
    }

    public String getUserPictureUrl()
    {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl)
    {
        this.userPictureUrl = userPictureUrl;
    }

    public boolean isUserIsFriend()
    {
        return userIsFriend;
    }

    public void setUserIsFriend(boolean userIsFriend)
    {
        this.userIsFriend = userIsFriend;
    }

    public boolean isUserIsFavorite()
    {
        return userIsFavorite;
    }

    public void setUserIsFavorite(boolean userIsFavorite)
    {
        this.userIsFavorite = userIsFavorite;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public long getTime()
    {
        return time;
    }

    public String getTrackingString()
    {
        return trackingString;
    }

    public void setTrackingString(String trackingString)
    {
        this.trackingString = trackingString;
    }

    public void setSound(String sound)
    {
        this.sound = sound;
    }

    public String getSound()
    {
        return sound;
    }

    /**
     * Muted when sound is null or empty, e.g. "" gives true and "default" gives false.
     */
    public boolean isMuteSound()
    {            
            return !(sound != null && sound.length() > 0);            
    }

    /**
     * Vibration has no field of its own and follows the sound setting.
     */
    public boolean isMuteVibration()
    {           
            return isMuteSound();                    
    }

	/**
	 * Null until set.
	 */
	public void setMessageGroup(String messageGroup) { this.messageGroup = messageGroup; }

	public String getMessageGroup() { return messageGroup; }
	
	
}
