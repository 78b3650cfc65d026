package com.jaltetor.oem.tuswapp.model;

/**
 * Social sign-in reply: the keys of the sign-in reply, status_code, api_token and message.
 */
public class SocialModel extends SigIn {
}
