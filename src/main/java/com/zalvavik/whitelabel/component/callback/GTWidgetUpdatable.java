package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for objects that show the user widget (name, picture and points)
 */
public interface GTWidgetUpdatable
{
    /**
     * Sets the points earned
     * @param points point total
     */
    public void setPoints(int points);

    /**
     * Sets the points left to spend
     * @param pointsRemaining points available
     */
    public void setPointsRemaining(int pointsRemaining);

    /**
     * Sets the user name
     * @param name name to display
     */
    public void setName(String name);

    /**
     * Sets the profile picture
     * @param url URL of the picture
     */
    public void setProfilePicture(String url);
}
