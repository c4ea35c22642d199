package com.valmefen.fituin.sns.facebook;

/**
 * Data for the Facebook share dialog.
 */
public class FacebookPublishData {
}
