package ly.persona.sdk;

/**
 * Shows a video campaign: the stored video plays in the campaign page (Campaign.CampaignEntry
 * .getVideoHtml), which reports its end like a playable.
 */
public class CampaignVideoActivity extends CampaignPlayableActivity {
}
