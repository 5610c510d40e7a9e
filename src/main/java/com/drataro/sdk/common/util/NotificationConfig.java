/*
 * Collects notification settings through a nested Builder and freezes them into a
 * NotificationConfig, whose fields are afterwards only read through getters. Each boolean or int
 * setting has a companion flag that the matching Builder setter raises. A consumer can therefore
 * tell an explicit choice from a Builder default, even when both hold the same value. Callers
 * chain setters on a Builder and then call create(), whose constructor copies every Builder field
 * into the new config. Setters may run in any order, and a later call to the same setter
 * overwrites the earlier value.
 */
package com.drataro.sdk.common.util;

import android.graphics.Color;

public class NotificationConfig {
    /**
     * Each of these holds either the caller's choice or the Builder default; the matching flag
     * below tells which.
     */
    private boolean isExpandable;
    private boolean isGroupable;
    private boolean isStackable;
    private boolean isVibrate;
    private boolean isRing;
    private boolean isWakeLockScreen;
    private boolean showPopupActivityWhenForeground;
    private boolean showPopupActivity;
    private boolean canModifyNotificationChannelByUser;
    private int smallIcon;
    private int largeIcon;
    private int color;
    private int sound;
    private int priority;
    private int importance;

    /**
     * Explicit-set flags, true only when the corresponding Builder setter ran. They are needed
     * because defaults such as -1 or true can also be chosen on purpose.
     */
    private boolean isExpandableSet;
    private boolean isGroupableSet;
    private boolean isStackableSet;
    private boolean isVibrateSet;
    private boolean isRingSet;
    private boolean isWakeLockScreenSet;
    private boolean showPopupActivityWhenForegroundSet;
    private boolean showPopupActivitySet;
    private boolean canModifyNotificationChannelByUserSet;
    private boolean smallIconSet;
    private boolean largeIconSet;
    private boolean colorSet;
    private boolean soundSet;
    private boolean prioritySet;
    private boolean importanceSet;

    /**
     * Filled only by the two-argument setExpandable; null otherwise.
     */
    private String indicatorForExpand;

    /**
     * This field and the String and Class fields below have no set flag. Null means the setter was
     * never called or was given null, and the two cases cannot be told apart.
     */
    private Class popupActivity;

    private String channelName;
    private String channelDescription;

    private String clickListenerAction;
    private Class clickListenerReceiver;
    private String eventListenerAction;
    private Class eventListenerReceiver;

