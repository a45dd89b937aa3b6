/*
 * A serializable value holding an advertising message text, an install link, an image URL and an
 * optional action label. Equality and hashing cover all four fields and treat nulls as equal to
 * each other.
 */
package com.belranix.android.connector;

import java.io.Serializable;

public class AdPartnerMessage implements Serializable
{
    private static final long serialVersionUID = -8488231663700255559L;

    private String            message          = null;
    private String            installLink       = null;
    private String            imageUrl         = null;
    private String            actionText       = null;

    public AdPartnerMessage(String message, String installLink, String imgUrl)
    {
        this(message, installLink, imgUrl, null);
    }

    /**
     * A null or empty customActionString leaves actionText null, so both inputs produce equal
     * objects.
     */
    public AdPartnerMessage(String message, String installLink, String imgUrl, String customActionString)
    {
        this.message = message;
        this.installLink = installLink;
        this.imageUrl = imgUrl;

        if (customActionString != null && !customActionString.isEmpty())
        {
            actionText = customActionString;
        }
    }

    public String getInstallLink()
    {
        return installLink;
    }

    public void setInstallLink(String link)
    {
        this.installLink = link;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imgurl)
    {
        this.imageUrl = imgurl;
    }

    public String getActionText()
    {
        return actionText;
    }

    public void setActionText(String action)
    {
        this.actionText = action;
    }

    /**
     * Includes message, image URL and link but not actionText.
     */
    public String toString()
    {

        return new StringBuilder().append("Mess : ").append(this.message).append(" IMG URL ").append(this.imageUrl).append(" LINK ").append(this.installLink).toString();

    }

    
    /**
     * Compares the four fields pairwise, null-aware; an exact class match is required, so
     * subclasses never equal this class.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean returnValue = false;
        
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        AdPartnerMessage that = (AdPartnerMessage) o;

        if (message != null ? !message.equals(that.message) : that.message != null)
        {
            return false;
        }
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
        {
            return false;
        }
        if (installLink != null ? !installLink.equals(that.installLink) : that.installLink != null)
        {
            return false;
        }
        if (actionText != null ? !actionText.equals(that.actionText) : that.actionText != null)
        {
            return false;
        }

        returnValue = true;
        return returnValue;
    }

    /**
     * Combines the same four fields as equals with multiplier 31, so equal objects share a hash;
     * null fields add 0.
     */
    @Override
    public int hashCode()
    {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (installLink != null ? installLink.hashCode() : 0);
        result = 31 * result + (actionText != null ? actionText.hashCode() : 0);
        return result;
    }
}
