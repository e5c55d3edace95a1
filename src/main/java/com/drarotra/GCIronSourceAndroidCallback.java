/*
 * Declares a listener contract in which each method takes one String and returns nothing, grouped
 * by ad format (interstitial, incent video, offerwall, banner) plus two tracking hooks. None of
 * the methods has a default body, so an implementer must supply every one.
 */
package com.drarotra;

public interface GCIronSourceAndroidCallback {

    void                interstitial_loaded_callback (String value);
    void                interstitial_failed_to_load_callback (String value);
    void                interstitial_dismissed_callback (String value);
    void                interstitial_clicked_callback (String value);
    void                interstitial_displayed_callback (String value);


    /**
     * The incent video group alone adds reward granted and reward failed outcomes to the load,
     * failed load, dismiss, click and display set it shares with interstitial and offerwall.
     */
    void                incent_video_loaded_callback (String value);
    void                incent_video_failed_to_load_callback (String value);
    void                incent_video_dismissed_callback (String value);
    void                incent_video_clicked_callback (String value);
    void                incent_video_displayed_callback (String value);
    void                incent_video_reward_granted_callback (String value);
    void                incent_video_reward_failed_callback (String value);


    void                offerwall_loaded_callback (String value);
    void                offerwall_failed_to_load_callback (String value);
    void                offerwall_dismissed_callback (String value);
    void                offerwall_clicked_callback (String value);
    void                offerwall_displayed_callback (String value);

    /**
     * Banners have only load, failed load and click events, with no dismissed or displayed
     * callback.
     */
    void                banner_loaded_callback (String value);
    void                banner_failed_to_load_callback (String value);
    void                banner_clicked_callback (String value);

    /**
     * These two tracking hooks sit outside the per-format groups, and the interface fixes no
     * format for their String value.
     */
    void                track_offerwall_action_callback (String value);
    void                track_incent_video_reward_earned_callback (String value);
}
