/*
 * Six independent flags, each false until its setter runs because Java defaults boolean fields to
 * false. The class itself imposes no order or link between them.
 */
package co.ralbelix.driver.domain.models;

/**
 * The account gates found on one account answer.
 */
public class Interceptors {
    private boolean hasSentRegPosition;
    private boolean hasSoatChangeObligation;
    private boolean isBlocked;
    private boolean hasAvatarChangeObligation;
    private boolean hasNotSeenTermsAndConditions;
    private boolean promptVehicleColor;

    public boolean hasSentRegPosition() {
        return hasSentRegPosition;
    }

    public void setHasSentRegPosition(boolean value) {
        hasSentRegPosition = value;
    }

    public boolean hasSoatChangeObligation() {
        return hasSoatChangeObligation;
    }

    public void setHasSoatChangeObligation(boolean value) {
        hasSoatChangeObligation = value;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    /**
     * Under JavaBeans naming, an isBlocked getter pairs with setBlocked. Tools that follow that
     * convention will not match this setter.
     */
    public void setIsBlocked(boolean value) {
        isBlocked = value;
    }

    public boolean hasAvatarChangeObligation() {
        return hasAvatarChangeObligation;
    }

    public void setHasAvatarChangeObligation(boolean value) {
        hasAvatarChangeObligation = value;
    }

    /**
     * The name is a negative, so true means the terms and conditions have not been seen.
     */
    public boolean getHasNotSeenTermsAndConditions() {
        return hasNotSeenTermsAndConditions;
    }

    public void setHasNotSeenTermsAndConditions(boolean value) {
        hasNotSeenTermsAndConditions = value;
    }

    public boolean shouldDriverBePromptedToChooseVehicleColor() {
        return promptVehicleColor;
    }

    /**
     * The setter's name does not follow the set... pattern, so code or tools looking for
     * setPromptVehicleColor will not find it.
     */
    public void driverShouldBePromptedToChooseVehicleColor(boolean value) {
        promptVehicleColor = value;
    }
}
