/*
 * Forwards one analytics event to the app-wide tracker from AppController.getInstance(), after
 * bounding its numeric value.
 */
package com.zalvarel.telenor.firebase_and_ga;

import com.zalvarel.telenor.AppController;

public class ReportAppAnalytics {

    public static void fireEvent(String screenName, String category, String action, String label, Long value){
        // Cap the reported value: 20 on the onboarding screen, 60 elsewhere
        if (value != null) {
            // screenName must not be null, since equals is called on it; for example, value 45 on
            // Onboarding becomes 20, while 45 on Search stays 45.
            if (screenName.equals(ReportingParams.ScreenNames.ON_BOARDING_SCREEN) && value > 20){
                value = (long) 20;
            }else if (!screenName.equals(ReportingParams.ScreenNames.ON_BOARDING_SCREEN) && value > 60) {
                value = (long) 60;
            }
        }
        AppController.getInstance().trackEvent(screenName,category, action, label, value);
    }


}