    /**
     * Copies the Builder field by field, so changing or reusing the Builder after create() does
     * not alter this config. Strings are immutable and Class references are shared. A null builder
     * throws NullPointerException on the first field read.
     */
    public NotificationConfig(Builder builder) {
        this.isExpandable =                         builder.isExpandable;
        this.isGroupable =                          builder.isGroupable;
        this.isStackable =                          builder.isStackable;
        this.isVibrate =                            builder.isVibrate;
        this.isRing =                               builder.isRing;
        this.isWakeLockScreen =                     builder.isWakeLockScreen;
        this.showPopupActivityWhenForeground =      builder.showPopupActivityWhenForeground;
        this.showPopupActivity =                    builder.showPopupActivity;
        this.canModifyNotificationChannelByUser =   builder.canModifyNotificationChannelByUser;
        this.smallIcon =                            builder.smallIcon;
        this.largeIcon =                            builder.largeIcon;
        this.color =                                builder.color;
        this.sound =                                builder.sound;
        this.priority =                             builder.priority;
        this.importance =                           builder.importance;


        this.isExpandableSet =                         builder.isExpandableSet;
        this.isGroupableSet =                          builder.isGroupableSet;
        this.isStackableSet =                          builder.isStackableSet;
        this.isVibrateSet =                            builder.isVibrateSet;
        this.isRingSet =                               builder.isRingSet;
        this.isWakeLockScreenSet =                     builder.isWakeLockScreenSet;
        this.showPopupActivityWhenForegroundSet =      builder.showPopupActivityWhenForegroundSet;
        this.showPopupActivitySet =                    builder.showPopupActivitySet;
        this.canModifyNotificationChannelByUserSet =   builder.canModifyNotificationChannelByUserSet;
        this.smallIconSet =                            builder.smallIconSet;
        this.largeIconSet =                            builder.largeIconSet;
        this.colorSet =                                builder.colorSet;
        this.soundSet =                                builder.soundSet;
        this.prioritySet =                             builder.prioritySet;
        this.importanceSet =                           builder.importanceSet;

        this.indicatorForExpand =                   builder.indicatorForExpand;
        this.popupActivity =                        builder.popupActivity;
        this.channelName =                          builder.channelName;
        this.channelDescription =                   builder.channelDescription;
        this.clickListenerAction =                  builder.clickListenerAction;
        this.clickListenerReceiver =                builder.clickListenerReceiver;
        this.eventListenerAction =                  builder.eventListenerAction;
        this.eventListenerReceiver =                builder.eventListenerReceiver;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getClickListenerAction() {
        return clickListenerAction;
    }

    public Class getClickListenerReceiver() {
        return clickListenerReceiver;
    }

    /**
     * Returns -1 when never set, which as an ARGB int is opaque white; check isColorSet() before
     * treating -1 as unset.
     */
    public int getColor() {
        return color;
    }

    public String getEventListenerAction() {
        return eventListenerAction;
    }

    public Class getEventListenerReceiver() {
        return eventListenerReceiver;
    }

    /**
     * Holds 4 unless setImportance ran; isImportanceSet() reports which.
     */
    public int getImportance() {
        return importance;
    }

    public String getIndicatorForExpand() {
        return indicatorForExpand;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public Class getPopupActivity() {
        return popupActivity;
    }

    /**
     * Holds 2 unless setPriority ran; isPrioritySet() reports which.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Holds -1 unless setSmallIcon ran; isSmallIconSet() shows whether a -1 was passed
     * deliberately.
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    public int getSound() {
        return sound;
    }

    /**
     * Written by Builder.setCanModifyChannelByUser, whose name differs from this getter's.
     */
    public boolean isCanModifyNotificationChannelByUser() {
        return canModifyNotificationChannelByUser;
    }

    public boolean isCanModifyNotificationChannelByUserSet() {
        return canModifyNotificationChannelByUserSet;
    }

    public boolean isColorSet() {
        return colorSet;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    /**
     * Raised by either setExpandable overload.
     */
    public boolean isExpandableSet() {
        return isExpandableSet;
    }

    public boolean isGroupable() {
        return isGroupable;
    }

    public boolean isGroupableSet() {
        return isGroupableSet;
    }

    public boolean isImportanceSet() {
        return importanceSet;
    }

    public boolean isLargeIconSet() {
        return largeIconSet;
    }

    public boolean isPrioritySet() {
        return prioritySet;
    }

    public boolean isRing() {
        return isRing;
    }

    public boolean isRingSet() {
        return isRingSet;
    }

    public boolean isShowPopupActivity() {
        return showPopupActivity;
    }

    /**
     * Raised together with isShowPopupActivityWhenForegroundSet, since a single setter fills both
     * values.
     */
    public boolean isShowPopupActivitySet() {
        return showPopupActivitySet;
    }

    public boolean isShowPopupActivityWhenForeground() {
        return showPopupActivityWhenForeground;
    }

    public boolean isShowPopupActivityWhenForegroundSet() {
        return showPopupActivityWhenForegroundSet;
    }

    public boolean isSmallIconSet() {
        return smallIconSet;
    }

    public boolean isSoundSet() {
        return soundSet;
    }

    public boolean isStackable() {
        return isStackable;
    }

    public boolean isStackableSet() {
        return isStackableSet;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public boolean isVibrateSet() {
        return isVibrateSet;
    }

    public boolean isWakeLockScreen() {
        return isWakeLockScreen;
    }

    public boolean isWakeLockScreenSet() {
        return isWakeLockScreenSet;
    }

    /**
     * Mutable collector whose setters each return the same Builder for chaining; create()
     * snapshots its current state.
     */
    public static class Builder {
        /**
         * Defaults used when a setter is not called. isExpandable and showPopupActivity start
         * false, while the other booleans start true.
         */
        private boolean isExpandable = false;
        private boolean isGroupable = true;
        private boolean isStackable = true;
        private boolean isVibrate = true;
        private boolean isRing = true;
        private boolean isWakeLockScreen = true;
        private boolean showPopupActivityWhenForeground = true;
        private boolean showPopupActivity = false;
        private boolean canModifyNotificationChannelByUser = true;
        /**
         * -1 is the starting value when no icon, color or sound is supplied; the Set flags remain
         * the reliable test.
         */
        private int smallIcon = -1;
        private int largeIcon = -1;
        private int color = -1;
        private int sound = -1;
        /**
         * Starting values are 2 and 4, kept unless the private setters below run.
         */
        private int priority = 2;
        private int importance = 4;

        /**
         * Java initialises these to false, so only calling a setter turns one on.
         */
        private boolean isExpandableSet;
        private boolean isGroupableSet;
        private boolean isStackableSet;
        private boolean isVibrateSet;
        private boolean isRingSet;
        private boolean isWakeLockScreenSet;
        private boolean showPopupActivityWhenForegroundSet;
        private boolean showPopupActivitySet;
        private boolean canModifyNotificationChannelByUserSet;
        private boolean smallIconSet;
        private boolean largeIconSet;
        private boolean colorSet;
        private boolean soundSet;
        private boolean prioritySet;
        private boolean importanceSet;

        private String indicatorForExpand;

        private Class popupActivity;

        private String channelName;
        private String channelDescription;

        private String clickListenerAction;
        private Class clickListenerReceiver;
        private String eventListenerAction;
        private Class eventListenerReceiver;

        /**
         * Private, so only code inside NotificationConfig can call it; it raises importanceSet
         * along with storing the value.
         */
        private Builder setImportance(int importance) {
            this.importance = importance;
            this.importanceSet = true;
            return this;
        }

        /**
         * Private like setImportance, and it raises prioritySet along with storing the value.
         */
        private Builder setPriority(int priority) {
            this.priority = priority;
            this.prioritySet = true;
            return this;
        }

        /**
         * Builds a new config on each call, so two calls return two separate objects with equal
         * values, and the Builder stays usable.
         */
        public NotificationConfig create() {
            return new NotificationConfig(this);
        }

        /**
         * Stores into canModifyNotificationChannelByUser despite the shorter method name, and
         * raises its flag.
         */
        public Builder setCanModifyChannelByUser(boolean canModifyNotificationChannelByUser) {
            this.canModifyNotificationChannelByUser = canModifyNotificationChannelByUser;
            this.canModifyNotificationChannelByUserSet = true;
            return this;
        }

        /**
         * 알림 채널 구성의 캡션입니다.
         *
         * @param description
         */
        public Builder setChannelDescription(String description) {
            // No flag is raised; passing null clears an earlier description.
            this.channelDescription = description;
            return this;
        }

        /**
         * 채널에서 사용할 사용자에게 표시되는이 채널의 이름입니다.
         *
         * @param name
         */
        public Builder setChannelName(String name) {
            // No flag is raised; passing null clears an earlier name.
            this.channelName = name;
            return this;
        }


        /**
         * Stores the action and receiver class as a pair, overwriting any earlier pair. No flag is
         * raised, so the getters return null until this is called.
         */
        public Builder setClickListener(String action, Class receiver) {
            this.clickListenerAction = action;
            this.clickListenerReceiver = receiver;

            return this;
        }

        /**
         * Takes a packed ARGB int. Passing -1 (opaque white) still raises colorSet, so it reads as
         * explicit rather than as the default.
         */
        public Builder setColor(int color) {
            this.color = color;
            this.colorSet = true;
            return this;
        }

        /**
         * Works like setClickListener, for the event listener pair, and likewise raises no flag.
         */
        public Builder setEventListener(String action, Class receiver) {
            this.eventListenerAction = action;
            this.eventListenerReceiver = receiver;
            return this;
        }

        /**
         * Leaves indicatorForExpand untouched, so an indicator from an earlier two-argument call
         * survives.
         */
        public Builder setExpandable(boolean isExpandable) {
            this.isExpandable = isExpandable;
            this.isExpandableSet = true;
            return this;
        }

        public Builder setGroupable(boolean isGroupable) {
            this.isGroupable = isGroupable;
            this.isGroupableSet = true;
            return this;
        }

        public Builder setLargeIcon(int icon) {
            this.largeIcon = icon;
            this.largeIconSet = true;
            return this;
        }

        /**
         * Only stores the class; whether it is shown is governed by setShowPopupActivity.
         */
        public Builder setPopupActivity(Class activityClass) {
            this.popupActivity = activityClass;
            return this;
        }

        public Builder setRing(boolean isRing) {
            this.isRing = isRing;
            this.isRingSet = true;
            return this;
        }

        /**
         * Sets both popup booleans and both flags at once, so neither can be marked explicit on
         * its own.
         */
        public Builder setShowPopupActivity(boolean isShowPopupActivity, boolean isShowPopupActivityWhenForeground) {
            this.showPopupActivity = isShowPopupActivity;
            this.showPopupActivityWhenForeground = isShowPopupActivityWhenForeground;

            this.showPopupActivitySet = true;
            this.showPopupActivityWhenForegroundSet = true;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            this.smallIcon = icon;
            this.smallIconSet = true;
            return this;
        }

        /**
         * Stores the given id as is; the default -1 stays until this is called.
         */
        public Builder setSound(int rawResourceId) {
            this.sound = rawResourceId;
            this.soundSet = true;
            return this;
        }

        public Builder setStackable(boolean isStackable) {
            this.isStackable = isStackable;
            this.isStackableSet = true;
            return this;
        }

        public Builder setVibrate(boolean isVibrate) {
            this.isVibrate = isVibrate;
            this.isVibrateSet = true;
            return this;
        }

        public Builder setWakeLockScreen(boolean isWake) {
            this.isWakeLockScreen = isWake;
            this.isWakeLockScreenSet = true;
            return this;
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; for example, "#FF0000"
         * becomes 0xFFFF0000. An unknown string throws IllegalArgumentException before colorSet is
         * raised, so the Builder keeps its previous color.
         */
        public Builder setColor(String color) {
            this.color = Color.parseColor(color);
            this.colorSet = true;
            return this;
        }

        /**
         * Sets the value, the indicator and the flag together; passing null for the indicator
         * clears one stored by an earlier call.
         */
        public Builder setExpandable(boolean isExpandable, String indicatorForExpand) {
            this.isExpandable = isExpandable;
            this.indicatorForExpand = indicatorForExpand;

            this.isExpandableSet = true;
            return this;
        }
    }
}
