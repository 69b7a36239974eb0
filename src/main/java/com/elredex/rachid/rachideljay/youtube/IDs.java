/*
 * Holds the channel id and API key that VideoLoader splices into its YouTube Data API request
 * URLs.
 */
package com.elredex.rachid.rachideljay.youtube;

public class IDs {
    public static String channelId = "YOUR_CHANNEL_ID";
    public static String cle = "YOUR_API_KEY";
}
